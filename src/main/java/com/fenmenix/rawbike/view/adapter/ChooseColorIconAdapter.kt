/*
 * Shows a row of color swatches and marks the chosen one by drawing it larger. pos holds the
 * selected index, and each bind compares it with the row position. A click stores the new index,
 * rebinds every row and then reports the index through onClickColor. The list starts empty and is
 * filled only through updateData.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.requestmodel.IconsColorDataRequest

class ChooseColorIconAdapter(
    var context: Context,
    var pos: Int,
    var onClickColor: onClickColor,
    var selectedSymbol: String,
    var width: Int

    ) :
    RecyclerView.Adapter<ChooseColorIconAdapter.ViewHolder>() {
    var list: ArrayList<IconsColorDataRequest> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgColor: ImageView = itemView.findViewById(R.id.mImgColor)
        val mLlRoot: LinearLayout = itemView.findViewById(R.id.mLlRoot)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_choose_color_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping updatedList. Later
     * changes to the caller's list therefore show only after another updateData call.
     */
    fun updateData(updatedList: ArrayList<IconsColorDataRequest>) {
        list.clear()
        list.addAll(updatedList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.mImgColor.setImageResource(list[position].color)

        // The selected swatch is 30 larger in both dimensions and has no top margin. For example,
        // width 60 gives the selected swatch 90x90, while the others stay 60x60 with a top margin
        // of 10. LayoutParams takes these values as pixels.
        if (pos == position) {
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                width + 30,
                width + 30

            )
            holder.mImgColor.layoutParams = params
        } else {
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                width,
                width
            )
            params.setMargins(0, 10, 0, 0)
            holder.mImgColor.layoutParams = params
        }


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The index is stored before the rebind, so the enlarged swatch has already moved
                // when the callback runs.
                pos = position
                notifyDataSetChanged()
                onClickColor.onClcikColorIcon(position)
            }


        })

    }

}
