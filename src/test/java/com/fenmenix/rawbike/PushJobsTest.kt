/*
 * Builds MyFirebaseMessageService with an intent that has the messaging action and notification
 * title and body extras, then runs its start command. The test then reads the posted notifications
 * from the NotificationManager's shadow and checks the title, text and small icon of the one
 * notification found.
 */
package com.fenmenix.rawbike

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.fenmenix.rawbike.view.service.MyFirebaseMessageService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push (job 14): a message from the push service is shown as a notification. */
class PushJobsTest : AppTest() {

    @Test
    fun pushMessageIsShownAsNotification() {
        val push = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("gcm.notification.title", "Car A")
            .putExtra("gcm.notification.body", "Ignition on")
        // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1, after
        // create has run.
        Robolectric.buildService(MyFirebaseMessageService::class.java, push).create().startCommand(0, 1)

        val app = RuntimeEnvironment.getApplication()
        // single() fails the test if no notification was posted or if more than one was.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Car A", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ignition on", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_notification_t, shown.smallIcon.resId)
    }
}
