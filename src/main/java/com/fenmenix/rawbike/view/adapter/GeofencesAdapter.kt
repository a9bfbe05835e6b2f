/*
 * Lists geofences by name in swipeable rows that reveal a delete icon, forwarding edit, select and
 * delete taps to the OnEditGeofence listener by position. Tapping the edit text or the geofence
 * icon stores the position in pos and rebinds every row, so only that row's icon takes the
 * highlight colour. The adapter remembers the row reported open last, so that when another row
 * starts to open, the earlier one is closed.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences

import java.util.ArrayList

class GeofencesAdapter(
    var context: Context,
    var geofencesList: ArrayList<GetGeofences>,var onEditGeofence: OnEditGeofence) :
    RecyclerView.Adapter<GeofencesAdapter.ViewHolder>() {
    /**
     * Set in onOpen and not reset in onClose, so it can still refer to a row that has since
     * closed.
     */
    private var openSwipeLayout: SwipeLayout?=null
    /**
     * Position of the highlighted geofence; -1 leaves every icon grey. It is public, so callers
     * can set it before a rebind.
     */
    var pos=-1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_adapter_geofences_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return geofencesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvName.setText(geofencesList.get(position).name)

        // The highlight is decided by pos alone, so it shows on whichever row holds that position
        // after each rebind.
        if (pos == position){
            holder.mImgGeofence.setColorFilter(ContextCompat.getColor(context, R.color.color_black_100))
        } else {
            holder.mImgGeofence.setColorFilter(Color.parseColor ("#606060"))
        }

        holder.mTvEdit.setOnClickListener {
            pos = position
            notifyDataSetChanged()
            onEditGeofence.onEditClick(position)
        }
        holder.mImgGeofence.setOnClickListener {
            pos = position
            notifyDataSetChanged()
            onEditGeofence.onFenceClick(position)
        }
        // Unlike the icon tap, this leaves pos and the tint unchanged.
        holder.mTvName.setOnClickListener {
            onEditGeofence.onFenceClick(position)
        }
        // Only reports the position; the adapter neither removes the item from geofencesList nor
        // notifies itself of a change.
        holder.imageDelete.setOnClickListener {
            onEditGeofence.onDeleteGeofence(position)
        }
        // openSwipeLayout is shared by every row's listener and is the only link between rows.
        holder.swipeGeofence.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onClose(layout: SwipeLayout?) {
            }

            // Close the previously opened row before another one opens
            override fun onStartOpen(layout: SwipeLayout?) {
                if (openSwipeLayout!=null){
                    openSwipeLayout?.close()
                }
            }

            override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {
            }

            override fun onStartClose(layout: SwipeLayout?) {
            }

            override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
            }

            override fun onOpen(layout: SwipeLayout?) {
                openSwipeLayout=layout;
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipeGeofence = itemView.findViewById<SwipeLayout>(R.id.swipeGeofence)
        val mTvName = itemView.findViewById<TextView>(R.id.mTvName)
        val mTvEdit = itemView.findViewById<TextView>(R.id.mTvEdit)
        val mImgGeofence = itemView.findViewById<ImageView>(R.id.mImgGeofence)
        val imageDelete = itemView.findViewById<ImageView>(R.id.mImgdelete)
    }

    interface OnEditGeofence {
        fun onEditClick(position: Int)
        fun onFenceClick(position: Int)
        fun onDeleteGeofence(position: Int)
    }
}
