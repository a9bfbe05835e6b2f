/*
 * Checks where a launch with a saved login leads: after loggedIn(), SplashActivity is built and
 * the test waits until it has started another activity. The first test builds MainActivity2 from
 * that very intent and expects MapFragment in the fragment container. The second points the
 * backend property at a port with nothing listening and expects the splash still to start
 * MainActivity2.
 */
package com.fenmenix.rawbike

import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.startup.SplashActivity
import com.fenmenix.rawbike.view.fragments.bottom_bar.MapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.ServerSocket

class LaunchLoggedInTest : AppTest() {

    @Test
    fun launchWithSavedLoginOpensTheMapTab() {
        loggedIn()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("next screen") { started(splash) != null }
        val next = started(splash)!!
        assertEquals(MainActivity2::class.java.name, next.component!!.className)
        // Built from the intent the splash started, so the main screen gets the same extras the
        // splash put in it.
        val main = Robolectric.buildActivity(MainActivity2::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MapFragment)
    }

    @Test
    fun launchWithSavedLoginOpensTheMainScreenWhenTheServerCannotBeReached() {
        loggedIn()
        // Binds port 0 to get a free local port, and use closes the socket at once, so nothing
        // listens on that port afterwards.
        val closed = ServerSocket(0).use { it.localPort }
        // The backend property now names the closed port, so this launch has no server to reach.
        System.setProperty("rawbike.backend", "http://localhost:$closed")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("next screen") { started(splash) != null }
        assertEquals(MainActivity2::class.java.name, started(splash)!!.component!!.className)
    }
}
