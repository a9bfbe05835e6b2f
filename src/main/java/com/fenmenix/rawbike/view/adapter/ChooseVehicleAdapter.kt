/*
 * Shows a list of vehicles, each row with its name, its status text coloured by whether it is
 * offline, and the date and time of its last update. A tap on the row hands the row's item and
 * position back to the caller through OnChooseVehicleItemClick.
 */
package com.fenmenix.rawbike.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods

class ChooseVehicleAdapter(
    var list: ArrayList<GetPositionArrayData>,
    var onChooseVehicleItemClick: OnChooseVehicleItemClick
) : RecyclerView.Adapter<ChooseVehicleAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_choose_vehicle_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Status colouring only checks for the exact text "offline", which turns red; every other
     * status value, whatever its text, is shown in blue.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvVehicleName.text = list[position].name
        if (list[position].status.equals("offline")) {
            holder.mTvOnlineStatus.setTextColor(Color.parseColor("#FF2D55"))
            holder.mTvOnlineStatus.text = list[position].status
        } else {
            holder.mTvOnlineStatus.setTextColor(Color.parseColor("#1F97EF"))
            holder.mTvOnlineStatus.text = list[position].status
        }
        // lastupdate must be non-null or the !! throws. The formatted time is split on spaces:
        // token 0 fills the date field and token 1 the time field. A result such as "12/05 14:30"
        // gives "12/05" and "14:30", but a result with no space fails at index 1.
        holder.mTvDate.text = CommonMethods().showTimeZoneTimeDevice(list[position].lastupdate!!)
            .split(" ")[0]
        holder.mTvTime.text = CommonMethods().showTimeZoneTimeDevice(list[position].lastupdate!!)
            .split(" ")[1]
        // The lambda keeps the position from this bind, so it reports that index even if the list
        // changes later without a rebind.
        holder.mllVehicle.setOnClickListener {
            onChooseVehicleItemClick.onClickVehicle(list[position],position)
        }
    }

    /**
     * Ids are just row indexes, so they follow the row and not the vehicle when the list is
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Every row gets its own view type, so views are never recycled across positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mllVehicle = itemView.findViewById<LinearLayout>(R.id.mllVehicle)
        val mTvOnlineStatus = itemView.findViewById<TextView>(R.id.mTvOnlineStatus)
        val mTvVehicleName = itemView.findViewById<TextView>(R.id.mTvVehicleName)
        val mTvDate = itemView.findViewById<TextView>(R.id.mTvDate)
        val mTvTime = itemView.findViewById<TextView>(R.id.mTvTime)

    }

    /**
     * The caller implements this; only onClickVehicle is invoked by this adapter.
     */
    interface OnChooseVehicleItemClick {
        fun onClickVehicle(getPositionArrayData: GetPositionArrayData, pos: Int)
        fun onViewInfoClick(getPositionArrayData: GetPositionArrayData)
    }
}
