/*
 * Shows the map's option list, with each toggle row's starting state read from stored boolean
 * preferences rather than from a device object. initViews builds a fresh list, attaches the cross
 * icon and fills the rows before creating the adapter, and the adapter reports taps back through
 * onOptionClick. The dialog closes itself on the cross and on the first two rows. Only the tapped
 * position is forwarded to the caller's listener.
 */
package com.fenmenix.rawbike.view.dialogs

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.MapOptionsModel
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.adapter.MapOptionsAdapter

/**
 * Map options dialog driven by stored preferences. Callers receive only the row position, so the
 * order below is the contract: 0 location, 1 map type, 2 trace, 3 geofence, 4 device name.
 * The defaults give the no-argument constructor that the system uses to make the dialog again
 * after a rotation or a restore: the map tab's rows, with no listener (the switches still save).
 */
class MapOptionsDialog(var onClickItem: onClickDialogItem? = null, var type:String = "All_Devices") : DialogFragment(), View.OnClickListener, MapOptionsAdapter.OnOptionClickListener {

    companion object {
        const val TAG = "MapOptionsDialog"
    }

    private var mView: View? = null
    /**
     * Holds the rows in the order the positions rely on; only setDataToRV fills it, and it is null
     * before initViews.
     */
    private var optionsList:ArrayList<MapOptionsModel>? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.layout_map_options_dialog, container, false)
        dialog?.setCancelable(false)
        return mView
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // The window takes 85 percent of the display width, truncated toward zero, so 1440 px
            // gives 1224 px, and its height wraps the content.
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val size = Point()
            val display = window?.windowManager?.defaultDisplay
            display!!.let {
                it.getSize(size)
                val width = size.x
                window?.setLayout((width * .85).toInt(), WRAP_CONTENT)
            }

        }

    }

    /**
     * Unlike dismiss, this only hides the window; the fragment and its rows stay in place until
     * the dialog is dismissed.
     */
    fun hide(){
        dialog?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Runs for each new view, so the preferences are read again and the rows show the values
     * stored at that moment; the new list keeps the rows from being duplicated.
     */
    private fun initViews() {
        optionsList = ArrayList()
        setupListeners()
        setupRecycler()
    }

    private fun setupListeners() {
        view!!.findViewById<ImageView>(R.id.iv_cross).setOnClickListener(this)
    }

    private fun setupRecycler() {
        // The rows must be in the list before the adapter is made from it.
        setDataToRV()
        view!!.findViewById<RecyclerView>(R.id.rv_options).adapter = MapOptionsAdapter(optionsList!!,this)
    }

    private fun setDataToRV() {
        optionsList?.add(
            MapOptionsModel(
                R.drawable.ic_map,
                getString(R.string.show_my_location),
                0,
                false

            )
        )
        optionsList?.add(
            MapOptionsModel(
                R.drawable.ic_img,
                getString(R.string.change_map_type),
                0,
                false
            )
        )

        // Each toggle row pairs the selected icon with true, or the deselected icon with false,
        // depending on the flag stored under its key.
        if (SharedPrefs.getBoolean("TRACE_UNIT")) {
            optionsList?.add(
                MapOptionsModel(
                    R.drawable.ic_trace,
                    getString(R.string.trace_unit),
                    R.drawable.selected,
                    true

                )
            )
        } else {
            optionsList?.add(
                MapOptionsModel(
                    R.drawable.ic_trace,
                    getString(R.string.trace_unit),
                    R.drawable.deselected,
                    false

                )
            )
        }

        if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
            optionsList?.add(
                MapOptionsModel(
                    R.drawable.ic_geofence,
                    getString(R.string.show_geofence),
                    R.drawable.selected,
                    true

                )
            )
        } else {
            optionsList?.add(
                MapOptionsModel(
                    R.drawable.ic_geofence,
                    getString(R.string.show_geofence),
                    R.drawable.deselected,
                    false

                )
            )
        }
        // This is an exact, case-sensitive match: only "All_Devices" adds row 4. Any other type
        // ends the list at position 3, so position 4 is never reported.
        if(type == "All_Devices") {
            if (SharedPrefs.getBoolean("SHOW_DEVICE_NAME")) {
                optionsList?.add(
                    MapOptionsModel(
                        R.drawable.ic_show_device_name,
                        getString(R.string.device_show_device_name),
                        R.drawable.selected,
                        true

                    )
                )
            } else {
                optionsList?.add(
                    MapOptionsModel(
                        R.drawable.ic_show_device_name,
                        getString(R.string.device_show_device_name),
                        R.drawable.deselected,
                        false

                    )
                )
            }
        }

    }

    override fun onClick(v: View?) {
        dialog?.dismiss()
    }

    /**
     * The listener receives only the position, so it must tell the rows apart by index. With no
     * listener, rows 0 and 1 still close the dialog.
     */
    override fun onOptionClick(pos: Int) {
        // The location and map type options close the dialog
        if(pos<2)
            dialog?.dismiss()

        onClickItem?.onClickItem(pos)
    }
}
