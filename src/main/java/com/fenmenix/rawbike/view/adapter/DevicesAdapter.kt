/*
 * Lists the user's devices as swipeable rows showing the name, last update date and time, and a
 * connectivity icon. Each row's SwipeLayout pulls out a rear panel from the right edge. The shared
 * openSwipeLayout field makes sure only one row stays open at a time. Taps on the row and its
 * menu, location and delete icons are passed to OnDeviceClickListener as the row's bound position.
 */
package com.fenmenix.rawbike.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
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
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods

class DevicesAdapter(
    var context: Context,
    private var listener: OnDeviceClickListener,
    var positionDevices: ArrayList<GetPositionArrayData>
) : RecyclerView.Adapter<DevicesAdapter.ViewHolder>() {
    private var pos = -1
    private var lastSelectedItem = -1
    // Row that was opened last, closed again when another row starts opening
    private var openSwipeLayout: SwipeLayout? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_devices, parent, false)

        // The swipe mode and drag edge are set once when the holder is created, so recycled rows
        // keep them without any setup in onBindViewHolder.
        val layout = view.findViewById<SwipeLayout>(R.id.swipe_item)
        layout.setShowMode(SwipeLayout.ShowMode.PullOut)

        // Dragging from the right edge pulls out bottom_wrapper_2, which sits beside the front
        // content instead of underneath it.
        layout.addDrag(SwipeLayout.DragEdge.Right, layout.findViewById(R.id.bottom_wrapper_2))
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return positionDevices.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvMyDeviceName.text = positionDevices.get(position).name
        // Only a lastupdate of exactly one space counts as "no time" and blanks both fields. Any
        // other value must be non-null, and its formatted form must contain a space, so it can be
        // split into date (token 0) and time (token 1).
        if (positionDevices.get(position).lastupdate.equals(" ")) {
            holder.mTvDate.text = ""
            holder.mTvTime.text = ""
        } else {
            holder.mTvDate.text = CommonMethods()
                .showTimeZoneTimeDevice(positionDevices.get(position).lastupdate!!)
                .split(" ")[0]

            holder.mTvTime.text = CommonMethods()
                .showTimeZoneTimeDevice(positionDevices.get(position).lastupdate!!)
                .split(" ")[1]
        }

        // The checks run in order: a device that is not positioned gets the grey no-wifi icon
        // whatever its status. Next, "offline" gets a red wifi icon, and every remaining case gets
        // a primary-coloured one. SRC_IN tints the same white drawable to each colour.
        if (positionDevices[position].isPostioned == false) {
            holder.mImgOtion.setImageResource(R.drawable.svg_no_wifi)
            holder.mImgOtion.setColorFilter(
                ContextCompat.getColor(context, R.color.color_grey_wifi),
                PorterDuff.Mode.SRC_IN
            )
        } else if (positionDevices.get(position).status.equals("offline")) {
            holder.mImgOtion.setImageResource(R.drawable.svg_wifi_white)
            holder.mImgOtion.setColorFilter(
                ContextCompat.getColor(context, R.color.red_color_ff2d55),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            holder.mImgOtion.setImageResource(R.drawable.svg_wifi_white)
            holder.mImgOtion.setColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
        }
        holder.swipe_item.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
                Log.d("swipe_item", "onHandRelease " + lastSelectedItem.toString())

            }

            // The row that just finished opening is remembered so the next row to open can close
            // it.
            override fun onOpen(layout: SwipeLayout?) {
                openSwipeLayout = layout

                Log.d("swipe_item", "onOpen " + lastSelectedItem.toString())


            }

            // When any row starts opening, the row opened before it is closed first. This keeps at
            // most one rear panel visible.
            override fun onStartOpen(layout: SwipeLayout?) {
                if(openSwipeLayout!=null){
                    openSwipeLayout?.close()
                }

            }

            override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {
                Log.d("swipe_item", "onUpdate " + lastSelectedItem.toString())

            }

            override fun onStartClose(layout: SwipeLayout?) {
                Log.d("swipe_item", "onStartClose " + lastSelectedItem.toString())

            }

            override fun onClose(layout: SwipeLayout?) {
                Log.d("swipe_item", "onClose " + lastSelectedItem.toString())

            }
        })


        // Each callback receives the position captured at this bind. The listener is expected to
        // look up positionDevices itself.
        holder.optionMainRl.setOnClickListener {
            listener.onDeviceClick(position)
        }
        holder.mImgMenu.setOnClickListener {
            listener.onMenu(position)

        }
        holder.mImgLocation.setOnClickListener {
            listener.onLocationClick(position)
        }
        holder.mImgdelete.setOnClickListener {
            listener.onDeleteClick(position)
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionMainRl = itemView.findViewById<RelativeLayout>(R.id.option_main_rl)
        val swipe_item = itemView.findViewById<SwipeLayout>(R.id.swipe_item)
        val mTvMyDeviceName = itemView.findViewById<TextView>(R.id.mTvMyDeviceName)
        val mTvDate = itemView.findViewById<TextView>(R.id.mTvDate)
        val mTvTime = itemView.findViewById<TextView>(R.id.mTvTime)
        val mImgOtion = itemView.findViewById<ImageView>(R.id.iv_option)
        val mImgMenu = itemView.findViewById<ImageView>(R.id.mImgMenu)
        val mImgLocation = itemView.findViewById<ImageView>(R.id.mImgLocation)
        val mImgdelete = itemView.findViewById<ImageView>(R.id.mImgdelete)
    }

    interface OnDeviceClickListener {
        fun onDeviceClick(position: Int)
        fun onMenu(position: Int)
        fun onLocationClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
