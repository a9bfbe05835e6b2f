// Stand-in for Play services' GeofencingApi: adds and removes geofences through a connected
// GoogleApiClient; the work is done by GeofenceMonitor.
package com.google.android.gms.location

import android.app.PendingIntent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

interface GeofencingApi {
    fun addGeofences(client: GoogleApiClient?, request: GeofencingRequest?, pendingIntent: PendingIntent?): PendingResult<Status>

    fun removeGeofences(client: GoogleApiClient?, pendingIntent: PendingIntent?): PendingResult<Status>
}
