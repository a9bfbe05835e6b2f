/*
 * Builds a new bitmap on each call, sized to fit both parts. Its width is the larger of the icon
 * and the label, and its height stacks the label, a gap and the icon. The drawable comes from
 * MarkerCategory, chosen by the upper-cased category and a status of 0 or 1. The label is drawn
 * only when the preference is on and the name is not empty.
 */
package com.fenmenix.rawbike.view.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.AppConstant
import com.fenmenix.rawbike.utils.MarkerCategory
import com.fenmenix.rawbike.utils.SharedPrefs

/**
 * Draws a device's map marker: its category icon, grey while the device is offline, and above it
 * the device name when the map option SHOW_DEVICE_NAME is on. The icon sits at the bottom centre,
 * where the marker is anchored.
 */
class CreateCustomMarker {

    fun createMarker(context: Context, data: GetPositionArrayData): Bitmap {
        val density = context.resources.displayMetrics.density
        // Every size is dp times density, so at density 2.0 the icon is an 80 px square.
        val iconSize = (40 * density).toInt()
        val category: String? = data.category
        // Status 1 keeps the colour of the category; any other value gives the grey icon.
        val status = if (data.status == "offline") 0 else 1
        val icon = ContextCompat.getDrawable(
            context,
            MarkerCategory().showCustomMarkers((category ?: "DEFAULT").toUpperCase(), status)
        )

        var labelWidth = 0
        var labelHeight = 0
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val name: String? = data.name
        val label = name ?: ""
        val showName = SharedPrefs.getBoolean(AppConstant.SHOW_DEVICE_NAME) && label.isNotEmpty()
        if (showName) {
            textPaint.color = Color.BLACK
            textPaint.textSize = 12 * density
            // Adds 6 dp of padding on each side of the text, so text measuring 100 px at density 2
            // gives a label 124 px wide.
            labelWidth = (textPaint.measureText(label) + 12 * density).toInt()
            labelHeight = (20 * density).toInt()
        }

        // With the label hidden, labelHeight and gap are both 0, so the bitmap is just the icon
        // square.
        val width = Math.max(iconSize, labelWidth)
        val gap = if (showName) (2 * density).toInt() else 0
        val bitmap = Bitmap.createBitmap(width, labelHeight + gap + iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        if (showName) {
            // The box is centred horizontally. A label narrower than the icon is inset, so a width
            // of 80 with a 60 px label gives left = 10.
            val rect = RectF((width - labelWidth) / 2f, 0f, (width + labelWidth) / 2f, labelHeight.toFloat())
            val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            backPaint.color = Color.WHITE
            canvas.drawRoundRect(rect, 4 * density, 4 * density, backPaint)
            backPaint.style = Paint.Style.STROKE
            backPaint.color = Color.DKGRAY
            canvas.drawRoundRect(rect, 4 * density, 4 * density, backPaint)
            // Centres the text vertically in the box. ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline below the box centre.
            val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(label, rect.left + 6 * density, baseline, textPaint)
        }

        // A missing drawable leaves the icon area transparent instead of throwing.
        if (icon != null) {
            val left = (width - iconSize) / 2
            val top = labelHeight + gap
            icon.setBounds(left, top, left + iconSize, top + iconSize)
            icon.draw(canvas)
        }
        return bitmap
    }
}
