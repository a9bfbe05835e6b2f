/*
 * Shows a non-cancellable progress overlay whose ImageView plays the raw progress resource through
 * Glide. One shared dialog field links the three calls: showDialog replaces it, isDialogShowing
 * reads it, and hideDialog dismisses it.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fenmenix.rawbike.R

object ProgressDialog {

    var dialog: Dialog? = null

    fun showDialog(activity: Activity) {
        // One still showing from an earlier call is closed first, since this reference replaces it.
        dialog?.dismiss()
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_show_progress)
        // The cast to a non-null ImageView throws if the layout has no mImgScroll.
        val mImgScroll = dialog?.findViewById<ImageView>(R.id.mImgScroll) as ImageView
        Glide.with(activity)
            .load(R.raw.progress)
            .into(mImgScroll)

        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        if (!dialog!!.isShowing)
            dialog?.show()
    }

    /**
     * showDialog must have run at least once, because the !! throws while the dialog is still
     * null.
     */
    fun isDialogShowing(): Boolean {
        if (dialog!!.isShowing) {
            return true
        }
        return false
    }

    fun hideDialog() {
        dialog?.dismiss()
    }
}
