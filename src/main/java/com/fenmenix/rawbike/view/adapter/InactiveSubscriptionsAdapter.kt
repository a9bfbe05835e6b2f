/*
 * Shows each inactive subscription as a row with its device name and the date part of its renewal
 * expiry; it holds no state beyond the given list and sets no click handling.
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

class InactiveSubscriptionsAdapter(var list: ArrayList<SubscriptionDetail>) :
    RecyclerView.Adapter<InactiveSubscriptionsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_inactive_sub, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * If renewal_expiry_date contains no space, split returns the whole string as its only
     * element, so the full value is shown.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_device.setText(list[position].devicename)
        // Show only the date part of the expiry timestamp
        holder.mTvExpires.setText(list[position].renewal_expiry_date.split(" ")[0])

    }

    /**
     * Both views are looked up once, when the holder is created, and reused on every later bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_device = itemView.findViewById<TextView>(R.id.tv_device)
        val mTvExpires = itemView.findViewById<TextView>(R.id.mTvExpires)
    }

}
