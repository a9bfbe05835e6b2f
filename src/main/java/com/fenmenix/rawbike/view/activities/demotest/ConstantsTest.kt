/*
 * Holds a geofence id, a 20-metre radius, and a map of three numbered LatLng points that is filled
 * once when the object first loads.
 */
package com.fenmenix.rawbike.view.activities.demotest

import com.google.android.gms.maps.model.LatLng

object ConstantsTest {
    const val GEOFENCE_ID = "TACME"
    const val GEOFENCE_RADIUS_IN_METERS = 20f
    val AREA_LANDMARKS = HashMap<String, LatLng>()
    init {
        AREA_LANDMARKS["1"] = LatLng(59.308581, 18.118056)
        AREA_LANDMARKS["2"] = LatLng(59.303047, 18.116668)
        AREA_LANDMARKS["3"] = LatLng(55.841681666666666, 13.300773)
    }
}
