// Stand-in for Google Maps' Polygon: a filled area kept on a GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model

class Polygon(options: PolygonOptions, private val owner: MutableList<Polygon>) {
    val points: List<LatLng> = ArrayList(options.mPoints)
    val fillColor = options.mFillColor
    val strokeColor = options.mStrokeColor
    val strokeWidth = options.mStrokeWidth
    val isGeodesic = options.mGeodesic

    fun remove() {
        owner.remove(this)
    }
}
