/*
 * Lists IMEI strings in the same row layout as the sign-up IMEI picker, always in its text-entry
 * form. Each bind fills the edit field and a 1-based row number. The first row reports its
 * laid-out height through onViewHeght.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R

/**
 * Shows one row per string in imeiList in the IMEI row layout, with the value in the edit field
 * and a numbered label.
 */
class SignUpNewAdpater(
    val context: Context,
    var imeiList: ArrayList<String>,
    val onViewHeght: onViewHeght
) : RecyclerView.Adapter<SignUpNewAdpater.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view:View=LayoutInflater.from(context).inflate(R.layout.layout_adapter_signup_imei,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imeiList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Labels are 1-based, so position 0 shows "1" and position 4 shows "5".
        val string:String=(position+1).toString()

        // These are forced visible on every bind, so each row shows the text-entry form whatever
        // the layout's initial visibility is.
        holder.mEdtText.visibility=View.VISIBLE
        holder.mView.visibility=View.VISIBLE
        holder.mEdtText.setText(imeiList.get(position).toString())
        holder.mTvIMEI.setText(string)


        // As in the IMEI picker, only the first row posts a height read. The callback therefore
        // runs after layout with the row's real height.
        if (position==0)
        {
            holder.mllRoot.post {
                val height = holder.itemView.height
                onViewHeght.onViewHeight(height)
            }
        }


    }

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val mllText=itemView.findViewById<LinearLayout>(R.id.mllText)
        val mEdtText=itemView.findViewById<EditText>(R.id.mEdtText)
        val mTvIMEI=itemView.findViewById<TextView>(R.id.mTvIMEI)
        val mView=itemView.findViewById<View>(R.id.mView)
        val mllRoot=itemView.findViewById<LinearLayout>(R.id.mllRoot)
    }
}
