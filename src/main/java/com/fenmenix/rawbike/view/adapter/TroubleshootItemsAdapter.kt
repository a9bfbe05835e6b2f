/*
 * Shows troubleshooting items, each with text and an icon. Inside every row it nests a
 * RecyclerView of three fixed string resources through ConnectionAdapter. The strings live in one
 * shared list field that each bind clears and refills, so every nested adapter is handed the same
 * list instance. Tapping the first row reveals its connection section.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.TroubleShootModel

class TroubleshootItemsAdapter(
    private var context:Context,
    private var arrayList:ArrayList<TroubleShootModel>
) : RecyclerView.Adapter<TroubleshootItemsAdapter.ViewHolder>() {

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val mTvItems=itemView.findViewById<TextView>(R.id.mTvItems)
        val mImgArrow=itemView.findViewById<ImageView>(R.id.mImgArrow)
        val mImgItems=itemView.findViewById<ImageView>(R.id.mImgItems)
        val mRecyclerConnection:RecyclerView=itemView.findViewById(R.id.mRecyclerConnection)
        val mllConnection:LinearLayout=itemView.findViewById(R.id.mllConnection)
    }

    /**
     * Shared by all rows. It is rebuilt on each bind and passed to every ConnectionAdapter
     * created.
     */
    var list=ArrayList<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).
        inflate(R.layout.row_item_troubleshoot_items,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvItems.setText(arrayList.get(position).itemText)
        // img must be non-null, or the !! throws.
        holder.mImgItems.setImageResource(arrayList.get(position).img!!)


        list.clear()
        list.add(context.getString(R.string.check_subscription))
        list.add(context.getString(R.string.credit_card_settings))
        list.add(context.getString(R.string.price_plan_active))

        // A new layout manager and adapter are set on each bind, replacing whatever the recycled
        // holder had before.
        holder.mRecyclerConnection.layoutManager=LinearLayoutManager(context)
        val adapter=ConnectionAdapter(context,list)
        holder.mRecyclerConnection.adapter=adapter



        holder.itemView.setOnClickListener {

            // Only the row bound at position 0 reacts to taps, by making mllConnection visible.
            // Clicks on other rows do nothing here.
            if (position==0) {
                holder.mllConnection.visibility=View.VISIBLE
            }
        }

    }

    interface OnOptionClickListener {
        fun onOptionClick(position: Int)
    }
}
