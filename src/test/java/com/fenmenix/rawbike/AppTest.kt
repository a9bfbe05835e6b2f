package com.fenmenix.rawbike

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backendstub.Backend
import com.fenmenix.rawbike.utils.SharedPrefs
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the backend stand-in for each test, points the app at it and waits for replies. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend.start()
        System.setProperty("rawbike.backend", backend.url)
        SharedPrefs.clear()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper until [done] holds, while the network answers on its own threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity that [from] started last, or null. */
    fun started(from: Activity): Intent? = shadowOf(from).peekNextStartedActivity()
}
