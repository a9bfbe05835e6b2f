/*
 * Displays settings options as tappable cards, each showing the option's text and image from the
 * model list. Views are looked up once per holder. Each bind passes taps on a card to the listener
 * as a row position.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.SettingsOptionsModel

class SettingsOptionsAdapter(
    private val settingsOptionsList: ArrayList<SettingsOptionsModel>,
    private var listener: OnOptionClickListener,
    var isDark: Boolean
) : RecyclerView.Adapter<SettingsOptionsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivOption: ImageView = itemView.findViewById(R.id.iv_option)
        val tvOption: TextView = itemView.findViewById(R.id.tv_option)
        val optionCard: CardView = itemView.findViewById(R.id.option_card)
        val mllSettings: LinearLayout = itemView.findViewById(R.id.mllSettings)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_settngs_option, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settingsOptionsList.size
    }

    /**
     * Binds the text and image for this row. The image must be non-null, or the !! throws. The
     * click lambda captures position as it is at bind time, so the listener receives that index.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.optionCard.setOnClickListener {
            listener.onOptionClick(position)
        }

        holder.tvOption.text = settingsOptionsList[position].optionString
        holder.ivOption.setImageResource(settingsOptionsList[position].image!!)
    }

    /**
     * Implemented by the host to act on a tapped option, given its index into settingsOptionsList.
     */
    interface OnOptionClickListener {
        fun onOptionClick(position: Int)
    }
}
