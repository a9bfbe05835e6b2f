/*
 * Shows map option rows, each with a label, an icon and an optional switch image, and reports taps
 * to an OnOptionClickListener. Row taps are forwarded only for the first two positions. Switch
 * taps flip the row model's isSwitchChecked flag, swap the selected or deselected drawable, store
 * a SharedPrefs flag for positions 2 to 4, and notify the listener. The switch state lives in the
 * models of optionsList, so the caller's list reflects every toggle.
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
import com.fenmenix.rawbike.utils.SharedPrefs

class MapOptionsAdapter(
        private var optionsList: ArrayList<MapOptionsModel>,
        private var listener: OnOptionClickListener
) :
        RecyclerView.Adapter<MapOptionsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_item_map_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.optionsMainRl.setOnClickListener {
            if (position < 2)
                listener.onOptionClick(position)
        }
        holder.tvOption.text = optionsList[position].optionString
        holder.ivOption.setBackgroundResource(optionsList[position].image)
        // A switchImage of 0 means the row has no switch, so the image is hidden. Any other value
        // is the drawable shown until the first tap replaces it.
        if (optionsList[position].switchImage != 0) {
            holder.switchImage.visibility = View.VISIBLE
            holder.switchImage.setImageResource(optionsList[position].switchImage)
        } else holder.switchImage.visibility = View.GONE
        // The click handler uses the position passed to this bind. Example: tapping a checked
        // switch at position 3 sets isSwitchChecked false, shows deselected, saves SHOW_GEOFENCE
        // false and calls onOptionClick(3). Positions outside 2 to 4 still toggle the flag and
        // drawable but save nothing.
        holder.switchImage.setOnClickListener {
            if (optionsList[position].isSwitchChecked) {
                optionsList[position].isSwitchChecked = false
                holder.switchImage.setImageResource(R.drawable.deselected)
                when (position) {
                    2 -> {
                        SharedPrefs.save("TRACE_UNIT", false)
                    }
                    3 -> {
                        SharedPrefs.save("SHOW_GEOFENCE", false)
                    }
                    4 -> {
                        SharedPrefs.save("SHOW_DEVICE_NAME", false)
                    }
                }
                listener.onOptionClick(position)
            } else {
                when (position) {
                    2 -> {
                        SharedPrefs.save("TRACE_UNIT", true)
                    }
                    3 -> {
                        SharedPrefs.save("SHOW_GEOFENCE", true)
                    }
                    4 -> {
                        SharedPrefs.save("SHOW_DEVICE_NAME", true)
                    }
                }
                // Here the listener runs before isSwitchChecked becomes true, so a listener that
                // reads the model at this point still sees false. In the unchecking branch the
                // flag changes first.
                listener.onOptionClick(position)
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

    interface OnOptionClickListener {
        fun onOptionClick(pos: Int)
    }
}
