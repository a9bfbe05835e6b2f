/*
 * Shows a cancellable dialog near the top of the screen with a caller-supplied title and message.
 * Each call creates a new Dialog and stores it in the shared field.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

object FailedConnection {
    var dialog: Dialog? = null

    fun showDialog(activity: Activity, msg: String, title: String) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.layout_failed_connection)

        val mTitle = dialog?.findViewById<TextView>(R.id.mTitle)
        val mTvmsg = dialog?.findViewById<TextView>(R.id.mTvmsg)
        val mImgArraw = dialog?.findViewById<ImageView>(R.id.mImgArraw)


        // hide keeps the dialog attached so it could be shown again, whereas hideDialog dismisses
        // it.
        mImgArraw?.setOnClickListener {
            dialog?.hide()
        }

        mTitle?.text=title
        mTvmsg?.text=msg
        dialog!!.window!!.setGravity(Gravity.TOP)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        if(dialog?.isShowing==false)
        dialog?.show()
    }

    /**
     * Acts only on the dialog from the latest showDialog call.
     */
    fun hideDialog() {
        if(dialog!=null){
            dialog?.dismiss()
        }

    }
}
