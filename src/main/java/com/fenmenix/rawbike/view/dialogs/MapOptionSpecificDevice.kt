/*
 * Builds a list of map options for a single device and shows it in a window most of the screen
 * wide. After the view is created, initViews makes a fresh list, wires the cross icon and fills
 * the rows before handing them to the adapter. The adapter reports taps back through
 * onOptionClick. The trace and geofence rows take their on/off state from the device data. Taps go
 * on to the caller's listener with the position, the adapter's type string and the status flag.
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
import com.fenmenix.rawbike.view.adapter.MapOtpionAdapterDevice
import com.fenmenix.rawbike.view.database.DeviceUnitData

/**
 * Options dialog for one device. The row order is fixed, and the position passed to onClickItem
 * identifies the option, so inserting a row shifts every later position.
 * The defaults give the no-argument constructor that the system uses to make the dialog again
 * after a rotation or a restore: with no listener and no data, it shows the "alarm" rows.
 */
class MapOptionSpecificDevice(
    var onClickItem: OnClickMapOptionDevice? = null,
    val data: DeviceUnitData? = null,
    var type: String = "alarm"
) : DialogFragment(), View.OnClickListener, MapOtpionAdapterDevice.OnDeviceOptionClickLister {

    companion object {
        const val TAG = "MapOptionsDialog"
    }

    private var mView: View? = null
    /**
     * Backing list given to the adapter by reference; it is null until initViews runs, which
     * setupRecycler relies on when it asserts it.
     */
    private var optionsList: ArrayList<MapOptionsModel>? = null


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
            // A transparent window background lets the layout's own shape show. The width is then
            // set to 85 percent of the display, so a 1080 px wide screen gives 918 px, and the
            // height follows the content.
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
     * Only hides the window without dismissing, so the fragment stays attached and the dialog can
     * be shown again with its rows intact.
     */
    fun hide() {
        dialog?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * A new list on each call stops a recreated view from adding a second copy of the rows to the
     * old ones.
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
        // The list must be filled before the adapter is built here, because the adapter receives
        // it once and is not told of later changes.
        setDataToRV()
        view!!.findViewById<RecyclerView>(R.id.rv_options).adapter =
            MapOtpionAdapterDevice(optionsList!!, this)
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
        // With the default "alarm" type, only positions 0 and 1 exist. Any other type adds trace
        // at 2 and geofence at 3, and it needs data to be non-null.
        if (type != "alarm") {
            // The third and fourth fields go together: the selected icon with true, or the
            // deselected icon with false, so each row starts in the device's current state.
            if (data!!.isTraceUnit) {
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
            if (data.isGeoFence) {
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
        }
    }

    override fun onClick(v: View?) {
        dialog?.dismiss()
    }

    /**
     * The type parameter shadows the class field, so the value forwarded is the one the adapter
     * passes, not this dialog's type.
     */
    override fun onOptionClick(pos: Int, type: String?, isStatus: Boolean) {
        // The location and map type options close the dialog
        if (pos < 2)
            dialog?.dismiss()

        onClickItem?.onClickItems(pos, type!!, isStatus)
    }
}
