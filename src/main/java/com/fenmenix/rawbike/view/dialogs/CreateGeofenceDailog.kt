/*
 * Shows a dialog that asks for a geofence name and reports the result through an OnClickNameGeo
 * callback supplied by the caller. Each showDialog call builds a new dialog, stores it in the
 * object and wires the Cancel and OK buttons. Both buttons hide the dialog before calling back,
 * and OK passes the trimmed text only when that text is non-blank. hideDialog dismisses the stored
 * dialog if it is showing.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenmenix.rawbike.R

object CreateGeofenceDailog {
    var dialog: Dialog? = null
    fun showDialog(activity: Activity,onClickNameGeo: OnClickNameGeo) {

        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_create_geofence)
        val mTvTitle: TextView = dialog!!.findViewById(R.id.mTvDeviceName)
        val mTvEnterName: EditText = dialog!!.findViewById(R.id.mTvEnterName)
        val mTvCancel: TextView = dialog!!.findViewById(R.id.mTvCancel)
        val mTvOk: TextView = dialog!!.findViewById(R.id.mTvOk)
        val mParnet: RelativeLayout = dialog!!.findViewById(R.id.mParnet)
        mTvCancel.setOnClickListener { v ->
            dialog?.hide()
            onClickNameGeo.onClickCancel()
        }

        mTvOk.setOnClickListener { v ->

            if (mTvEnterName.text.toString().trim().isNotEmpty()) {
                dialog?.hide()
                onClickNameGeo.onClickOK(mTvEnterName.text.toString().trim())
            }

        }


        mTvTitle.setText(R.string.name_geofence)


        (mParnet.background as GradientDrawable).cornerRadius = 15f;

        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        dialog?.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        if (!dialog?.isShowing!!) {
            dialog?.show()
        }

    }


    /**
     * Acts only on the most recently built dialog and only while it is showing, so calling it at
     * any other time is harmless.
     */
    fun hideDialog() {
        if (dialog != null) {
            if (dialog?.isShowing!!) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * onClickOK always receives a trimmed, non-empty name; onClickCancel takes no data and runs
     * after Cancel hides the dialog.
     */
    interface OnClickNameGeo {

        fun onClickOK(name: String)
        fun onClickCancel()


    }

}
