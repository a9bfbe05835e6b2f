// Stand-in for Google Maps' CircleOptions: the builder of a circle given by centre and radius in metres.
package com.google.android.gms.maps.model

import android.graphics.Color

class CircleOptions {
    internal var mCenter: LatLng? = null
    internal var mRadius = 0.0
    internal var mFillColor = Color.TRANSPARENT
    internal var mStrokeColor = Color.BLACK
    internal var mStrokeWidth = 10f

    fun center(center: LatLng): CircleOptions = apply { mCenter = center }
    fun radius(radius: Double): CircleOptions = apply { mRadius = radius }
    fun fillColor(color: Int): CircleOptions = apply { mFillColor = color }
    fun strokeColor(color: Int): CircleOptions = apply { mStrokeColor = color }
    fun strokeWidth(width: Float): CircleOptions = apply { mStrokeWidth = width }
}
