// Stand-in for the geofencing of Play services: keeps the added geofences (by request id, a new
// one replaces the old), listens to Android's LocationManager (GPS and network fixes), and on
// each fix works out which geofences were entered or left; each transition is sent through the
// app's PendingIntent with the extras GeofencingEvent.fromIntent reads.
package com.google.android.gms.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

internal object GeofenceMonitor : GeofencingApi, android.location.LocationListener {
    private class Entry(val geofence: Geofence, val pendingIntent: PendingIntent, val initialTrigger: Int) {
        var inside: Boolean? = null
    }

    /**
     * Any number of geofences is kept here, unlike Play services, which allows at most 100 per app
     * and fails further adds with GEOFENCE_TOO_MANY_GEOFENCES.
     */
    private val entries = LinkedHashMap<String, Entry>()
    private var manager: LocationManager? = null
    private var context: Context? = null

    override fun addGeofences(client: GoogleApiClient?, request: GeofencingRequest?, pendingIntent: PendingIntent?): PendingResult<Status> {
        if (client == null || !client.isConnected) return PendingResult(Status(CommonStatusCodes.API_NOT_CONNECTED, "client not connected"))
        if (request == null || pendingIntent == null) return PendingResult(Status(CommonStatusCodes.ERROR, "no request or PendingIntent"))
        val context = client.context
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("geofencing needs ACCESS_FINE_LOCATION")
        }
        // Success is still reported when neither the GPS nor the network provider exists, unlike
        // Play services, which fails with GEOFENCE_NOT_AVAILABLE when location is off.
        listen(context)
        for (geofence in request.geofences) {
            entries[geofence.requestId] = Entry(geofence, pendingIntent, request.initialTrigger)
        }
        // The last fix known decides the initial state at once.
        val manager = manager ?: return PendingResult(Status(CommonStatusCodes.SUCCESS))
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { it in manager.allProviders }
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.elapsedRealtimeNanos }
            ?.let { onLocationChanged(it) }
        return PendingResult(Status(CommonStatusCodes.SUCCESS))
    }

    override fun removeGeofences(client: GoogleApiClient?, pendingIntent: PendingIntent?): PendingResult<Status> {
        if (client == null || !client.isConnected) return PendingResult(Status(CommonStatusCodes.API_NOT_CONNECTED, "client not connected"))
        entries.values.removeAll { it.pendingIntent == pendingIntent }
        if (entries.isEmpty()) {
            manager?.removeUpdates(this)
            manager = null
        }
        return PendingResult(Status(CommonStatusCodes.SUCCESS))
    }

    private fun listen(context: Context) {
        val app = context.applicationContext ?: context
        if (manager != null && this.context === app) return
        // A new Application (as in each Robolectric test) starts with no geofences.
        manager?.removeUpdates(this)
        entries.clear()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (provider in lm.allProviders) lm.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper())
        }
        this.context = app
        manager = lm
    }

    override fun onLocationChanged(location: Location) {
        val now = SystemClock.elapsedRealtime()
        entries.values.removeAll { it.geofence.expirationTime != Geofence.NEVER_EXPIRE && it.geofence.expirationTime <= now }
        // Transitions of one fix that go to the same PendingIntent are sent together.
        val batches = LinkedHashMap<Pair<PendingIntent, Int>, MutableList<Geofence>>()
        for (entry in entries.values) {
            val g = entry.geofence
            val distance = FloatArray(1)
            Location.distanceBetween(location.latitude, location.longitude, g.latitude, g.longitude, distance)
            val inside = distance[0] <= g.radius
            val before = entry.inside
            entry.inside = inside
            val transition = when {
                before == null && inside && (entry.initialTrigger and GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0 ->
                    Geofence.GEOFENCE_TRANSITION_ENTER
                before == null && !inside && (entry.initialTrigger and GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0 ->
                    Geofence.GEOFENCE_TRANSITION_EXIT
                before == false && inside -> Geofence.GEOFENCE_TRANSITION_ENTER
                before == true && !inside -> Geofence.GEOFENCE_TRANSITION_EXIT
                else -> continue
            }
            if ((g.transitionTypes and transition) == 0) continue
            batches.getOrPut(entry.pendingIntent to transition) { ArrayList() }.add(g)
        }
        val context = context ?: return
        for ((key, geofences) in batches) {
            try {
                key.first.send(context, 0, GeofencingEvent.fillInIntent(key.second, geofences, location))
            } catch (e: PendingIntent.CanceledException) {
                entries.values.removeAll { it.pendingIntent == key.first }
            }
        }
    }
}
