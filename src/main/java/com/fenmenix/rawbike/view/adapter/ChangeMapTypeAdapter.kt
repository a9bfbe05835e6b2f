/*
 * Lists map-type options and keeps the chosen type in shared preferences under "MAP_TYPE", with a
 * second key, "MAP_TYPE_REGULAR", holding a light or dark choice for the normal map. Each bind
 * reads both keys. It shows the check image only on the row whose typeCount matches the saved
 * type, and it sets the light/dark label when that type is normal. A row click writes the new
 * type, reports it through OnMapTypeItemClick and rebinds every row with notifyDataSetChanged, so
 * the check mark moves. Tapping the light/dark label flips the second key for that row without a
 * full rebind.
 */
package com.fenmenix.rawbike.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.MapTypeModal
import com.fenmenix.rawbike.utils.SharedPrefs

class ChangeMapTypeAdapter(
    private var optionsList: ArrayList<MapTypeModal>,
    private var listener: OnMapTypeItemClick,
) : RecyclerView.Adapter<ChangeMapTypeAdapter.ViewHolder>() {


    /**
     * Every call this class makes passes GoogleMap.MAP_TYPE_NORMAL for both type and subtype, so
     * only position and the saved "MAP_TYPE" tell the chosen rows apart.
     */
    interface OnMapTypeItemClick {
        fun onTypeClick(position: Int, type: Int, subtype: Int)
    }


    /**
     * mllRegular wraps the light/dark label; only row clicks show or hide it, binding never does.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mllRoot: LinearLayout = itemView.findViewById(R.id.mllRoot)
        val mTvMapType: TextView = itemView.findViewById(R.id.mTvMapType)
        val mImgType: ImageView = itemView.findViewById(R.id.mImgType)
        val mllRegular: LinearLayout = itemView.findViewById(R.id.mllRegular)
        val mTvMapRegular: TextView = itemView.findViewById(R.id.mTvMapRegular)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layyout_change_map_type_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.mTvMapType.text = optionsList[position].type

        // The saved type is compared with typeCount, not with position. For example, a saved
        // GoogleMap.MAP_TYPE_NORMAL (1) checks the row whose typeCount is 1. The label text is set
        // only when the saved type is normal; other types leave it as it was.
        if (SharedPrefs.getInt("MAP_TYPE") == optionsList[position].typeCount) {
            if (SharedPrefs.getInt("MAP_TYPE") == GoogleMap.MAP_TYPE_NORMAL) {
                // A stored 1 means dark mode; any other value shows light mode.
                if (SharedPrefs.getInt("MAP_TYPE_REGULAR") == 1) {
                    holder.mTvMapRegular.setText(R.string.dark_mode)
                } else {
                    holder.mTvMapRegular.setText(R.string.light_mode)
                }
            }
            holder.mImgType.visibility = View.VISIBLE

        } else {
            holder.mImgType.visibility = View.GONE

        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Row 0 is handled as the normal map whatever its typeCount: it reveals the
                // light/dark label and saves MAP_TYPE_NORMAL. The label follows this row's subtype
                // field here, not the "MAP_TYPE_REGULAR" key that a bind reads.
                if (position == 0) {
                    holder.mllRegular.visibility = (View.VISIBLE)
                    if (optionsList[position].subtype == 1) {
                        holder.mTvMapRegular.setText(R.string.dark_mode)
                    } else {
                        holder.mTvMapRegular.setText(R.string.light_mode)

                    }

                    SharedPrefs.save("MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL)
                    listener.onTypeClick(
                        position,
                        GoogleMap.MAP_TYPE_NORMAL,
                        GoogleMap.MAP_TYPE_NORMAL
                    )

                } else {
                    // Other rows hide the label and save their own typeCount; for example, a row
                    // with typeCount 2 stores 2.
                    holder.mllRegular.visibility = (View.GONE)
                    SharedPrefs.save(
                        "MAP_TYPE",
                        optionsList[position].typeCount
                    )
                    listener.onTypeClick(
                        position,
                        GoogleMap.MAP_TYPE_NORMAL,
                        GoogleMap.MAP_TYPE_NORMAL
                    )

                }
                // Rebinds all rows so the check image moves to whichever row now matches
                // "MAP_TYPE".
                notifyDataSetChanged()
            }
        })
        holder.mTvMapRegular.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles "MAP_TYPE_REGULAR" between 1 and 2 and keeps "MAP_TYPE" at normal. A
                // stored value other than 1 or 2 matches neither branch, so the tap does nothing.
                // The label then shows what a bind shows for the saved value.
                if (SharedPrefs.getInt("MAP_TYPE_REGULAR") == 1) {
                    SharedPrefs.save("MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL)
                    SharedPrefs.save("MAP_TYPE_REGULAR", 2)
                    holder.mTvMapRegular.setText(R.string.light_mode)
                    listener.onTypeClick(
                        position,
                        GoogleMap.MAP_TYPE_NORMAL,
                        GoogleMap.MAP_TYPE_NORMAL
                    )
                } else if (SharedPrefs.getInt("MAP_TYPE_REGULAR") == 2) {
                    holder.mTvMapRegular.setText(R.string.dark_mode)
                    SharedPrefs.save("MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL)
                    SharedPrefs.save("MAP_TYPE_REGULAR", 1)
                    listener.onTypeClick(
                        position,
                        GoogleMap.MAP_TYPE_NORMAL,
                        GoogleMap.MAP_TYPE_NORMAL
                    )
                }

            }
        })
    }


}
