/*
 * Builds sign-up rows that each offer two input choices, a scanner area and a text area. Picking
 * one widens it and hides the other. Every bind resets a row to show both choices, using the
 * layout params saved when the holder was created. The first row also reports its laid-out height
 * to the onViewHeght callback.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R

class SignUpIMEIAdpater(
    val context:Context,
    var itemSize: ArrayList<Int>,
    val onViewHeght: onViewHeght
) : RecyclerView.Adapter<SignUpIMEIAdpater.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view:View=LayoutInflater.from(context).inflate(R.layout.layout_adapter_signup_imei,parent,false)
        return ViewHolder(view)
    }

    /**
     * Returns one row more than itemSize holds, so an empty list still yields one row, and 2
     * entries yield 3 rows.
     */
    override fun getItemCount(): Int {
        return itemSize.size+1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A reused row may still show the choice picked in another row, so each bind offers both
        // choices again.
        holder.mllScanner.layoutParams = holder.scannerParams
        holder.mllText.layoutParams = holder.textParams
        holder.mllScanner.visibility = View.VISIBLE
        holder.mllText.visibility = View.VISIBLE
        holder.mImgText.visibility = View.VISIBLE
        holder.mEdtText.visibility = View.GONE
        holder.mView.visibility = View.GONE

        // Choosing the scanner makes it fill the row with zero margins and hides the text choice.
        // The saved scannerParams restore the original size on the next bind.
        holder.mllScanner.setOnClickListener {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT

            )
            params.setMargins(0,0,0,0)
            holder.mllScanner.layoutParams = params
            holder.mllText.visibility = View.GONE
        }

        // Choosing text makes the text area fill the row and hides the scanner and the text icon.
        // It then shows the edit field together with mView.
        holder.mllText.setOnClickListener {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT

            )
            params.setMargins(0,0,0,0)
            holder.mllText.layoutParams = params
            holder.mllScanner.visibility = View.GONE
            holder.mImgText.visibility = View.GONE
            holder.mEdtText.visibility = View.VISIBLE
            holder.mView.visibility = View.VISIBLE
        }

        // Only row 0 reports its height. post defers the read until the queued runnable runs after
        // the current layout pass, so itemView.height holds the measured row rather than an
        // unmeasured 0.
        if (position==0)
        {
            holder.mllRoot.post {
                val height = holder.itemView.height
                onViewHeght.onViewHeight(height)
            }
        }


    }

    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val mllScanner=itemView.findViewById<LinearLayout>(R.id.mllScanner)
        val mllText=itemView.findViewById<LinearLayout>(R.id.mllText)
        val mEdtText=itemView.findViewById<EditText>(R.id.mEdtText)
        val mImgText=itemView.findViewById<ImageView>(R.id.mImgText)
        val mView=itemView.findViewById<View>(R.id.mView)
        val mllRoot=itemView.findViewById<LinearLayout>(R.id.mllRoot)
        // The layout's own sizes of both choices; a pick replaces them with new params.
        val scannerParams=mllScanner.layoutParams
        val textParams=mllText.layoutParams
    }
}
