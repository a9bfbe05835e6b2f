/*
 * Shows a confirmation dialog that lets the account be deleted only after the user ticks a toggle
 * icon. The object keeps the current Dialog and the tick state, and showDialog, isDialogShow and
 * hideDialog all share them. Each showDialog call builds a new dialog, stores it and resets the
 * tick. Pressing delete while ticked starts LogoutActivity with "logout_type" set to
 * "account_delete" and closes the calling activity's affinity stack. Pressing it while unticked
 * shows an ErrorMessageDialog on top and leaves this dialog open.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity

object ConfirmationDeleteAccountDialog {
    /**
     * Holds only the most recently built dialog, so isDialogShow and hideDialog act on that one;
     * an earlier dialog still on screen after a second showDialog call is no longer reachable
     * here.
     */
    var dialog: Dialog? = null
    /** Starts unticked with each dialog, like the icon of the layout. */
    var isCheck = false
    fun showDialog(activity: Activity) {
        isCheck = false

        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back press and outside taps do not close it. Only the cross icon, cancel or the delete
        // path leaves the dialog.
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_delete_account_dialog)
        val imagCross = dialog?.findViewById<ImageView>(R.id.imagCross)
        val mTvTitleHead = dialog?.findViewById<TextView>(R.id.mTvTitleHead)
        val mTvTitleMsg = dialog?.findViewById<TextView>(R.id.mTvTitleMsg)
        val mTvDelete = dialog?.findViewById<TextView>(R.id.mTvDelete)
        imagCross?.setOnClickListener { dialog?.dismiss() }

        val mTvCancel = dialog?.findViewById<TextView>(R.id.mTvCancel)
        mTvCancel?.setOnClickListener { dialog?.dismiss() }
        mTvCancel?.setTextColor(ContextCompat.getColor(activity, R.color.red_color_ff2d55))
        mTvTitleHead?.text = activity.getString(R.string.confirmation)
        mTvTitleHead?.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.black_color_101426
            )
        )

        mTvDelete?.text = activity.getString(R.string.delete)


        mTvDelete?.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))

        mTvTitleMsg?.text = activity.getString(R.string.are_you_sure_delete_account)

        // Clears the default window background so only the layout's own drawing is visible around
        // its content.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mllBottom = dialog?.findViewById<LinearLayout>(R.id.mllBottom)

        // Toggles the confirmation checkbox that must be set before the account can be deleted
        val imgRadio = dialog?.findViewById<ImageView>(R.id.imgRadio)
        if (imgRadio != null) {
            imgRadio.setOnClickListener(View.OnClickListener {
                // Each tap flips isCheck and swaps the drawable; both branches apply the same
                // colorPrimary SRC_IN tint, so only the icon shape changes.
                if (isCheck) {
                    isCheck = false
                    imgRadio.setImageResource(R.drawable.ic_svg_uncheck_blue)
                    imgRadio.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )
                } else {
                    isCheck = true
                    imgRadio.setImageResource(R.drawable.svg_circle_white)
                    imgRadio.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
            })
        }

        if (mTvDelete != null) {
            mTvDelete.setOnClickListener(View.OnClickListener {
                // isCheck is read at the moment delete is tapped, so the tick state at that
                // instant decides which path runs.
                if (isCheck) {
                    val intent = Intent(activity, LogoutActivity::class.java)
                    intent.putExtra("logout_type", "account_delete")
                    activity.startActivity(intent)
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, so going back from LogoutActivity does not return to
                    // them.
                    activity.finishAffinity()
                } else {
                    // This dialog is not dismissed here, so after closing the error the user can
                    // tick the box and press delete again.
                    ErrorMessageDialog.showDialog(
                        activity,
                        activity.getString(R.string.please_checked_chekbox)
                    )
                }

            })
        }
        // Applied after setContentView, this makes the window fill the screen width while its
        // height follows the content.
        dialog?.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()

    }

    /**
     * Returns false both before the first showDialog call and after the last dialog has been
     * dismissed.
     */
    fun isDialogShow(): Boolean {
        if (dialog != null) {
            if (dialog?.isShowing!!) {
                return true
            }
        }
        return false
    }


    fun hideDialog() {
        // Does nothing before the first showDialog call; after dismissing, the stored reference
        // remains, so isDialogShow then reports false.
        if (dialog != null && dialog != null) {
            dialog?.dismiss()
        }
    }

}
