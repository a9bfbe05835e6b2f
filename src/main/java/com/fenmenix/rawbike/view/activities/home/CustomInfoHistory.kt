/*
 * Builds the info window for history markers. Each call inflates a fresh layout. When the marker's
 * tag holds a FetchHistoryResponseModel, it fills in the fix time, the speed in km/h and the
 * device name. getInfoContents returns null and getInfoWindow returns the full view, so this view
 * is the whole window.
 */
package com.fenmenix.rawbike.view.activities.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.FetchHistoryResponseModel
import com.fenmenix.rawbike.utils.CommonMethods

class CustomInfoHistory  constructor(private val activity: Context) : GoogleMap.InfoWindowAdapter {

    private var markerItemView: View? = null
    override fun getInfoContents(marker: Marker): View? {
        return null
    }


     override fun getInfoWindow(marker: Marker): View? {

        var mDateTv: TextView? = null
        var speedTV: TextView? = null
        var mDeviceTypeTv: TextView? = null


        val markerItemLayoutIdentifier = R.layout.layout_custom_marker_history
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        markerItemView = inflater.inflate(markerItemLayoutIdentifier, null)

        // An untagged marker gets the layout with its default texts unchanged.
        if (marker.tag != null) {
            val mApiResponse = marker.tag as FetchHistoryResponseModel

            mDateTv = markerItemView?.findViewById(R.id.mTvTimeDate)
            speedTV = markerItemView?.findViewById(R.id.mTvSpeed)
            mDeviceTypeTv = markerItemView?.findViewById(R.id.mTvDeviceType)

            // The text before the first "T" is the date, and the time is the text after it cut at
            // the first "."; the two are rejoined with a space before the time-zone conversion.
            val date = mApiResponse.fixtime.split("T")[0]
            val time = mApiResponse.fixtime.split("T")[1].split(".")[0]
            val speed = mApiResponse.speed
            // Speed arrives in knots; convert to km/h
            val speedKmh = speed?.times(1.852)

                mDateTv?.text = CommonMethods().showTimeZoneTimeDevice("$date $time")
                // The product is printed unrounded, so 2 knots shows as "3.704 km/h".
                speedTV?.text = ("$speedKmh" +" km/h")
            mDeviceTypeTv?.text = mApiResponse.name
        }

            return markerItemView
    }


}
