/*
 * Shows a non-cancellable message dialog that reuses the voltage-confirmation layout, with an
 * empty heading, the given message and an "OK" button. Tapping OK only calls the caller's
 * OnConfirmClick and does not close the dialog, so the caller decides when to call hideDialog. The
 * close image dismisses the dialog directly.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

object ConfirmationAlertDialog {

    var dialog: Dialog? = null

    fun showDialog(activity: Activity, msg: String, onConfirmClick: OnConfirmClick) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_confirm_voltage)
        val mImgViewClose = dialog?.findViewById<ImageView>(R.id.imgClose)
        val mTvDelete = dialog?.findViewById<TextView>(R.id.mTvDelete)
        val mTvTitleHead = dialog?.findViewById<TextView>(R.id.mTvTitleHead)
        val mTvTitleMsg = dialog?.findViewById<TextView>(R.id.mTvTitleMsg)
        mTvDelete?.text = "OK"
        // Clears the heading so that only the message text shows.
        mTvTitleHead?.text = ""
        mTvTitleMsg?.text = msg
        mImgViewClose?.setOnClickListener {
            dialog?.dismiss()
        }
        mTvDelete?.setOnClickListener {
            // The dialog stays open after this call unless the callback dismisses it, for example
            // through hideDialog.
            onConfirmClick.onConfrimOKClick()
        }
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()
    }

    fun isDialogShow(): Boolean {
        // Returns false when showDialog has never been called, because the dialog field is still
        // null.
        return dialog?.isShowing ?: false
    }

    fun hideDialog() {
        dialog?.dismiss()
    }

}
