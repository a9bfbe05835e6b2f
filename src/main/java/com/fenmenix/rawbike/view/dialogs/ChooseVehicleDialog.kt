/*
 * Shows a non-cancellable dialog listing vehicles from a caller-supplied list, with an error label
 * that appears only when the list is empty. The type argument picks the adapter: "home" uses
 * ChooseVehicleAdapter on a reversed list, and any other value uses ChooseAlarmVehicle with the
 * list order unchanged. The last dialog is kept in a shared field so isDialogShow and hideDialog
 * can query and close it.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.view.adapter.ChooseAlarmVehicle
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter.OnChooseVehicleItemClick

object ChooseVehicleDialog {

    var dialog: Dialog? = null

    fun showDialog(
        activity: Activity,
        type: String,
        onClickChooseVehicle: OnChooseVehicleItemClick,
        list: ArrayList<GetPositionArrayData>
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.layout_choose_vehicle)
        val mImgViewClose = dialog?.findViewById<ImageView>(R.id.imgClose)
        val mTvError = dialog?.findViewById<TextView>(R.id.mTvError)
        val mRecyclerView = dialog?.findViewById<RecyclerView>(R.id.mRecyclerView)

        mImgViewClose?.setOnClickListener {
            hideDialog()
        }
        // An empty list still shows the dialog, with the error label visible and an empty
        // RecyclerView; `!!` throws if the layout lacks mTvError.
        if (list.size == 0) {
            mTvError!!.visibility = View.VISIBLE
        } else {
            mTvError!!.visibility = View.GONE
        }
        if (type == "home") {
            // Reverses the caller's own list in place, so passing the same list with "home" twice
            // flips its order back, for example [A, B, C] becomes [C, B, A] and then [A, B, C].
            list.reverse()
            mRecyclerView?.layoutManager = LinearLayoutManager(activity)
            mRecyclerView?.adapter = ChooseVehicleAdapter(list, onClickChooseVehicle)
        } else {
            mRecyclerView?.layoutManager = LinearLayoutManager(activity)
            mRecyclerView?.adapter = ChooseAlarmVehicle(list, onClickChooseVehicle)
        }
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()
    }

    fun isDialogShow(): Boolean {
        // Gives false when no dialog has been created yet.
        return dialog?.isShowing ?: false
    }

    fun hideDialog() {
        dialog?.dismiss()
    }

}
