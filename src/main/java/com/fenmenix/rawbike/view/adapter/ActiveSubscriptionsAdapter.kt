/*
 * Binds a list of SubscriptionDetail entries to RecyclerView rows, one row per entry, showing each
 * entry's device name and its renewal expiry value cut at the first space. The list is read again
 * on every bind, so it decides both how many rows there are and what they show.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.SubscriptionDetail

import java.util.ArrayList

class ActiveSubscriptionsAdapter(var list: ArrayList<SubscriptionDetail>) : RecyclerView.Adapter<ActiveSubscriptionsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_device: TextView = itemView.findViewById(R.id.tv_device)
        val mTvExpires: TextView = itemView.findViewById(R.id.mTvExpires)
        val mTvRenews: TextView = itemView.findViewById(R.id.mTvRenews)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_active_sub, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows the list as it stands, so changes to the list appear only after
        // this adapter is notified of them.
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the expiry value has no space, split returns the whole string, and the whole value is
        // shown.
        holder.tv_device.text = list[position].devicename
        // Only the date part of the expiry timestamp is shown
        holder.mTvExpires.text = list[position].renewal_expiry_date.split(" ")[0]
    }

}
