/*
 * Lists logged-in device records in a RecyclerView. Each row is inflated from
 * row_item_log_devices, and the ViewHolder finds its four text views once. onBindViewHolder then
 * copies one SecurityResponseModel's city, client model, operating system and time into them.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.SecurityResponseModel

/**
 * The list is a public var that getItemCount and onBindViewHolder read directly. After changing or
 * replacing it, the caller must notify the adapter before the rows update.
 */
class LoggedDevicesListAdapter(var list : ArrayList<SecurityResponseModel>) : RecyclerView.Adapter<LoggedDevicesListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_item_log_devices, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvPhoneCity.text = list[position].country_city
        holder.mTvPhoneName.text = list[position].client_model
        holder.mTvPhoneOS.text = list[position].operating_system
        holder.mTvTime.text = list[position].time
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvPhoneName : TextView = itemView.findViewById<TextView>(R.id.mTvPhoneName)
        val mTvPhoneCity : TextView = itemView.findViewById<TextView>(R.id.mTvPhoneCity)
        val mTvPhoneOS : TextView = itemView.findViewById<TextView>(R.id.mTvPhoneOS)
        val mTvTime : TextView = itemView.findViewById<TextView>(R.id.mTvTime)
    }

    interface OnOptionClickListener {
        fun onOptionClick(position: Int)
    }

}
