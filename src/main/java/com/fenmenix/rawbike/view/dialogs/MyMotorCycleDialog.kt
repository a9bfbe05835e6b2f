/*
 * Shows a non-cancellable dialog with the DialogAnimation style and the map-type layout. It fills
 * no list, and only the back image closes it. The dialog field is replaced on every call, and
 * hideDialog dismisses whichever dialog it currently holds.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.fenmenix.rawbike.R

object MyMotorCycleDialog {

    var dialog: Dialog? = null

    fun showDialog(activity: Activity) {
        dialog = Dialog(activity, R.style.DialogAnimation)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_map_type_dialog)

        val mImgBack = dialog?.findViewById<ImageView>(R.id.mImgBack)

        mImgBack?.setOnClickListener {
            hideDialog()
        }
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }
}
