// Stand-in for Google Maps' Polyline: a line kept on a GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model

class Polyline(options: PolylineOptions, private val owner: MutableList<Polyline>) {
    val points: List<LatLng> = ArrayList(options.mPoints)
    val width = options.mWidth
    val color = options.mColor
    val isVisible = options.mVisible

    fun remove() {
        owner.remove(this)
    }
}
