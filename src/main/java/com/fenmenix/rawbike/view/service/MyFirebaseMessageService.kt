/*
 * Receives pushed messages and hands each message's notification title and body to
 * showNotification on the push_messages channel; both values are null when a message carries no
 * notification part.
 */
package com.fenmenix.rawbike.view.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessageService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(this, CHANNEL_ID, "Messages", remoteMessage.notification?.title, remoteMessage.notification?.body)
    }

    companion object {
        private const val CHANNEL_ID = "push_messages"
    }
}
