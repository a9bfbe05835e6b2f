/*
 * Builds and shows a dialog listing labelled explanation rows for one of four information
 * categories, picked by a type string. showDialog creates a new Dialog and stores it in the shared
 * dialog field, inflates the layout, and only then calls setDataInList, which looks up the title
 * view inside that stored dialog. It then attaches the shared list to the RecyclerView adapter.
 * Each call replaces the stored dialog and clears and refills the same list, so hideDialog and
 * isDialogShow act on the most recently created dialog only.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.DailogsInfoDevices
import com.fenmenix.rawbike.view.adapter.AdapterInfoDailogs

object ExtendInfoDailogs {
    var dialog: Dialog? = null
    var list = ArrayList<DailogsInfoDevices>()

    fun showDialog(activity: Activity, type: String) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(R.layout.layout_extend_info_dailog)

        val mImgCancel = dialog?.findViewById<ImageView>(R.id.mImgCancel)
        val mTitle = dialog?.findViewById<TextView>(R.id.mTitle)
        val mRecyclerViewINfo = dialog?.findViewById<RecyclerView>(R.id.mRecyclerViewINfo)

        // Must follow setContentView, because setDataInList finds the title view through the
        // stored dialog and would find nothing before the layout is set.
        setDataInList(type, activity)

        mRecyclerViewINfo?.layoutManager= LinearLayoutManager(activity)

        mRecyclerViewINfo?.adapter=
            AdapterInfoDailogs(activity, list)


        mImgCancel?.setOnClickListener {
            hideDialog()
        }
        // A transparent window background leaves only the inflated layout visible, and the width
        // stretches to the screen while the height follows the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        dialog?.show()
    }

    fun setDataInList(type: String, activity: Activity) {
        val mTitle = dialog?.findViewById<TextView>(R.id.mTitle)
        list.clear()
        // Types are matched by exact string equality: "Battery Info" yields four rows, while an
        // unmatched string leaves the list empty and the title unchanged, so the dialog opens with
        // no rows.
        if (type == "Device Info") {
            mTitle?.text = activity.getString(R.string.device_info)
            list.add(DailogsInfoDevices(activity.getString(R.string.enhet),activity.getString(R.string.device_name)))
            list.add(DailogsInfoDevices(activity.getString(R.string.model),activity.getString(R.string.model_explanation_differentmodels)))
            list.add(DailogsInfoDevices(activity.getString(R.string.imei_number),activity.getString(R.string.imei_number_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.ignition_name),activity.getString(R.string.ignition_name_explanation)))
        }
       else if (type == "External Battery Info") {
            mTitle?.text = activity.getString(R.string.external_battery_info)
            list.add(DailogsInfoDevices(activity.getString(R.string.external_battery_status),activity.getString(R.string.external_battery_status_explanation)))
        }
        else if (type == "Network Info") {
            mTitle?.text = activity.getString(R.string.network_info)
            list.add(DailogsInfoDevices(activity.getString(R.string.online_status),activity.getString(R.string.online_status_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.last_Seen),activity.getString(R.string.last_Seen_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.subscription),activity.getString(R.string.subscription_explanation)))
        }
        else if (type == "Battery Info") {
            mTitle?.text = activity.getString(R.string.battery_info)
            list.add(DailogsInfoDevices(activity.getString(R.string.battery_status),activity.getString(R.string.battery_status_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.power_supply),activity.getString(R.string.power_supply_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.power_saving_modee),
                activity.getString(R.string.power_saving_modee_explanation)))
            list.add(DailogsInfoDevices(activity.getString(R.string.new_power_saving_mode),activity.getString(R.string.new_power_saving_mode_explanation)))
        }
    }

    /**
     * Returns false when no dialog has been created yet, because the null-safe comparison with
     * true fails.
     */
    fun isDialogShow(): Boolean {
        return dialog?.isShowing == true
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    fun hideDialog() {
        dialog?.dismiss()
    }
}
