/*
 * Shows a shared, non-cancelable confirmation dialog in one of two modes chosen by the type
 * string. "delete_device" asks whether to delete a device, and any other value asks whether to
 * delete history and needs a ticked checkbox first. The tick state lives in isCheck on this
 * object: it is reset by showDialog, flipped by the checkbox icon and read by the delete button.
 * Confirmation reaches the caller's onDeleteDevice with the same type string, and the dialog stays
 * open until the back icon or hideDialog dismisses it.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenmenix.rawbike.R

object DeleteConfirmation {
    var dialog: Dialog? = null
    /** Starts unticked with each dialog, like the icon of the layout. */
    var isCheck: Boolean = false
    fun showDialog(activity: Activity, type: String, listener: onDeleteDevice) {
        // Reset before the views are built, so a tick left from an earlier history dialog cannot
        // approve this one without a new tap.
        isCheck = false
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_confrimation_alert_dialog)
        val iv_back = dialog?.findViewById<ImageView>(R.id.iv_back)
        val tvDelete = dialog?.findViewById<TextView>(R.id.mTvDelete)
        val mTvTitleHead = dialog?.findViewById<TextView>(R.id.mTvTitleHead)
        val tvTitleMsg = dialog?.findViewById<TextView>(R.id.mTvTitleMsg)
        val ivSwitch = dialog?.findViewById<ImageView>(R.id.ivSwitch)
        val mllBottom = dialog?.findViewById<LinearLayout>(R.id.mllBottom)



        // Exact string match: any other string, including an empty one, takes the history branch,
        // where the checkbox is wired and the bottom row is made visible.
        if (type == "delete_device") {
            tvDelete?.text = activity.getString(R.string.delete_device)
            tvTitleMsg?.text = activity.getString(
                R.string.delete_your_device_permanent_and_will_remove_all_content_related_to_selected_device
            )
            mTvTitleHead?.text = activity.getString(R.string.are_you_sure_want_to_delete_your_device)
        } else {
            if (ivSwitch != null) {
                // Each tap swaps the drawable and flips isCheck, and both states keep the same red
                // tint. For example, the first tap after showDialog moves isCheck from false to
                // true and shows svg_circle_white.
                ivSwitch.setOnClickListener {
                    if (isCheck) {
                        ivSwitch.setImageResource(R.drawable.ic_svg_uncheck_blue)
                        ivSwitch.setColorFilter(
                            ContextCompat.getColor(
                                activity,
                                R.color.red_color_ff2d55
                            ), PorterDuff.Mode.SRC_IN
                        )
                        isCheck = false

                    } else {
                        isCheck = true
                        ivSwitch.setImageResource(R.drawable.svg_circle_white)
                        ivSwitch.setColorFilter(
                            ContextCompat.getColor(
                                activity,
                                R.color.red_color_ff2d55
                            ), PorterDuff.Mode.SRC_IN
                        )
                    }
                }
            }
            mllBottom?.visibility = View.VISIBLE
            tvDelete?.text = activity.getString(R.string.delete)
            tvTitleMsg?.text = activity.getString(
                R.string.by_deleteing_history
            )
            mTvTitleHead?.text = activity.getString(R.string.are_you_sure_delete_history)
        }
        iv_back?.setOnClickListener {
            dialog?.dismiss()
        }
        // For device deletion the callback fires at once. For history it fires only when isCheck
        // is true; otherwise an error dialog opens on top and this one remains.
        tvDelete?.setOnClickListener {
            if (type == "delete_device") {
                listener.onDeletDEviceClick(type)
            } else {
                if (isCheck) {
                    listener.onDeletDEviceClick(type)
                } else {
                    ErrorMessageDialog.showDialog(
                        activity,
                        activity.getString(R.string.please_checked_chekbox)
                    )
                }
            }
        }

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
        // False before any showDialog call and after dismissal, because the stored reference is
        // kept but no longer showing.
        return dialog != null && dialog!!.isShowing
    }


    fun hideDialog() {
        if (dialog != null) {
            // Dismisses only the dialog from the latest showDialog call.
            if (dialog != null) dialog?.dismiss()
        }
    }
}
