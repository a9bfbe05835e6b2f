// Stand-in for Firebase's RemoteMessage: a push message with its data pairs, optional
// notification (title, body) and sender.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val data: Map<String, String>,
    val notification: Notification? = null,
    val from: String? = null
) {
    class Notification(val title: String?, val body: String?)
}
