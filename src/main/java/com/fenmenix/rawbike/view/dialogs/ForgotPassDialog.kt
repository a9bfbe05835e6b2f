/*
 * Shows a dialog whose back and OK controls both finish the calling activity instead of dismissing
 * the dialog.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

object ForgotPassDialog {
    var dialog: Dialog? = null

    fun showDialog(activity: Activity) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancelling disabled, the back key and outside taps leave it open, so the two
        // controls are the only exits.
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_forgot_pass_dialog)

        val mImgBack = dialog?.findViewById<ImageView>(R.id.mImgBack)
        val mTvMessageOk = dialog?.findViewById<TextView>(R.id.mTvMessageOk)


        mImgBack?.setOnClickListener {
            activity.finish()
        }
        mTvMessageOk?.setOnClickListener {
            activity.finish()
        }

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog?.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }
}
