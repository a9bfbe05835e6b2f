/*
 * Turns each map into one spreadsheet-like row of fixed-width, boxed TextView cells, built in code
 * inside the root LinearLayout of template1_item. A cell's text is the map value for keys 0, 1, 2…
 * in order, so a map is expected to hold consecutive integer keys starting at zero.
 */
package com.fenmenix.rawbike.view.adapter

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenmenix.rawbike.R

class ExcelAdapter(var mcontext: Activity, list: ArrayList<Map<Int, Any>>) : BaseQuickAdapter<Map<Int, Any>, BaseViewHolder>(
    R.layout.template1_item, list) {
    override fun convert(helper: BaseViewHolder, item: Map<Int, Any>) {
        val root = helper.itemView.findViewById<LinearLayout>(R.id.root)
        // Recycled holders still hold the cells of their previous row, so these are cleared before
        // the cells are rebuilt.
        root.removeAllViews()
        // One params object, 300 px wide and as tall as the row, is shared by every cell in the
        // row.
        val params = LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT)
        var i = 0
        val size = item.size
        // Keys are read as 0 to size-1. A map with keys {0, 2} gets cells for 0 and 1, and the
        // missing key 1 shows the text "null".
        while (i < size) {
            val view = TextView(mcontext)
            val value = item[i].toString() + ""
            view.text = value
            view.textSize = 13f
            view.setTextColor(Color.BLACK)
            Log.d("excelitem", value)
            view.layoutParams = params
            view.background =
                context.resources.getDrawable(R.drawable.drawable_square_excel)
            root.addView(view)
            i++
        }
    }
}
