// Stand-in for Google Maps' PolygonOptions: the builder of a filled area bounded by points.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolygonOptions {
    internal val mPoints = ArrayList<LatLng>()
    internal var mFillColor = Color.TRANSPARENT
    internal var mStrokeColor = Color.BLACK
    internal var mStrokeWidth = 10f
    internal var mGeodesic = false

    fun addAll(points: Iterable<LatLng>): PolygonOptions = apply { mPoints.addAll(points) }
    fun fillColor(color: Int): PolygonOptions = apply { mFillColor = color }
    fun strokeColor(color: Int): PolygonOptions = apply { mStrokeColor = color }
    fun strokeWidth(width: Float): PolygonOptions = apply { mStrokeWidth = width }
    fun geodesic(geodesic: Boolean): PolygonOptions = apply { mGeodesic = geodesic }
}
