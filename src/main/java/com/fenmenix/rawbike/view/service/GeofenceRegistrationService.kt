/*
 * Handles geofencing intents on the service's worker thread. It drops null intents, unparsable
 * events, events with an error, and any transition other than enter or exit. For the rest it picks
 * a title from the transition, joins the request ids of the triggering geofences with commas, and
 * posts them through showNotification.
 */
package com.fenmenix.rawbike.view.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.fenmenix.rawbike.R

/**
 * Target of the PendingIntent the map, geofence and device screens register their geofences
 * with. Each entry or exit becomes a notification naming the geofence.
 */
class GeofenceRegistrationService : IntentService("GeofenceRegistrationService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            Log.d(TAG, "Geofencing event with an error")
            return
        }
        // A dwell transition, or any other value, returns from the method without posting a
        // notification.
        val title = when (geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> getString(R.string.geofenceEnter)
            Geofence.GEOFENCE_TRANSITION_EXIT -> getString(R.string.geofenceExit)
            else -> return
        }
        val geofences = geofencingEvent.triggeringGeofences ?: return
        val names = ArrayList<String>()
        // For example, geofences with request ids "Home" and "Work" give the notification text
        // "Home, Work".
        for (i in 0 until geofences.size) {
            names.add(geofences[i].requestId)
        }
        showNotification(this, CHANNEL_ID, "Geofences", title, names.joinToString(", "))
    }

    companion object {
        private const val TAG = "GeofenceService"
        /**
         * One channel holds every geofence notification. showNotification creates it on first use
         * from Android 8 on.
         */
        private const val CHANNEL_ID = "geofence_transitions"
    }
}
