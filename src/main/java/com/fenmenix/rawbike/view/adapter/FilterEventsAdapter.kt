/*
 * Lists alarm filter types as toggleable chips and tells the OnSelectFilterType listener which one
 * was tapped. A tap only records the position in pos and rebinds all rows; the isSelected flag is
 * flipped later, in onBindViewHolder, so the model list is changed by binding rather than by the
 * click handler. The row's rounded background then shows the flag: a thick black stroke when
 * selected, a thin light stroke with white fill otherwise. When type is "NOTYPE", tapping
 * "Removed" or "Power Cut" also shows a message dialog.
 */
package com.fenmenix.rawbike.view.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.AlarmTypes
import com.fenmenix.rawbike.view.dialogs.ShowMessageDailog

import java.util.ArrayList

class FilterEventsAdapter(var context: Activity, var list: ArrayList<AlarmTypes>,
                          var onItemTypeClick: OnSelectFilterType,var type:String) : RecyclerView.Adapter<FilterEventsAdapter.ViewHolder>() {
    /**
     * Position of a tapped filter whose row has not been bound since. -1 means none.
     */
    private var pos = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_adapter_filter_event, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Tapping the last clicked item toggles its selection
        if (pos == position) {
            // The flip runs on the bind that follows the tap; pos is then cleared, so later binds
            // of this row only show its state.
            if (list[position].isSelected) {
                list[position].isSelected = false
            } else {
                list[position].isSelected = true
            }
            pos = -1
        }else{
            // The cast assumes mllRoot's background in the row layout is a GradientDrawable; any
            // other background type throws ClassCastException here and in the blocks below.
            var drawable = holder.mllRoot.background as GradientDrawable
            drawable.setStroke(1, Color.parseColor("#808080"));
            drawable.cornerRadius = 15f
        }
        // Reads the flag after any toggle above, so a tapped row shows its new state in that same
        // bind.
        if (!list[position].isSelected) {
            var drawable = holder.mllRoot.background as GradientDrawable
            drawable.setStroke(1, Color.parseColor("#c0c0c0"));
            drawable.setColor(Color.parseColor("#ffffff"))
            drawable.cornerRadius = 15f;
        } else {
            var drawable = holder.mllRoot.background as GradientDrawable
            // The selected style sets no fill colour, so the fill stays as the drawable last had
            // it.
            drawable.setStroke(4, Color.parseColor("#000000"));
            drawable.cornerRadius = 15f;
        }
        holder.mTvFilterType.setText(list[position].type)

        holder.itemView.setOnClickListener {
            // Both special cases still record the tap and toggle the item after the dialog; only
            // the message differs.
            if (type.equals("NOTYPE")){
                if (list[position].type.equals("Removed")){
                    ShowMessageDailog.showDialog(context,"Support Only by MaxiTracker")
                    pos = position
                    notifyDataSetChanged()
                }else if(list[position].type.equals("Power Cut")){
                    ShowMessageDailog.showDialog(context,"Support Only by LITE")
                    pos = position
                    notifyDataSetChanged()
                }else{
                    pos = position
                    notifyDataSetChanged()
                }
            }else{
                pos = position
                notifyDataSetChanged()
            }

            // Runs before the rebind requested by notifyDataSetChanged, so the listener still sees
            // the item's old isSelected value.
            onItemTypeClick.onItemTypeClick(position)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvFilterType = itemView.findViewById<TextView>(R.id.mTvFilterType)
        val mllRoot = itemView.findViewById<LinearLayout>(R.id.mllRoot)
    }

    interface OnSelectFilterType {
        fun onItemTypeClick(pos: Int)
    }
}
