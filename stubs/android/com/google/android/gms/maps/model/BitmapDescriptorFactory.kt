// Stand-in for Google Maps' BitmapDescriptorFactory: makes marker images from bitmaps or hues.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    const val HUE_RED = 0f

    @JvmStatic
    fun fromBitmap(image: Bitmap?): BitmapDescriptor =
        BitmapDescriptor(requireNotNull(image) { "a marker image needs a bitmap" }, HUE_RED)

    @JvmStatic
    fun defaultMarker(hue: Float): BitmapDescriptor {
        require(hue >= 0f && hue < 360f) { "hue must be in [0, 360)" }
        return BitmapDescriptor(null, hue)
    }
}
