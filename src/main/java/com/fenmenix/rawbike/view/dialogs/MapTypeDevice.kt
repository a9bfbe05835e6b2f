/*
 * Shows a non-cancellable dialog that lists four map types (regular, hybrid, satellite, terrain)
 * in a vertical RecyclerView bound to MapTypeDeviceAdapter. The dialog, the list and the
 * RecyclerView live in fields of this singleton, so each showDialog call replaces all three. The
 * caller's click callback and both selection values go straight to the adapter. Inside this
 * dialog, only the back image closes it. Outside code can also close it through hideDialog.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.MapTypeModal
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.adapter.MapTypeDeviceAdapter

object MapTypeDevice {

    /**
     * Holds the most recently created dialog. A new showDialog overwrites it without dismissing
     * the earlier one.
     */
    var dialog: Dialog? = null
    private var optionsList: ArrayList<MapTypeModal>? = null
    var mRecyclerMaptype: RecyclerView? = null

    fun showDialog(
        activity: Activity,
        onMapTypeItemClick: ChangeMapTypeAdapter.OnMapTypeItemClick,
        alreadySelectedMap: Int,
        alreadySelecSubType: Int
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.layout_map_type_dialog)
        // With cancel disabled, the back key and outside touches leave the dialog open.
        dialog?.setCancelable(false)

        val mImgBack = dialog?.findViewById<ImageView>(R.id.mImgBack)
        // Rebuilds optionsList before the adapter below reads it with !!; moving this below the
        // adapter would hand the adapter the previous call's list.
        setDataToRV(activity, alreadySelecSubType)
        mRecyclerMaptype = dialog?.findViewById(R.id.mREcyclerMaptype)
        mRecyclerMaptype?.layoutManager = LinearLayoutManager(activity)
        // The !! holds because setDataToRV has just assigned a new list.
        mRecyclerMaptype?.adapter = MapTypeDeviceAdapter(optionsList!!, onMapTypeItemClick, alreadySelectedMap, alreadySelecSubType)

        mImgBack?.setOnClickListener {
            hideDialog()
        }
        // The transparent window background lets the layout's own background show. The dialog
        // fills the width and wraps its content in height.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }

    private fun setClick(tv: TextView, type: Int, onMapTypeItemClick: ChangeMapTypeAdapter.OnMapTypeItemClick, mllRegularSubTypes: LinearLayout) {
        tv.setOnClickListener {
            mllRegularSubTypes.visibility = View.GONE
            SharedPrefs.save("MAP_TYPE", type)
            dialog?.dismiss()
        }
    }

    /**
     * Always builds exactly four entries. Only the Regular entry's third argument varies:
     * alreadySelecSubType 1 gives MapTypeModal(regular, 1, 1), and any other value, such as 0 or
     * 2, gives (regular, 1, 0).
     */
    private fun setDataToRV(activity: Activity, alreadySelecSubType: Int) {
        optionsList = ArrayList<MapTypeModal>()
        if (alreadySelecSubType == 1)
            optionsList?.add(MapTypeModal(activity.getString(R.string.regular), 1, 1))
        else
            optionsList?.add(MapTypeModal(activity.getString(R.string.regular), 1, 0))

        optionsList?.add(MapTypeModal(activity.getString(R.string.hybrid), 2, 0))
        optionsList?.add(MapTypeModal(activity.getString(R.string.satellite), 3, 0))
        optionsList?.add(MapTypeModal(activity.getString(R.string.terrain), 4, 0))
        // From showDialog this runs before mRecyclerMaptype is reassigned. It therefore reaches
        // the previous dialog's RecyclerView, or nothing on the first call.
        mRecyclerMaptype?.adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing if showDialog has never run.
     */
    fun hideDialog() {
        dialog?.dismiss()
    }
}
