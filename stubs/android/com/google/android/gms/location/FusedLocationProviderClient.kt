// Stand-in for Play services' FusedLocationProviderClient: hands fixes from Android's
// LocationManager (GPS and network providers) to a LocationCallback on the given looper. One
// registration per callback: asking again with the same callback replaces the earlier one, and
// removeLocationUpdates ends it.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(context: Context) {
    private val context = context.applicationContext ?: context

    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback?, looper: Looper?): Task<Void?> {
        if (request == null || callback == null) {
            return Tasks.forException(IllegalArgumentException("a request and a callback are needed"))
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return Tasks.forException(SecurityException("location updates need a location permission"))
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val wanted = if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        val providers = wanted.filter { it in manager.allProviders }
        if (providers.isEmpty()) return Tasks.forException(IllegalStateException("no location provider"))
        val listener = android.location.LocationListener { location ->
            callback.onLocationResult(LocationResult(listOf(location)))
        }
        synchronized(registrations) {
            registrations.remove(callback)?.let { manager.removeUpdates(it) }
            registrations[callback] = listener
        }
        // High accuracy listens to every provider present; otherwise the first one present.
        val used = if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) providers else providers.take(1)
        for (provider in used) {
            // Fixes are requested at the fastest interval and getInterval() is not used, so fixes
            // may come that often, while Play services aims at the request's interval. A null
            // looper means the main looper here, where Play services uses the looper of the
            // calling thread.
            manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper ?: Looper.getMainLooper())
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        synchronized(registrations) { registrations.remove(callback)?.let { manager.removeUpdates(it) } }
        return Tasks.forResult(null)
    }

    private companion object {
        val registrations = HashMap<LocationCallback, android.location.LocationListener>()
    }
}
