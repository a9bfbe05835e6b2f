/*
 * Lists map types and marks the preselected type with a check image. For type 1 it also shows a
 * panel whose label switches between dark and light mode. Taps on a row or on the mode label
 * report a type and subtype through onTypeClick. A row tap then calls notifyDataSetChanged, so
 * every row is rebound from alreaySelectType and alreadySelectSubType.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.MapTypeModal

/**
 * alreaySelectType is matched against each row's typeCount. alreadySelectSubType picks dark mode
 * (1) or light mode (any other value) for type 1. alreaySelectType is set only in the constructor;
 * alreadySelectSubType also follows the mode label's taps.
 */
class MapTypeDeviceAdapter(private var optionsList: ArrayList<MapTypeModal>, private var listener: ChangeMapTypeAdapter.OnMapTypeItemClick, private var alreaySelectType:Int, private var alreadySelectSubType:Int) :
    RecyclerView.Adapter<MapTypeDeviceAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layyout_change_map_type_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvMapType.text = optionsList[position].type
        // Only the row whose typeCount equals alreaySelectType shows the check image. If that type
        // is 1, the mode panel also opens, labelled dark mode when alreadySelectSubType is 1 and
        // light mode otherwise.
        if (alreaySelectType == optionsList[position].typeCount) {
            if (alreaySelectType == 1) {
                holder.mllRegular.visibility = View.VISIBLE
                if (alreadySelectSubType == 1)
                    holder.mTvMapRegular.setText(R.string.dark_mode)
                else
                    holder.mTvMapRegular.setText(R.string.light_mode)

            }
            holder.mImgType.visibility = View.VISIBLE
        }
        else {
            holder.mImgType.visibility = View.GONE
        }

        // Row 0 opens the mode panel and picks the subtype from the row model's own subtype, not
        // from alreadySelectSubType. A subtype of 1 sends onTypeClick(0, 1, 0) with the light mode
        // label; any other value sends (0, 1, 1) with dark mode. Any other row hides the panel and
        // sends (position, typeCount, 1).
        holder.itemView.setOnClickListener {
            if (position == 0) {
                holder.mllRegular.visibility = View.VISIBLE
                if (optionsList[position].subtype == 1) {
                    holder.mTvMapRegular.setText(R.string.light_mode)
                    listener.onTypeClick(position, 1, 0)
                } else {
                    holder.mTvMapRegular.setText(R.string.dark_mode)
                    listener.onTypeClick(position, 1, 1)
                }
            }
            else {
                holder.mllRegular.visibility = View.GONE
                listener.onTypeClick(position, optionsList[position].typeCount, 1)
            }
            // Rebinds every row. The row tap leaves alreaySelectType and alreadySelectSubType
            // unchanged, so on the selected type 1 row the rebind sets the label from
            // alreadySelectSubType again, which may replace the text set just above.
            notifyDataSetChanged()
        }

        holder.mTvMapRegular.setOnClickListener {
            // Toggles the subtype between 1 and 0 and sends the new one. A value other than 0 or 1
            // sends nothing.
            if (alreadySelectSubType == 1) {
                alreadySelectSubType = 0
                holder.mTvMapRegular.setText(R.string.light_mode)
                listener.onTypeClick(position, 1, 0)
            }
            else if (alreadySelectSubType == 0) {
                alreadySelectSubType = 1
                holder.mTvMapRegular.setText(R.string.dark_mode)
                listener.onTypeClick(position, 1, 1)
            }
        }
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mllRoot: LinearLayout = itemView.findViewById(R.id.mllRoot)
        val mTvMapType: TextView = itemView.findViewById(R.id.mTvMapType)
        val mImgType: ImageView = itemView.findViewById(R.id.mImgType)
        val mllRegular: LinearLayout = itemView.findViewById(R.id.mllRegular)
        val mTvMapRegular: TextView = itemView.findViewById(R.id.mTvMapRegular)
    }
}
