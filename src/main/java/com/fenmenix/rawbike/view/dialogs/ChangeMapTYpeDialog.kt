/*
 * Builds and shows a non-cancellable dialog listing four map types in a RecyclerView, with each
 * row click passed to the caller's OnMapTypeItemClick. The option list is rebuilt on every
 * showDialog call, and the regular entry's third value is taken from the saved MAP_TYPE_REGULAR
 * preference. The dialog and RecyclerView live in object-level fields, so one instance is shared
 * app-wide and each call replaces the previous dialog reference.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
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
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter.OnMapTypeItemClick

object ChangeMapTYpeDialog {

    /**
     * Holds only the most recently shown dialog, so hideDialog dismisses that one and not any
     * earlier instance.
     */
    var dialog: Dialog? = null
    /**
     * Reassigned to a fresh list in setDataToRV, so a repeated showDialog never doubles the
     * entries.
     */
    private var optionsList = ArrayList<MapTypeModal>()
    var mRecyclerMaptype: RecyclerView? = null


    fun showDialog(
        activity: Activity,
        onMapTypeItemClick: OnMapTypeItemClick
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.layout_map_type_dialog)
        // Back presses and outside taps do not close the dialog; only the close image or the
        // caller's handling of an item click can end it.
        dialog?.setCancelable(false)
        val mImgViewClose: ImageView? = dialog?.findViewById(R.id.mImgBack)
        // Must run before the adapter is built below, because the adapter receives whatever list
        // optionsList holds at that moment.
        setDataToRV(activity)
        mRecyclerMaptype = dialog?.findViewById(R.id.mREcyclerMaptype)
        mRecyclerMaptype?.layoutManager = LinearLayoutManager(activity)
        mRecyclerMaptype?.adapter = ChangeMapTypeAdapter(
            optionsList,
            onMapTypeItemClick
        )

        mImgViewClose?.setOnClickListener {
            hideDialog()
        }

        // The window's `!!` throws if the dialog has no window; the transparent background leaves
        // only the layout's own drawing visible.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.show()
    }

    private fun setClick(
        tv: TextView,
        type: Int,
        onMapTypeItemClick: OnMapTypeItemClick,
        mllRegularSubTypes: LinearLayout
    ) {
        tv.setOnClickListener {
            mllRegularSubTypes.visibility = View.GONE
            // Stores the tapped row's type under MAP_TYPE before closing the dialog.
            SharedPrefs.save("MAP_TYPE", type)
            dialog?.dismiss()
        }
    }

    private fun setDataToRV(activity: Activity) {
        optionsList = ArrayList()
        // The regular entry carries the traffic state: 1 when MAP_TYPE_REGULAR is 1, otherwise 2
        if (SharedPrefs.getIntMap("MAP_TYPE_REGULAR") == 1) {
            optionsList.add(
                MapTypeModal(
                    activity.getString(R.string.regular),
                    1,
                    1
                )
            )
        } else {
            optionsList.add(
                MapTypeModal(
                    activity.getString(R.string.regular),
                    1,
                    2
                )
            )
        }
        // Hybrid, satellite and terrain get type values 2, 3 and 4, always with a third value of
        // 0.
        optionsList.add(MapTypeModal(activity.getString(R.string.hybrid), 2, 0))
        optionsList.add(MapTypeModal(activity.getString(R.string.satellite), 3, 0))
        optionsList.add(MapTypeModal(activity.getString(R.string.terrain), 4, 0))
        mRecyclerMaptype?.adapter?.notifyDataSetChanged()
    }


    fun hideDialog() {
        dialog?.dismiss()
    }

}
