/*
 * Shows a list of notification settings, each row with a name and a switch image picked from the
 * item's isSelected flag. A tap stores the row's position in pos, asks for a full rebind and then
 * reports the position to the listener. The next bind of that row flips its flag and clears pos.
 * updateData swaps the list contents and resets pos.
 */
package com.fenmenix.rawbike.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.NotificationModel

class NotificationsSwitchesAdapter(
    private var notificationSwitchesList: ArrayList<NotificationModel>,
    var listener: onNotificationSelect
) :
    RecyclerView.Adapter<NotificationsSwitchesAdapter.ViewHolder>() {
    /**
     * -1 means no flip is pending; any other value is the row whose flag the next bind flips.
     */
    private var pos: Int = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvNotificationSetting = itemView.findViewById<TextView>(R.id.tv_notification_setting)
        val iv_switch = itemView.findViewById<ImageView>(R.id.iv_switch)

    }
interface onNotificationSelect{
    fun onSelectNotification(position: Int)
}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_notification_item, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return notificationSwitchesList.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder, @SuppressLint("RecyclerView") position: Int
    ) {
        holder.tvNotificationSetting.text = notificationSwitchesList[position].name

        // The clicked item toggles its state when it is rebound, once
        if (pos == position) {
            pos = -1
            if (notificationSwitchesList[position].isSelected) {
                notificationSwitchesList[position].isSelected = false

            } else {
                notificationSwitchesList[position].isSelected = true
            }
        }
        if (notificationSwitchesList[position].isSelected){
            holder.iv_switch.setImageResource(R.drawable.selected)
        }
        else{
            holder.iv_switch.setImageResource(R.drawable.deselected)
        }
        holder.itemView.setOnClickListener {

            // The flip waits for the next layout pass, so the listener is called while the model
            // still holds the old flag.
            pos = position
            notifyDataSetChanged()
            listener.onSelectNotification(position)

        }
    }
    fun updateData(mList:ArrayList<NotificationModel>)
    {
        // Reset so a pending flip is not applied to whatever item now sits at that position.
        pos = -1
        notificationSwitchesList.clear()
        notificationSwitchesList.addAll(mList)
        notifyDataSetChanged()
    }
}
