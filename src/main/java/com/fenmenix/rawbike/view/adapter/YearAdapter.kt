/*
 * Shows one row per receipt with its year, a card-payment label and a selection icon, and turns
 * taps on the icon into toggles. Selection lives in each ReceiptData's isSelected flag inside the
 * list passed in, so the caller sees the changes. After each toggle every row is rebound and the
 * OnClickReceipt callback gets the row position and receipt link.
 */
package com.fenmenix.rawbike.view.adapter

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.ReceiptData

/**
 * context resolves the tint colour in setImageCheck; arrayList is read and changed in place.
 */
class YearAdapter(var context: Activity, var arrayList:ArrayList<ReceiptData>,var onClickReceipt: OnClickReceipt) : RecyclerView.Adapter<YearAdapter.ViewHolder>() {
    private var pos=-1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        val view= LayoutInflater.from(parent.context).inflate(R.layout.layout_year_adapter,parent,false)
return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvYear.text=arrayList.get(position).year
        // This is a substring match, so any type text containing "Card Payment" gets the label;
        // the else branch clears text left over from a recycled row.
        if(arrayList.get(position).type.contains("Card Payment"))
        {
            holder.mTvType.setText(R.string.card_payment)
        } else {
            holder.mTvType.text = ""
        }
        // Both branches set the icon, so a recycled holder never keeps the previous row's state.
        if(arrayList[position].isSelected)
        {
            setImageCheck(holder, R.drawable.svg_circle_white)
        } else {
            setImageCheck(holder, R.drawable.ic_svg_uncheck_blue)
        }
holder.mTvSelect.setOnClickListener(object : View.OnClickListener{
    override fun onClick(view: View?) {
        // Toggle the selection of this receipt and report it
        if(arrayList.get(position).isSelected)
        {
            arrayList.get(position).isSelected = false
        } else {
            arrayList.get(position).isSelected = true
        }
        // Rebinds every visible row so the icon shows the new flag; selection is not exclusive,
        // and other rows keep theirs.
        notifyDataSetChanged()
        // Called after the flag flips, so the receiver sees the updated isSelected.
        onClickReceipt.onClickReceiptsYear(position, arrayList.get(position).receiptlink)

    }

})
    }
    /**
     * Views are found once per holder, so binding does no lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvYear: TextView = itemView.findViewById(R.id.mTvYear)
        val mTvType:TextView=itemView.findViewById(R.id.mTvType)
        val mTvSelect:ImageView=itemView.findViewById(R.id.mTvSelect)
    }

    interface OnClickReceipt{
        fun onClickReceiptsYear(position: Int, link:String)
    }

    /**
     * SRC_IN keeps the drawable's shape from its alpha but paints it entirely in colorPrimary, so
     * both icons share one colour.
     */
    fun setImageCheck(holder: ViewHolder, drawable: Int) {
        holder.mTvSelect.setImageResource(drawable)
        holder.mTvSelect.setColorFilter(ContextCompat.getColor(context,R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
    }
}
