/*
 * Renders each DailogsInfoDevices entry as one text row. The title and the sub text are joined
 * into a single string, and CustomTypefaceSpan gives the title a medium typeface and the sub text
 * a light one. The Context passed to the constructor is used only to reach the assets that hold
 * the font files.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.DailogsInfoDevices
import com.fenmenix.rawbike.view.widgets.CustomTypefaceSpan

import java.util.ArrayList

class AdapterInfoDailogs(var context: Context,var list: ArrayList<DailogsInfoDevices>) : RecyclerView.Adapter<AdapterInfoDailogs.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_adapter_info_dailog, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subText = list[position].subText
        val text = list[position].title
        // Both typefaces are read from the app's assets on every bind, so these font files must be
        // present there or createFromAsset throws.
        val font = Typeface.createFromAsset(context.assets, "Roboto-Medium.ttf")
        val fontLight = Typeface.createFromAsset(context.assets, "Roboto-Light.ttf")
        // Title in medium weight followed by the sub text in light weight
        val spanText : CharSequence = text + "" + subText
        val spannable = SpannableStringBuilder(spanText)
        // The span ranges come from the title length. For a 5-character title and a 6-character
        // sub text, the medium span covers 0–5 and the light span covers 5–11, which matches the
        // joined string exactly.
        spannable.setSpan(CustomTypefaceSpan( font),0,text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(CustomTypefaceSpan(fontLight),text.length,text.length+subText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        holder.mTvText.text = spannable
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvText: TextView = itemView.findViewById(R.id.mTvText)
    }

}
