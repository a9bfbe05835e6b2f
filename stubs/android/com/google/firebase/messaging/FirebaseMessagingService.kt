// Stand-in for Firebase's FirebaseMessagingService: the service a push message and a new token
// are handed to; subclasses override onMessageReceived and onNewToken. A push arrives as a start
// Intent with the action com.google.firebase.MESSAGING_EVENT: its "gcm.notification.title" and
// "gcm.notification.body" extras make the notification, the other string extras the data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (intent?.action == "com.google.firebase.MESSAGING_EVENT" && extras != null) {
            val title = extras.getString("gcm.notification.title")
            val body = extras.getString("gcm.notification.body")
            val data = extras.keySet().filter { !it.startsWith("gcm.") && extras.get(it) is String }
                .associateWith { extras.getString(it)!! }
            val notification = if (title != null || body != null) RemoteMessage.Notification(title, body) else null
            onMessageReceived(RemoteMessage(data, notification, extras.getString("from")))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
