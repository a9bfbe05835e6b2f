// Stand-in for Play services' LocationListener: a listener for single fixes.
package com.google.android.gms.location

import android.location.Location

fun interface LocationListener {
    fun onLocationChanged(location: Location?)
}
