/*
 * Shows symbol icons and marks the chosen one by drawing it larger. pos is the selected index,
 * compared with each row position on bind. A click stores the index, rebinds every row and reports
 * the index through onClickSymbol. The list is passed in at construction, and the adapter has no
 * method to replace it.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.requestmodel.IconsSymbolDataRequest

class ChooseSymbolAdapter(
    var context: Context,
    var pos: Int,
    var list: ArrayList<IconsSymbolDataRequest>,
    var width: Int,
    var onClickSymbol: onClickSymbol
) : RecyclerView.Adapter<ChooseSymbolAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgSymbol: ImageView = itemView.findViewById(R.id.mImgSymbol)
    }

    val transition: Transition = AutoTransition()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_choose_symbol_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // symbol is nullable on the model, and a null value throws here.
        holder.mImgSymbol.setImageResource(list[position].symbol!!)
        // The selected icon gets width+30 on each side and no top margin; the others get width
        // with a top margin of 10. For example, width 48 gives 78x78 against 48x48.
        if (pos == position) {
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                width + 30,
                width + 30

            )
            holder.mImgSymbol.layoutParams = params
        } else {
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                width,
                width
            )
            params.setMargins(0, 10, 0, 0)
            holder.mImgSymbol.layoutParams = params
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Storing the index before notifyDataSetChanged lets the rebind draw the new
                // choice large before the callback fires.
                pos = position
                notifyDataSetChanged()
                onClickSymbol.onClickSymBolIcon(position)
            }


        })


    }

}
