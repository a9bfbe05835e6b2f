package com.fenmenix.rawbike.view.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.ReceiptSubList

/**
 * Lists receipts grouped by month. Each row holds a nested year list, shown or hidden by the row's
 * isSelectedTitle flag.
 */
class MonthAdapterReceipt(
    var context: Activity,
    var arrayList: ArrayList<ReceiptSubList>,
    var onClickReceipt: YearAdapter.OnClickReceipt
) :
    RecyclerView.Adapter<MonthAdapterReceipt.ViewHolder>() {
    var list: ArrayList<String> = ArrayList()
    private var pos: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MonthAdapterReceipt.ViewHolder {
        // in this method we are inflating the layout
        // on below line we are creating a variable for
        // our layout inflater and passing our context to it.
        val layoutInflater = LayoutInflater.from(parent.context)

        // on below line we are inflating our layout
        // file for our recycler view items.
        val listItem = layoutInflater.inflate(R.layout.layout_month_adapter, parent, false)
        return MonthAdapterReceipt.ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvTitle=itemView.findViewById<TextView>(R.id.mTvTitle)
        val mRecyclerYear=itemView.findViewById<RecyclerView>(R.id.mRecyclerYear)
        val mImgArrow=itemView.findViewById<ImageView>(R.id.mImgArrow)
        val mllYears=itemView.findViewById<LinearLayout>(R.id.mllYears)

    }

    override fun onBindViewHolder(
        holder: MonthAdapterReceipt.ViewHolder, @SuppressLint("RecyclerView") position: Int
    ) {
        holder.mTvTitle.text = arrayList[position].title

        // A new layout manager and YearAdapter are made on every bind, so a recycled holder always
        // shows the current row's year list and onClickReceipt.
        holder.mRecyclerYear.layoutManager=LinearLayoutManager(context)
        holder.mRecyclerYear.adapter=YearAdapter(context,arrayList[position].list,onClickReceipt)
        // Visibility is set from isSelectedTitle on every bind, so a recycled holder never keeps
        // another row's expanded state.
        if (arrayList[position].isSelectedTitle) {

                // rotation turns the arrow to a fixed angle, so binding again leaves it where it
                // is: 270 when open, 360 (as drawn) when closed.
                holder.mImgArrow.animate().rotation(270f).setDuration(100).start()
                holder.mllYears.visibility = View.VISIBLE
        } else {

                holder.mImgArrow.animate().rotation(360f).setDuration(100).start()
                holder.mllYears.visibility = View.GONE
        }
        // Expands or collapses the year list of this month
        holder.mImgArrow.setOnClickListener {
            if (arrayList[position].isSelectedTitle) {
                arrayList[position].isSelectedTitle = false
                notifyDataSetChanged()
            } else {
                arrayList[position].isSelectedTitle = true
                notifyDataSetChanged()
            }

        }

    }
}
