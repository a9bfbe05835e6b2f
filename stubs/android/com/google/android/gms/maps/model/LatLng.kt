// Stand-in for Google Maps' LatLng: a point given by latitude and longitude in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
