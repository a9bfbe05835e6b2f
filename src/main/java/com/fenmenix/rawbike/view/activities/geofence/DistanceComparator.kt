package com.fenmenix.rawbike.view.activities.geofence

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class DistanceComparator(var tapLatLng: LatLng) : Comparator<LatLng> {

    /**
     * Null points throw through the non-null assertions, so the list being sorted must hold no
     * nulls.
     */
    override fun compare(latlng1: LatLng?, latlng2: LatLng?): Int {

        val distance1 = distance(tapLatLng.latitude,tapLatLng.longitude,latlng1!!.latitude,latlng1.longitude)
        val distance2 = distance(tapLatLng.latitude,tapLatLng.longitude,latlng2!!.latitude,latlng2.longitude)
        Log.d("distance1",distance1.toString())
        Log.d("distance2",distance2.toString())
        // The difference is rounded to an Int, so points whose distances differ by less than half
        // a unit compare as equal and keep no fixed order.
        val distance = distance1 - distance2
        Log.d("distance3",distance.roundToInt().toString())
        return distance.roundToInt()
    }

    /**
     * Haversine formula on coordinates given in degrees, as the map gives them, and taken in
     * radians: twice the arcsine of the square root of a, times the radius, gives the great-circle
     * length in the radius's units.
     */
    fun distance(fromLat:Double, fromLon:Double, toLat:Double, toLon:Double):Double {
        val radius = 6378137.0
        // Earth's radius in meters.
        val a = sin(Math.toRadians(toLat - fromLat) / 2).pow(2) + cos(Math.toRadians(fromLat)) * cos(Math.toRadians(toLat)) * sin(Math.toRadians(toLon-fromLon) / 2).pow(2)
        return 2 * asin(sqrt(a)) * radius
    }
}
