// Stand-in for Google Maps' CameraPosition: where the map camera looks (target, zoom, tilt, bearing).
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)
