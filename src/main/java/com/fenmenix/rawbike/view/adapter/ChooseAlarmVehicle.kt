/*
 * Shows vehicles from a list of GetPositionArrayData as rows with a name and a selected/deselected
 * switch image, reusing the map-option row layout. Each item's isSelected flag holds its selection
 * state. Binding draws that state, and a tap on the switch image flips the drawing and hands the
 * item and its position to the caller through ChooseVehicleAdapter.OnChooseVehicleItemClick.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData

class ChooseAlarmVehicle(
    var list: ArrayList<GetPositionArrayData>,
    var onChooseVehicleItemClick: ChooseVehicleAdapter.OnChooseVehicleItemClick,

    ) : RecyclerView.Adapter<ChooseAlarmVehicle.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionsMainRl: RelativeLayout = itemView.findViewById(R.id.option_main_rl)
        val ivOption: ImageView = itemView.findViewById(R.id.iv_option)
        val tvOption: TextView = itemView.findViewById(R.id.tv_option)
        val switchImage: ImageView = itemView.findViewById(R.id.iv_switch_selected)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_map_option, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The shared row layout also has an option icon; this list always hides it and always
        // shows the switch.
        holder.switchImage.visibility = View.VISIBLE
        holder.ivOption.visibility = View.GONE
        if (list[position].isSelected) {
            holder.switchImage.setImageResource(R.drawable.selected)


        } else {
            holder.switchImage.setImageResource(R.drawable.deselected)

        }

        holder.tvOption.text = list[position].name
        // Only the switch image takes taps, not the whole row. isSelected is not written here, so
        // the next bind draws whatever the flag holds by then.
        holder.switchImage.setOnClickListener {
            if (list[position].isSelected) {
                holder.switchImage.setImageResource(R.drawable.deselected)

            } else {
                holder.switchImage.setImageResource(R.drawable.selected)

            }
            onChooseVehicleItemClick.onClickVehicle(list[position],position)
        }
    }
}
