/*
 * Drives the app's web service objects end to end, using a Robolectric activity and a local
 * backend, and checks which of the three ResponseCallback methods fires and with what argument.
 * Every request goes through call(). It builds a throwaway activity, hands the service a callback
 * that records the outcome, and then blocks in waitFor until an outcome is recorded. Two tests
 * replace the backend with a JDK HttpServer on a free loopback port by setting the rawbike.backend
 * system property. In those tests, the order of setting the property, making calls and stopping
 * the server decides what the services see.
 */
package com.fenmenix.rawbike

import android.app.Activity
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.PowerSwitchMode
import com.fenmenix.rawbike.modal.requestmodel.UserLoginRequestModel
import com.fenmenix.rawbike.modal.requestmodel.UserSignUpRequest
import com.fenmenix.rawbike.modal.responsemodel.UserResponseModel
import com.fenmenix.rawbike.utils.ApiCodeConstant
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class WebServicesTest : AppTest() {

    /** Runs one web service call and gives back which callback came ("ok", "error", "failure") with its argument. */
    private fun call(start: (Activity, ResponseCallback) -> Unit): Pair<String, Any> {
        // The callback writes this and the waitFor predicate reads it. It stays null until one of
        // the three callbacks fires, so the !! below depends on waitFor returning only after the
        // predicate held.
        var result: Pair<String, Any>? = null
        start(Robolectric.buildActivity(Activity::class.java).setup().get(), object : ResponseCallback {
            override fun onSuccess(response: Any) { result = "ok" to response }
            override fun onError(error: String) { result = "error" to error }
            override fun onFailure(throwable: Throwable) { result = "failure" to throwable }
        })
        waitFor("reply") { result != null }
        return result!!
    }

    private fun login(password: String) = call { a, cb -> LoginSignUpWebServices.userlogin(a, UserLoginRequestModel("ann@example.com", password), cb) }

    @Test
    fun signUpLogInAndGetDevicesAfterATrackerReport() {
        // The store must keep these in the given order, because the list comparison below is
        // order-sensitive.
        val imeis = arrayListOf("356938035643809", "356938035643810")
        val signUp = call { a, cb -> LoginSignUpWebServices.userSignUp(a, UserSignUpRequest("ann@example.com", "secret1", "Ann", imeis), cb) }
        assertEquals("ok", signUp.first)
        assertEquals(imeis, store { devices.map { it.imei } })

        // A wrong password comes back through onError with the server's own text, not through
        // onFailure.
        assertEquals("error" to "wrong password", login("wrong1"))
        val (ok, reply) = login("secret1")
        assertEquals("ok", ok)
        val token = (reply as UserResponseModel).AccessToken
        assertTrue(store { token in sessions })

        // Only the second device gets a position. The expected reply lists it first, as element 0
        // of an array of one-object arrays, ahead of the device that has no report.
        backend.reportPosition(imeis[1], 59.33, 18.06)
        val devices = JSONArray(call { a, cb -> MapWebServices.getDevices(a, token, cb) }.second as String)
        assertEquals(imeis[1], devices.getJSONArray(0).getJSONObject(0).getString("uniqueid"))
        assertEquals(imeis[0], devices.getJSONArray(1).getJSONObject(0).getString("uniqueid"))
    }

    @Test
    fun status802GivesTheServerMessageOtherStatusesAGenericOneNoReplyAFailure() {
        // With the normal backend, an unknown token takes the status-802 path, whose message is
        // ApiCodeConstant.INVALID_TOKEN.
        assertEquals("error" to ApiCodeConstant.INVALID_TOKEN, call { a, cb -> MapWebServices.getDevices(a, "stale", cb) })

        // Port 0 lets the OS pick a free port. The handler answers every path with status 500 and
        // no body (length -1).
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        broken.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        broken.start()
        System.setProperty("rawbike.backend", "http://127.0.0.1:${broken.address.port}")
        val generic = "error" to RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong)
        assertEquals(generic, call { a, cb -> MapWebServices.getDevices(a, "stale", cb) })
        // Login goes through the same status mapping as getDevices, so both non-802 replies become
        // the localized generic string.
        assertEquals(generic, login("secret1"))
        broken.stop(0)

        // The server is stopped but the property still points at its port, so the connection
        // itself fails and the outcome is onFailure rather than onError.
        assertEquals("failure", login("secret1").first)
    }

    @Test
    fun externalPowerCutGoesBeneathTheBaseUrlAsTheOtherCallsDo() {
        // The list is synchronized because HttpServer runs its handlers on its own threads while
        // the test thread reads the list.
        val paths = Collections.synchronizedList(ArrayList<String>())
        val recorder = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        recorder.createContext("/") { paths += it.requestURI.path; it.sendResponseHeaders(500, -1); it.close() }
        recorder.start()
        System.setProperty("rawbike.backend", "http://${recorder.address.address.hostAddress}:${recorder.address.port}")
        // Both replies are 500 and are ignored; only the recorded request paths matter.
        call { a, cb -> MapWebServices.getDevices(a, "token1", cb) }
        call { a, cb -> DeviceWebServices.powerCutExternal(a, "token1", PowerSwitchMode(arrayListOf(1), "cut"), cb) }
        recorder.stop(0)
        // For example, a getDevices path of /base/getDevices must be matched by
        // /base/ExternalPowerCut: the same prefix, with only that name swapped.
        assertEquals(paths[0].replace("getDevices", "ExternalPowerCut"), paths[1])
    }
}
