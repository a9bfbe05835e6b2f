package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.fenmenix.rawbike.R

object ErrorMessageDialog {
    var dialog: Dialog? = null

    /**
     * Replaces any earlier reference, so an error dialog that is still open can no longer be
     * dismissed through this object, only through its own OK.
     */
    fun showDialog(activity: Activity, mes: String) {
        dialog = Dialog(activity)
        val shown = dialog
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_error_message_dialog)
        val tvMessage = dialog?.findViewById<TextView>(R.id.mTvMessage)
        val tvOK = dialog?.findViewById<TextView>(R.id.mTvMessageOk)

        tvMessage?.text = mes
        tvOK?.setOnClickListener {
            // Closes the dialog whose button was tapped, even when a newer one has been shown since.
            shown?.dismiss()
            if (mes.contains("Successfully")) {

            }
        }
        dialog?.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // Unlike the other dialogs, this one wraps its content in both directions.
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()
    }

    fun isDialogShow(): Boolean {
        return dialog != null && dialog!!.isShowing
    }


    fun hideDialog() {
        if (dialog != null) {
            if (dialog != null) dialog?.dismiss()
        }
    }

}
