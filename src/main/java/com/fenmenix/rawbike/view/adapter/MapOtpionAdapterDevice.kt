/*
 * Shows the same map option rows as MapOptionsAdapter but reports switch changes through
 * OnDeviceOptionClickLister instead of saving them. Row taps at positions 0 and 1 send the
 * position with an empty type and false. Switch taps flip the model's isSwitchChecked and swap the
 * selected or deselected drawable. For positions 2 and 3 only, they also send the type name and
 * the new state. Toggle state lives in the models of optionsList.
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
import com.fenmenix.rawbike.modal.MapOptionsModel

class MapOtpionAdapterDevice(private var optionsList: ArrayList<MapOptionsModel>, private var listener: OnDeviceOptionClickLister) : RecyclerView.Adapter<MapOtpionAdapterDevice.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_item_map_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.optionsMainRl.setOnClickListener {
            if (position < 2)
                listener.onOptionClick(position, "", false)
        }
        holder.tvOption.text = optionsList[position].optionString
        holder.ivOption.setBackgroundResource(optionsList[position].image)
        // A switchImage of 0 hides the switch; any other value is the drawable shown until the
        // first tap replaces it.
        if (optionsList[position].switchImage != 0) {
            holder.switchImage.visibility = View.VISIBLE
            holder.switchImage.setImageResource(optionsList[position].switchImage)
        } else holder.switchImage.visibility = View.GONE

        holder.switchImage.setOnClickListener {
            if (optionsList[position].isSwitchChecked) {
                optionsList[position].isSwitchChecked = false
                holder.switchImage.setImageResource(R.drawable.deselected)
                // Example: unchecking position 2 calls onOptionClick(2, "trace", false), and
                // position 3 sends "geofence" instead. Any other position toggles the flag and
                // drawable without calling the listener.
                when (position) {
                    2 -> {
                        listener.onOptionClick(position, "trace", false)
                    }
                    3 -> {
                        listener.onOptionClick(position, "geofence", false)
                    }
                }
            } else {
                // The listener is called before isSwitchChecked is set true, which is the reverse
                // of the unchecking branch above, where the flag changes first.
                when (position) {
                    2 -> {
                        listener.onOptionClick(position,"trace", true)

                    }
                    3 -> {
                        listener.onOptionClick(position, "geofence",true)

                    }
                }
                optionsList[position].isSwitchChecked = true
                holder.switchImage.setImageResource(R.drawable.selected)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionsMainRl: RelativeLayout = itemView.findViewById(R.id.option_main_rl)
        val ivOption: ImageView = itemView.findViewById(R.id.iv_option)
        val tvOption: TextView = itemView.findViewById(R.id.tv_option)
        val switchImage: ImageView = itemView.findViewById(R.id.iv_switch_selected)
    }

    interface OnDeviceOptionClickLister {
        fun onOptionClick(pos: Int ,type : String?,isStatus : Boolean)
    }
}
