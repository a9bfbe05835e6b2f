/*
 * Shows alarm events in swipeable rows. Each row has a readable event name, the device name, the
 * date and a converted time. In selection mode the bell icon acts as a checkbox: a tap stores the
 * row in pos and requests a rebind, and onBindViewHolder then flips that item's isSelected flag
 * and draws the matching icon. Row and arrow taps go to onClickEventItem, while bell and delete
 * taps go to the device listener. The adapter also remembers the last opened swipe row, so opening
 * another row closes it.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.utils.CommonMethods

import java.util.ArrayList

class AlarmsAdapter(
    var context: Context,
    var list: ArrayList<AlarmResponseModel>,
    var onClickEventItem: OnClickEventItem,
    var isSelection: Boolean,
    private  var listener: DevicesAdapter.OnDeviceClickListener
) : RecyclerView.Adapter<AlarmsAdapter.ViewHolder>() {
    /**
     * Records the last row whose swipe finished opening. It is not cleared when that row closes.
     */
    private var openSwipeLayout: SwipeLayout? = null
    /**
     * Position of a tapped bell whose row has not been bound since. -1 means none.
     */
    private var pos: Int = -1
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipe_item1: SwipeLayout = itemView.findViewById(R.id.swipe_item1)
        val mTvEventName: TextView = itemView.findViewById(R.id.mTvEventName)
        val mTvDeviceName: TextView = itemView.findViewById(R.id.mTvDeviceName)
        val mTvDate: TextView = itemView.findViewById(R.id.mTvDate)
        val mTvTime: TextView = itemView.findViewById(R.id.mTvTime)
        val mImgBell: ImageView = itemView.findViewById(R.id.mImgBell)
        val imageDelete: ImageView = itemView.findViewById(R.id.mImgdelete)
        val mRlArrow: RelativeLayout = itemView.findViewById(R.id.mRlArrow)
        val testy: RelativeLayout = itemView.findViewById(R.id.testy)
    }

    interface OnClickEventItem {
        fun onClickItem(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_alarms, parent, false)
        // Registers bottom_wrap as the view uncovered by a drag from the right edge. This runs
        // once for each created view, not on every bind.
        var sl: SwipeLayout = view.findViewById(R.id.swipe_item1)
        sl.addDrag(
            SwipeLayout.DragEdge.Right,
            sl.findViewById<View>(R.id.bottom_wrap)
        )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * SRC_IN tints only the drawable's visible pixels with the red colour. The padding is 15
     * pixels on each side.
     */
    fun setImageCheck(holder: ViewHolder, drawable: Int) {
        holder.mImgBell.setImageResource(drawable)
        holder.mImgBell.setColorFilter(
            ContextCompat.getColor(context, R.color.red_color_ff2d55),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        holder.mImgBell.setPadding(15, 15, 15, 15)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Outside selection mode, isSelected is neither read nor changed.
        if (!isSelection) {
            holder.mImgBell.setImageResource(R.drawable.ic_notification)
        } else {
            // Toggle the selection of the row that was last tapped
            if (pos == position) {
                if (list[position].isSelected) {
                    list[position].isSelected = false
                } else {
                    list[position].isSelected = true
                }
                // The tap is taken once; later binds of this row only show its state.
                pos = -1
            } else {
                setImageCheck(holder, R.drawable.ic_svg_uncheck_blue)
            }
            // The icon follows the flag after any flip. For example, a tapped row that was
            // unselected is rebound with isSelected true and shows the white circle.
            if (!list[position].isSelected) {
                setImageCheck(holder, R.drawable.ic_svg_uncheck_blue)
            } else {
                setImageCheck(holder, R.drawable.svg_circle_white)
            }
        }

        // The raw event type is shown first and is replaced only when it exactly matches a known
        // code. For example, "vibration" becomes R.string.alarmVibration and "tampering" becomes
        // R.string.alarmRemoved. The match is case-sensitive, so any other value stays as
        // received.
        holder.mTvEventName.text = list[position].eventtype
        if (list[position].eventtype.equals("powerCut")) {
            holder.mTvEventName.setText(R.string.alarmPowerCut)
        }

        if (list[position].eventtype.equals("lowBattery")) {
            holder.mTvEventName.setText(R.string.alarmLowBattery)
        }

        if (list[position].eventtype.equals("vibration")) {
            holder.mTvEventName.setText(R.string.alarmVibration)
        }

        if (list[position].eventtype.equals("deviceOverspeed")) {
            holder.mTvEventName.setText(R.string.deviceOverspeed)
        }

        if (list[position].eventtype.equals("ignitionOff")) {
            holder.mTvEventName.setText(R.string.ignitionOff)
        }
        if (list[position].eventtype.equals("ignitionOn")) {
            holder.mTvEventName.setText(R.string.ignitionOn)
        }
        if (list[position].eventtype.equals("geofenceExit")) {
            holder.mTvEventName.setText(R.string.geofenceExit)
        }
        if (list[position].eventtype.equals("geofenceEnter")) {
            holder.mTvEventName.setText(R.string.geofenceEnter)
        }

        if (list[position].eventtype.equals("deviceOffline")) {
            holder.mTvEventName.setText(R.string.deviceOffline)
        }

        if (list[position].eventtype.equals("deviceOnline")) {
            holder.mTvEventName.setText(R.string.deviceOnline)
        }

        if (list[position].eventtype.equals("tampering")) {
            holder.mTvEventName.setText(R.string.alarmRemoved)
        }

        holder.mTvDeviceName.text = list[position].devicename
        holder.mTvDate.text = list[position].date
        // The date is shown raw. The time line comes from passing the date and time, joined by one
        // space, to showTimeZoneTime.
        holder.mTvTime.text =
            CommonMethods().showTimeZoneTime(list[position].date + " " + list[position].time)

        // Every handler uses the position captured when this row was bound. The bell tap only
        // marks pos and asks for a rebind, and the isSelected flip itself happens in
        // onBindViewHolder.
        holder.mImgBell.setOnClickListener {
            if (isSelection) {
                pos = position
                notifyItemChanged(position)
                listener.onDeviceClick(position)
            }

        }
        holder.imageDelete.setOnClickListener {
            listener.onDeleteClick(position)

        }
        holder.testy.setOnClickListener {
            onClickEventItem.onClickItem(position)
        }
        holder.mRlArrow.setOnClickListener {
            onClickEventItem.onClickItem(position)
        }
        // When a row starts to open, the row recorded last is closed. When a row finishes opening,
        // it becomes the recorded one.
        holder.swipe_item1.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {}
            override fun onStartClose(layout: SwipeLayout?) {}
            override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {}
            override fun onClose(layout: SwipeLayout?) {}
            override fun onStartOpen(layout: SwipeLayout?) {
                // Close the previously opened row before another one opens
                if (openSwipeLayout != null) {
                    openSwipeLayout?.close()
                }
            }

            override fun onOpen(layout: SwipeLayout?) {
                openSwipeLayout = layout


            }
        })

    }

}
