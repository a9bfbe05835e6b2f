/*
 * Builds the info window for live-position markers, whose tag must hold a GetPositionArrayData. It
 * shows the device name, the date and time of the last update, and the status. A new layout is
 * inflated on every call. getInfoContents returns null, so this view is the whole window.
 */
package com.fenmenix.rawbike.view.activities.home

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods

class CustomMarkerInfoWindowView constructor(private val activity: Context) :
    GoogleMap.InfoWindowAdapter {


    private var markerItemView: View? = null

    override fun getInfoWindow(marker: Marker): View? {

        val markerItemLayoutIdentifier = R.layout.layout_map_marker_detail
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        markerItemView = inflater.inflate(markerItemLayoutIdentifier, null)

        // The cast is unchecked, so every marker shown with this adapter must carry a tag of this
        // type.
        val mMarkerData = marker.tag as GetPositionArrayData
         val mValueButton: TextView? = markerItemView?.findViewById(R.id.mTvViewInfo)
        val mTvdDate: TextView? = markerItemView?.findViewById(R.id.mTvDate)
        val mTvTime: TextView? = markerItemView?.findViewById(R.id.mTvTime)
        val deviceType: TextView? = markerItemView?.findViewById(R.id.mTvDeviceType)
        val vehicleStatus: TextView? = markerItemView?.findViewById(R.id.mTvStatus)
        val mLLDetails: LinearLayout? = markerItemView?.findViewById(R.id.mllVehicleDetail)

        deviceType?.text= (""+mMarkerData.name)
        // showTimeZoneTimeDevice is called once per field on the non-null lastupdate. The text
        // before its first space becomes the date and the text after it becomes the time.
        mTvdDate?.text = CommonMethods().showTimeZoneTimeDevice(mMarkerData.lastupdate!!).split(" ")[0]
        mTvTime?.text = CommonMethods().showTimeZoneTimeDevice(mMarkerData.lastupdate!!).split(" ")[1]

        // Only the exact string "offline" takes the first colour; every other status, null
        // included, falls to the else branch.
        if(mMarkerData.status == "offline"){
            vehicleStatus?.setTextColor(Color.parseColor("#FF2D55"))
            vehicleStatus?.text = mMarkerData.status
        }
        else{
            vehicleStatus?.setTextColor(Color.parseColor("#1F97EF"))
            vehicleStatus?.text = mMarkerData.status
        }

         // The field is overwritten on every call, so it only ever holds the most recently built
         // view.
         return markerItemView
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }

}
