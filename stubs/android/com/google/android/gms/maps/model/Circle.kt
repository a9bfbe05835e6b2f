// Stand-in for Google Maps' Circle: a circle kept on a GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model

class Circle(options: CircleOptions, private val owner: MutableList<Circle>) {
    val center: LatLng = requireNotNull(options.mCenter) { "a circle needs a center" }
    val radius = options.mRadius
    val fillColor = options.mFillColor
    val strokeColor = options.mStrokeColor
    val strokeWidth = options.mStrokeWidth

    init {
        require(radius >= 0) { "radius must be >= 0" }
    }

    fun remove() {
        owner.remove(this)
    }
}
