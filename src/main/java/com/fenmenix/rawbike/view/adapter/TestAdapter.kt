/*
 * Shows list.size swipeable rows and binds no per-row data. Swipe behaviour is configured once per
 * inflated row in onCreateViewHolder, so recycled holders keep it and onBindViewHolder has nothing
 * to do.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.fenmenix.rawbike.R

class TestAdapter(var context:Context,var list:ArrayList<String>) : RecyclerView.Adapter<TestAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_test_adapter, parent, false)
        val item_surface =itemView.findViewById<SwipeLayout>(R.id.swipe_item)
        // PullOut mode slides the hidden panel in beside the surface, and dragging from the right
        // edge reveals bottom_wrapper_2.
        item_surface.setShowMode(SwipeLayout.ShowMode.PullOut);
        item_surface.addDrag(SwipeLayout.DragEdge.Right,item_surface.findViewById(R.id.bottom_wrapper_2))
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
