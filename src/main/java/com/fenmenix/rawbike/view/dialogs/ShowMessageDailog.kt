/*
 * Shows a text message in a dialog sized to its content, with no title bar. It cannot be cancelled
 * by back press or outside tap, and the close icon is hidden, so the OK text closes it. Each call
 * creates a new dialog and stores it in the shared field. hideDialog dismisses only that latest
 * dialog.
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
import android.widget.TextView
import com.fenmenix.rawbike.R

object ShowMessageDailog {
    var dialog: Dialog? = null
    fun showDialog(activity: Activity, mes: String) {
        dialog = Dialog(activity)
        // Local reference for the listeners below, so they are not affected by later reassignment
        // of the field.
        val shown = dialog
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false) 
        dialog?.setContentView(R.layout.layout_error_message_dialog)
        val mTvMessage: TextView? = dialog?.findViewById(R.id.mTvMessage)
        val mTvMessageOk: TextView? = dialog?.findViewById(R.id.mTvMessageOk)
        val mTvMessageBack: ImageView? = dialog?.findViewById(R.id.mIvClose)
        // The !! throws if the layout lacks either view.
        mTvMessageBack!!.visibility = View.GONE
        mTvMessageOk!!.visibility = View.VISIBLE
        mTvMessage?.setText(mes)
        // Each button closes its own dialog, even when a newer one has been shown since.
        mTvMessageOk.setOnClickListener {
            shown?.dismiss()
        }
        // The icon is GONE above, so this listener only fires if something makes it visible again.
        mTvMessageBack.setOnClickListener {
            shown?.dismiss()
        }
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }


    fun hideDialog() {
        dialog?.dismiss()
    }
}
