// Stand-in for Google Maps' BitmapDescriptor: a marker image, either a bitmap or the default pin
// in a hue, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val hue: Float)
