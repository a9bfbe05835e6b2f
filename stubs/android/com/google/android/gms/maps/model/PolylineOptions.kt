// Stand-in for Google Maps' PolylineOptions: the builder of a line through points.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    internal val mPoints = ArrayList<LatLng>()
    internal var mWidth = 10f
    internal var mColor = Color.BLACK
    internal var mVisible = true

    fun add(vararg points: LatLng): PolylineOptions = apply { mPoints.addAll(points) }
    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { mPoints.addAll(points) }
    fun width(width: Float): PolylineOptions = apply { mWidth = width }
    fun color(color: Int): PolylineOptions = apply { mColor = color }
    fun visible(visible: Boolean): PolylineOptions = apply { mVisible = visible }
}
