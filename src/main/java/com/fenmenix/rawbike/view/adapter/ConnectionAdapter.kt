/*
 * Displays a plain list of strings, one per row in a single TextView, taken from the arrayList
 * passed to the constructor.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R

class ConnectionAdapter(private var context: Context, private var arrayList: ArrayList<String>) :
    RecyclerView.Adapter<ConnectionAdapter.ViewHolder>() {

    var list = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_connection_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row count and the bound text both come from the constructor's arrayList, so replacing
     * that list means creating a new adapter.
     */
    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvItems.text = arrayList[position]
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvItems = itemView.findViewById<TextView>(R.id.mTvItems)
    }

    interface OnOptionClickListener {
        fun onOptionClick(position: Int)
    }
}
