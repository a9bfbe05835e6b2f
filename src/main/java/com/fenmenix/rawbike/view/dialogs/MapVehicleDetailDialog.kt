/*
 * Pops up a details card for one GetPositionArrayData. The card shows the device name, the date
 * and time split out of lastupdate, and the status in red when it equals "offline", otherwise in
 * blue. The window width is 65% of the display width, and the detail panel is made visible one
 * second after the call. Tapping view info hides the dialog and passes the same data object to the
 * caller's callback.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter

object MapVehicleDetailDialog {

    var dialog: Dialog? = null

    fun showDialog(
        activity: Activity,
        onClickItem: ChooseVehicleAdapter.OnChooseVehicleItemClick,
        getPositionArrayData: GetPositionArrayData
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.layout_map_marker_detail)

        val mTvViewInfo = dialog?.findViewById<TextView>(R.id.mTvViewInfo)
        val mTvDate = dialog?.findViewById<TextView>(R.id.mTvDate)
        val mTvTime = dialog?.findViewById<TextView>(R.id.mTvTime)
        val mTvDeviceType = dialog?.findViewById<TextView>(R.id.mTvDeviceType)
        val mTvStatus = dialog?.findViewById<TextView>(R.id.mTvStatus)
        val mImgTriangle = dialog?.findViewById<ImageView>(R.id.mImgTriangle)

        // setForegroundGravity exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mImgTriangle?.foregroundGravity = Gravity.CENTER

        mTvViewInfo?.setOnClickListener {
            // hide() keeps the dialog referenced in the field, so hideDialog can still dismiss it
            // later.
            dialog?.hide()
            onClickItem.onViewInfoClick(getPositionArrayData)
        }
        val layout = dialog?.findViewById<LinearLayout>(R.id.mllVehicleDetail)
        // Reveal the detail panel after a short delay
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                layout?.visibility = View.VISIBLE
            }
        }, 1000)
        val size = Point()
        // Fills size with the display's width and height in pixels. Only the width is used.
        dialog!!.window?.windowManager?.defaultDisplay!!.getSize(size)

        mTvDeviceType?.text = activity.getString(R.string.my) + " " + getPositionArrayData.name

        // lastupdate must be non-null and contain a space. For "A B", the date is "A" and the time
        // is "B". With no space, index 1 throws.
        mTvDate?.text = getPositionArrayData.lastupdate!!.split(" ")[0]

        mTvTime?.text = getPositionArrayData.lastupdate!!.split(" ")[1]

        // The comparison is exact and case-sensitive, so "Offline" gets the blue color.
        if (getPositionArrayData.status == "offline") {
            mTvStatus?.setTextColor(Color.parseColor("#FF2D55"))
            mTvStatus?.text = getPositionArrayData.status
        } else {
            mTvStatus?.setTextColor(Color.parseColor("#1F97EF"))
            mTvStatus?.text = getPositionArrayData.status
        }
        val width = size.x
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // For a 1080-pixel-wide display, 1080 × 0.65 = 702 pixels.
        dialog?.window!!.setLayout((width * .65).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }
}
