/*
 * With no saved login, a launched SplashActivity must start LoginSignUpActivity, checked by the
 * component class name of the intent it started.
 */
package com.fenmenix.rawbike

import com.fenmenix.rawbike.view.activities.startup.LoginSignUpActivity
import com.fenmenix.rawbike.view.activities.startup.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {

    @Test
    fun launchWithoutLoginOpensLoginSignUp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("next screen") { started(splash) != null }
        assertEquals(LoginSignUpActivity::class.java.name, started(splash)!!.component!!.className)
    }
}
