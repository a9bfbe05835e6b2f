/*
 * Shows a non-cancelable dialog saying that registered devices are still present, with a button
 * that hands control to the caller's OnClickToMyDevices. Each showDialog call overwrites the
 * shared dialog field, and isDialogShow and hideDialog act on whichever dialog was shown last.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenmenix.rawbike.R

object DeleteAccountDialog {
    var dialog: Dialog? = null

    /**
     * Builds a fresh Dialog on every call. Because setCancelable(false) blocks the back key and
     * outside taps, closing falls to the OK button or to hideDialog.
     */
    fun showDialog(activity: Activity, onClickToMyDevice: OnClickToMyDevices) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_delete_account_dialog)
        val iv_back = dialog?.findViewById<ImageView>(R.id.iv_back)
        val tvOK = dialog?.findViewById<TextView>(R.id.mTvMessageOk)
        val mTvTitleHead = dialog?.findViewById<TextView>(R.id.mTvTitleHead)
        val tvDelete = dialog?.findViewById<TextView>(R.id.mTvDelete)
        val tvTitleMsg = dialog?.findViewById<TextView>(R.id.mTvTitleMsg)
        val mllBottom = dialog?.findViewById<LinearLayout>(R.id.mllBottom)

        tvOK?.setTextColor(
            ContextCompat.getColor(
                activity,
                com.fenmenix.rawbike.R.color.colorPrimary
            )
        )
        mTvTitleHead?.setTextColor(
            ContextCompat.getColor(
                activity,
                com.fenmenix.rawbike.R.color.red_color_ff2d55
            )
        )
        tvDelete?.setTextColor(
            ContextCompat.getColor(
                activity,
                com.fenmenix.rawbike.R.color.colorPrimary
            )
        )
        // The bottom row and back icon are hidden here whatever the layout declares, leaving OK
        // and the relabelled delete button as the visible actions.
        mllBottom?.visibility = View.GONE
        iv_back?.visibility = View.GONE

        iv_back?.setOnClickListener {
            dialog?.dismiss()
        }
        tvOK?.setOnClickListener {
            dialog?.dismiss()
        }
        tvDelete?.text = activity.getString(R.string.to_my_devices)
        // Tapping this forwards to the caller and does not dismiss the dialog; the caller can
        // close it with hideDialog.
        tvDelete?.setOnClickListener {
            onClickToMyDevice.OnClickToMyDevicesBtn()

        }
        mTvTitleHead?.text = activity.getString(R.string.registered_devices_found)
        tvTitleMsg?.text =
            activity.getString(R.string.you_still_have_registered_devices)
        dialog?.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()
    }

    fun isDialogShow(): Boolean {
        // True only while the last created dialog is on screen. It is false before the first
        // showDialog and after dismissal, since the field itself is never cleared.
        return dialog != null && dialog!!.isShowing
    }


    fun hideDialog() {
        if (dialog != null) {
            // Dismisses only the most recent dialog; earlier ones already replaced in the field
            // are not reached from here.
            if (dialog != null) dialog?.dismiss()
        }
    }

    interface OnClickToMyDevices {
        fun OnClickToMyDevicesBtn()
    }
}
