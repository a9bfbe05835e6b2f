package com.fenmenix.rawbike

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenmenix.rawbike.view.activities.startup.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * Not part of the test run (surefire excludes it): `mvn -q test -Dtest=StartApp` starts the app
 * from its launcher against the backend stand-in, follows the screens it opens, and prints the one
 * that shows with its visible text.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 3000) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            val next = takeStarted(activity) ?: continue
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
            quietSince = System.currentTimeMillis()
        }
        println("Screen: ${activity.javaClass.simpleName}")
        visibleText(activity.window.decorView).forEach { println("  $it") }
    }

    private fun visibleText(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
