/*
 * Makes a new bitmap on each call. It is 24 dp high and wide enough for the bold text plus 8 dp of
 * padding on each side, never narrower than 24 dp. The white rounded box gets a black outline one
 * density unit wide.
 */
package com.fenmenix.rawbike.view.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Draws a geofence's name as a label for a map marker: dark text on a white rounded box.
 */
class CreateGeofenceName {

    fun createMarker(context: Context, name: String): Bitmap {
        val density = context.resources.displayMetrics.density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.BLACK
        textPaint.textSize = 13 * density
        textPaint.isFakeBoldText = true
        val padding = 8 * density
        // Short names are widened to the minimum. At density 1 an empty name gives 24 px, and a
        // name measuring 100 px gives 116 px.
        val width = Math.max((textPaint.measureText(name) + 2 * padding).toInt(), (24 * density).toInt())
        val height = (24 * density).toInt()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Inset by 1 px so that the outline stroke is not clipped at the bitmap's edges.
        val rect = RectF(1f, 1f, width - 1f, height - 1f)
        val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backPaint.color = Color.WHITE
        canvas.drawRoundRect(rect, 6 * density, 6 * density, backPaint)
        backPaint.style = Paint.Style.STROKE
        backPaint.strokeWidth = density
        backPaint.color = Color.BLACK
        canvas.drawRoundRect(rect, 6 * density, 6 * density, backPaint)

        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(name, padding, baseline, textPaint)
        return bitmap
    }
}
