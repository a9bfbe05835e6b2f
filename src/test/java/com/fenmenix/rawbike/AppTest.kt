package com.fenmenix.rawbike

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.Context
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
 * Starts the backend stand-in for each test, points the app at it and waits for replies. As a phone
 * does, a new screen pauses the ones it covers, a screen the app finished pauses, the one under it
 * resumes, and it is taken down once the replies on their way have landed; at the end it takes down
 * every screen the test started, so that no timer or late reply of one test runs on into the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    /** The screens not yet destroyed, in the order they were made, with how far each came up (1 created, 2 started, 3 resumed). */
    private val screens = LinkedHashMap<Activity, Int>()

    /** Each activity start not yet taken, oldest first, with the screen (or other context) that asked for it. */
    private val starts = ArrayList<Pair<Context, Intent>>()

    private val phone: Instrumentation get() = InstrumentationRegistry.getInstrumentation()

    /** Sees every activity start, with who asked for it, and lets it through. */
    private val monitor = object : Instrumentation.ActivityMonitor() {
        override fun onStartActivity(who: Context, intent: Intent, options: Bundle?): Instrumentation.ActivityResult? {
            starts += who to intent
            return null
        }
    }

    @Before
    fun startBackend() {
        backend = Backend.start()
        System.setProperty("rawbike.backend", backend.url)
        SharedPrefs.clear()
        phone.addMonitor(monitor)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(a: Activity, state: Bundle?) = arrange(opening = true)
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
        screens.keys.reversed().forEach(::end)
        phone.removeMonitor(monitor)
        // Replies still on their way are posted before the backend goes; the next test starts with an empty queue.
        val end = System.currentTimeMillis() + 15000
        while (!networkIdle() && System.currentTimeMillis() < end) Thread.sleep(20)
        backend.stop()
    }

    /** Takes [screen] down through pause, stop and destroy, from as far as it came up. */
    private fun end(screen: Activity) {
        val state = screens[screen] ?: return
        if (state == 3) phone.callActivityOnPause(screen)
        if (state >= 2) ReflectionHelpers.callInstanceMethod<Any>(screen, "performStop",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true), ClassParameter.from(String::class.java, "ended"))
        phone.callActivityOnDestroy(screen)
    }

    /**
     * Pauses the screens the app finished and ends them once the replies on their way have landed; then, as a
     * screen is [opening], pauses those it covers, or else resumes the top screen left once those over it finished.
     */
    private fun arrange(opening: Boolean = false) {
        val quiet = quiet()
        for (screen in screens.keys.filter { it.isFinishing }.reversed()) {
            if (quiet) end(screen) else if (screens[screen] == 3) phone.callActivityOnPause(screen)
        }
        if (opening) screens.filterValues { it == 3 }.keys.forEach(phone::callActivityOnPause)
        else screens.entries.lastOrNull { !it.key.isFinishing }?.takeIf { it.value == 2 }?.let {
            ReflectionHelpers.callInstanceMethod<Any>(it.key, "performResume",
                ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "uncovered"))
        }
    }

    /** True when no call of the app's Retrofit client is queued or running (its replies are posted). */
    fun networkIdle(): Boolean {
        val retrofit = RetroClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit? ?: return true
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0
    }

    /** Reads or changes the stand-in's store under the lock its server takes for every request. */
    fun <T> store(use: Store.() -> T): T = synchronized(backend.store) { backend.store.use() }

    /**
     * Runs the main looper until [done] holds (read under the store's lock), while the network answers on its
     * own threads; before each look the screens are arranged as on a phone.
     */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            arrange()
            if (store { done() }) break
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** True when the replies on their way have landed: no call of the app is queued or running, and the main looper has run what they posted. */
    private fun quiet() = networkIdle() && shadowOf(Looper.getMainLooper()).isIdle

    /** Lets the replies on their way land. */
    fun settle() = waitFor("replies") { quiet() }

    /** The activity that [from] started last and that is not yet taken, or null, whatever other screens started since. */
    fun started(from: Activity): Intent? = starts.lastOrNull { it.first === from }?.second

    /** Takes the start that [started] gives, so that the one before it comes next. */
    fun takeStarted(from: Activity): Intent? = starts.indexOfLast { it.first === from }.takeIf { it >= 0 }?.let { starts.removeAt(it).second }
}
