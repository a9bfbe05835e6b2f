package com.fenmenix.rawbike

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import backendstub.Backend
import backendstub.Store
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.utils.SharedPrefs
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import retrofit2.Retrofit

/**
 * Starts the backend stand-in for each test, points the app at it and waits for replies. At the end
 * it takes down every screen the test started, as a phone would, so that no timer or late reply of
 * one test runs on into the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    /** The screens not yet destroyed, in the order they were made, with how far each came up (1 created, 2 started, 3 resumed). */
    private val screens = LinkedHashMap<Activity, Int>()

    @Before
    fun startBackend() {
        backend = Backend.start()
        System.setProperty("rawbike.backend", backend.url)
        SharedPrefs.clear()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) { screens[a] = 1 }
            override fun onActivityStarted(a: Activity) { screens[a] = 2 }
            override fun onActivityResumed(a: Activity) { screens[a] = 3 }
            override fun onActivityPaused(a: Activity) { screens[a] = 2 }
            override fun onActivityStopped(a: Activity) { screens[a] = 1 }
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
            override fun onActivityDestroyed(a: Activity) { screens.remove(a) }
        })
    }

    @After
    fun stopBackend() {
        // A phone's window manager closes the windows a screen leaves open; static holders keep them.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        val phone = InstrumentationRegistry.getInstrumentation()
        for ((screen, state) in screens.toList().reversed()) {
            if (state == 3) phone.callActivityOnPause(screen)
            if (state >= 2) ReflectionHelpers.callInstanceMethod<Any>(screen, "performStop",
                ClassParameter.from(Boolean::class.javaPrimitiveType, true), ClassParameter.from(String::class.java, "test end"))
            phone.callActivityOnDestroy(screen)
        }
        // Replies still on their way are posted before the backend goes; the next test starts with an empty queue.
        val end = System.currentTimeMillis() + 15000
        while (!networkIdle() && System.currentTimeMillis() < end) Thread.sleep(20)
        backend.stop()
    }

    /** True when no call of the app's Retrofit client is queued or running (its replies are posted). */
    fun networkIdle(): Boolean {
        val retrofit = RetroClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit? ?: return true
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0
    }

    /** Reads or changes the stand-in's store under the lock its server takes for every request. */
    fun <T> store(use: Store.() -> T): T = synchronized(backend.store) { backend.store.use() }

    /** Runs the main looper until [done] holds (read under the store's lock), while the network answers on its own threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!store { done() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the replies on their way land: no call of the app is queued or running, and the main looper has run what they posted. */
    fun settle() = waitFor("replies") { networkIdle() && shadowOf(Looper.getMainLooper()).isIdle }

    /** The activity that [from] started last, or null. */
    fun started(from: Activity): Intent? = shadowOf(from).peekNextStartedActivity()
}
