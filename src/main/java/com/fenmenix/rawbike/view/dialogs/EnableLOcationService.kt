/*
 * A single shared dialog, held in the dialog field, that says location is off and leads to the
 * system location settings screen. showDialog builds a new one each time unless the last one built
 * is still showing, and hideDialog dismisses whichever one was built last.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

/**
 * Tells the user that location is off, with a button to the system location settings. Shown once
 * while it is open, however often the location checks call it.
 */
object EnableLOcationService {
    /**
     * Holds only the most recent dialog, and a dismissed one stays here until the next showDialog
     * replaces it, so callers must test isShowing rather than null.
     */
    var dialog: Dialog? = null

    fun showDialog(activity: Activity) {
        // Returning here keeps repeated location checks from stacking copies of the dialog on the
        // screen.
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.layout_error_message_dialog)
        val mTvMessage: TextView? = dialog?.findViewById(R.id.mTvMessage)
        val mTvMessageOk: TextView? = dialog?.findViewById(R.id.mTvMessageOk)
        val mIvClose: ImageView? = dialog?.findViewById(R.id.mIvClose)

        mTvMessage?.text = "Location is turned off. Turn it on to see where you are."
        mTvMessageOk?.text = "Settings"
        mTvMessageOk?.visibility = View.VISIBLE
        mTvMessageOk?.setOnClickListener {
            hideDialog()
            // The dialog is dismissed before the settings screen starts, so it is no longer
            // showing when the user comes back.
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        mIvClose?.visibility = View.VISIBLE
        mIvClose?.setOnClickListener {
            hideDialog()
        }
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }
}
