/*
 * Shows external voltage options as a single-choice list, labelling each row with the option's
 * name followed by "V-POWER". Tapping a row's icon stores that position in pos, rebinds every row
 * through notifyDataSetChanged so the icons are redrawn, and then reports the position to the
 * OnExternalVoltage listener.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.ExternalVoltageList

import java.util.ArrayList

class ExternalVoltageAdapter(
    var list: ArrayList<ExternalVoltageList>,
    var onExternalVoltage: OnExternalVoltage
) :
    RecyclerView.Adapter<ExternalVoltageAdapter.ViewHolder>() {

    /**
     * Position of the row whose icon was tapped last; -1 until the first tap.
     */
    private var pos = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_external_voltage_adapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (list.get(position).isSelected) {
            holder.mImgVolt.setImageResource(R.drawable.svg_circle_white)
        } else {
            holder.mImgVolt.setImageResource(R.drawable.ic_svg_uncheck_blue)
        }
        // This check runs after the isSelected check and sets the icon on every bind, so the
        // tapped row shows the white circle and the rest show the unchecked icon; with pos at -1
        // every row is unchecked.
        if (pos == position) {
            holder.mImgVolt.setImageResource(R.drawable.svg_circle_white)
        } else {
            holder.mImgVolt.setImageResource(R.drawable.ic_svg_uncheck_blue)
        }
        holder.mTvVolte.setText("${list.get(position).name}V-POWER")

        holder.mImgVolt.setOnClickListener {
            // position is captured when the row is bound, and the whole list is rebound so the row
            // chosen before loses its icon.
            pos = position
            notifyDataSetChanged()
            onExternalVoltage.onClickVoltage(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return (position).toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder made for one
     * position at another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgVolt = itemView.findViewById<ImageView>(R.id.mImgVolt)
        val mTvVolte = itemView.findViewById<TextView>(R.id.mTvVolte)
    }

    interface OnExternalVoltage {
        fun onClickVoltage(pos: Int)
    }
}
