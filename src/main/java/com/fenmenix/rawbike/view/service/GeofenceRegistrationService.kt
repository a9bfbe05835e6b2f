package com.fenmenix.rawbike.view.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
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
        val title = when (geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> getString(R.string.geofenceEnter)
            Geofence.GEOFENCE_TRANSITION_EXIT -> getString(R.string.geofenceExit)
            else -> return
        }
        val geofences = geofencingEvent.triggeringGeofences ?: return
        val names = ArrayList<String>()
        for (i in 0 until geofences.size) {
            names.add(geofences[i].requestId)
        }
        showNotification(title, names.joinToString(", "))
    }

    private fun showNotification(title: String, text: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android 8 on; creating one that exists already changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Geofences", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_t)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // A new id for each transition, so an exit does not replace the entry before it.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        private const val TAG = "GeofenceService"
        private const val CHANNEL_ID = "geofence_transitions"
    }
}
