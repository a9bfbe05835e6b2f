/*
 * Builds the info window for device markers, whose tag must hold a GetDevicesData. It shows the
 * name, date, time and status, and unhides the vehicle detail block. A new layout is inflated on
 * every call. getInfoContents returns null, so this view is the whole window.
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
import com.fenmenix.rawbike.modal.responsemodel.GetDevicesData
import com.fenmenix.rawbike.utils.CommonMethods

class CustomMarkerViewCurrent constructor(private val activity: Context) :
    GoogleMap.InfoWindowAdapter {

    private var markerItemView: View? = null

    override fun getInfoWindow(marker: Marker): View? {

        val markerItemLayoutIdentifier = R.layout.layout_map_marker_detail
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        markerItemView = inflater.inflate(markerItemLayoutIdentifier, null)

        // The cast is unchecked, so every marker shown with this adapter must carry a
        // GetDevicesData tag.
        val mMarkerData = marker.tag as GetDevicesData
        val mValueButton: TextView? = markerItemView?.findViewById(R.id.mTvViewInfo)

        val mTvdDate: TextView? = markerItemView?.findViewById(R.id.mTvDate)
        val mTvTime: TextView? = markerItemView?.findViewById(R.id.mTvTime)
        val deviceType: TextView? = markerItemView?.findViewById(R.id.mTvDeviceType)
        val vehicleStatus: TextView? = markerItemView?.findViewById(R.id.mTvStatus)
        val mLLDetails: LinearLayout? = markerItemView?.findViewById(R.id.mllVehicleDetail)

        deviceType?.text= ("" + mMarkerData.name)

        // lastupdate is split on spaces. The date is the part before the first space and the time
        // is the part after it. Each part has showTimeZoneTime's result for the whole string
        // appended directly with no separator, so "A B" yields "A" plus that result and "B" plus
        // that result.
        val date = mMarkerData.lastupdate.split(" ")[0]+ CommonMethods().showTimeZoneTime(mMarkerData.lastupdate)
        val time = mMarkerData.lastupdate.split(" ")[1]+ CommonMethods().showTimeZoneTime(mMarkerData.lastupdate)

        mTvdDate?.text = date
        mTvTime?.text = time

        // Only the exact string "offline" takes the first colour; any other status goes to the
        // else branch.
        if(mMarkerData.status == "offline"){
            vehicleStatus?.setTextColor(Color.parseColor("#FF2D55"))
            vehicleStatus?.text = mMarkerData.status
        }
        else{
            vehicleStatus?.setTextColor(Color.parseColor("#1F97EF"))
            vehicleStatus?.text = mMarkerData.status
        }
        // Unlike CustomMarkerInfoWindowView, this adapter makes the detail block visible.
        mLLDetails?.visibility = View.VISIBLE

        return markerItemView
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }

}
