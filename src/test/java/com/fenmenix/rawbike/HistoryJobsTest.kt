/*
 * Robolectric tests for the single-device screen, location history, reports and a few date and
 * distance rules, run against the backend stub. TrackerDay is their shared base: before each test
 * it logs in one account with one device, clears the local database and has the tracker report
 * five positions between 08:00 and 12:00 today, local time. Its helpers open the device list on
 * the home screen and lay out rows so they can be clicked. DeviceScreenJobsTest drives the
 * device's map screen through the stub's store and the screen's refresh timer.
 * LocationHistoryJobsTest walks from the device options through the date pickers to the history
 * and report screens, and also feeds replies straight into their response callbacks.
 * HistoryRulesTest needs no login and calls CommonMethods and SavePdfUtil directly.
 */
package com.fenmenix.rawbike

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backendstub.Account
import backendstub.Device
import backendstub.Documents
import backendstub.Geofence
import backendstub.Position
import backendstub.Session
import backendstub.distanceMetres
import com.fenmenix.rawbike.modal.responsemodel.FetchHistoryResponseModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.demotest.DemoTest
import com.fenmenix.rawbike.view.activities.home.MapViewActivity
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleActivity
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleDeviceRunnable
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleDeviceTimerTask
import com.fenmenix.rawbike.view.activities.location_history.FetchDeviceHistoryActivity
import com.fenmenix.rawbike.view.activities.location_history.HistoryReportActivity
import com.fenmenix.rawbike.view.activities.receipt_data.DownloadPdfListerner
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.local_historys.LocalHistoryFragment
import com.fenmenix.rawbike.view.fragments.local_historys.LocationHistoryDateFragment
import com.fenmenix.rawbike.view.service.GeofenceRegistrationService
import com.fenmenix.rawbike.view.service.SavePdfUtil
import com.fenmenix.rawbike.view.widgets.CreateCustomMarker
import com.fenmenix.rawbike.view.widgets.ExcelUtil
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import okhttp3.ResponseBody
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** A logged-in rider whose tracker reported five positions today, 08:00 to 12:00 local time. */
abstract class TrackerDay : AppTest() {
    /**
     * Set in trackerDay before any test runs, and shared with the subclasses' helpers.
     */
    lateinit var device: Device
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun trackerDay() {
        store {
            val account = Account(nextId(), "Rider", "rider@example.com", "pass@word1").also { accounts.add(it) }
            device = Device(nextId(), account.id, "358240051111110", "Blue bike").also { devices.add(it) }
            sessions["token1"] = Session("token1", account.id)
        }
        SharedPrefs.save("ACCESS_TOKEN", "token1")
        SharedPrefs.save("IS_USER_LOGIN", true)
        AppDatabase.getInstance(app).clearAllTables() // the database object outlives a test
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the phone's clock shows today
        // Positions h = 0..4 fall at 08:00 to 12:00 in the JVM's zone, each 0.01° further north
        // and 0.02° further east. The last one, h = 4, is at 59.34, 18.08 at 12:00. Speed is 36
        // for every one except h = 2 at 10:00, which reports 0.
        val eight = LocalDate.now().atTime(8, 0).atZone(ZoneId.systemDefault())
        for (h in 0..4) {
            backend.reportPosition(device.imei, 59.30 + h * 0.01, 18.00 + h * 0.02, if (h == 2) 0.0 else 36.0, eight.plusHours(h.toLong()).toInstant())
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun latLng(p: Position) = LatLng(p.latitude, p.longitude)

    /**
     * Formats a stored position's time the way the screens show it, in the system zone, so
     * assertions compare text for text.
     */
    fun local(p: Position): String = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(p.time)

    /** Row [i] of a list, laid out as on a phone screen. */
    fun row(list: RecyclerView, i: Int): View? {
        // Both dimensions are EXACTLY, so the list is a full 1920 tall and binds as many rows as
        // fit. An unbound row comes back as null, which lets callers poll with waitFor.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)?.itemView
    }

    /** The home screen on its device list tab, and the tracker's row there. */
    fun deviceList(): Pair<MainActivity2, View> {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        main.findViewById<View>(R.id.iv_list).performClick()
        var device: View? = null
        // Polls until the list exists and its first row is bound. The row is captured in the same
        // check, so the !! below cannot fail once waitFor returns.
        waitFor("device list") { main.findViewById<RecyclerView>(R.id.rv_devices)?.let { row(it, 0) }.also { device = it } != null }
        return main to device!!
    }

    /**
     * map!! requires the fragment's map to be ready, so callers idle or wait for markers before
     * reading it.
     */
    fun map(activity: androidx.fragment.app.FragmentActivity): GoogleMap =
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map!!
}

/**
 * Tests of MyMotorCycleActivity, driven by controllers so the pause and resume that rerun its
 * refresh timer stay in the test's hands.
 */
class DeviceScreenJobsTest : TrackerDay() {

    private fun text(a: MyMotorCycleActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A tracker report after the day's last (which lies ahead before noon), then the screen's timer runs again (it runs at once on resume). */
    private fun moveTo(screen: ActivityController<MyMotorCycleActivity>, lat: Double, lng: Double) {
        backend.reportPosition(device.imei, lat, lng, 50.0, maxOf(Instant.now(), store { device.positions.last().time.plusSeconds(60) }))
        screen.pause().resume()
        // Matches the single marker by its exact new position, so it waits until a refresh reply
        // has actually redrawn it.
        waitFor("marker moved") { map(screen.get()).markers.singleOrNull()?.position == LatLng(lat, lng) }
    }

    /** The screen's timer runs again with no new report, and its reply redraws the marker. */
    private fun refresh(screen: ActivityController<MyMotorCycleActivity>) {
        val old = map(screen.get()).markers.single()
        screen.pause().resume()
        // Compared by identity, because a redraw at the same place yields a new marker object with
        // equal fields.
        waitFor("refresh") { map(screen.get()).markers.singleOrNull().let { it != null && it !== old } }
    }

    /**
     * The chooser intent wraps the real share intent in EXTRA_INTENT, and the shared message is
     * that inner intent's EXTRA_TEXT.
     */
    private fun shared(a: MyMotorCycleActivity) = takeStarted(a)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test
    fun deviceScreenFromTheListShowsRefreshesAddressesAndShares() {
        val (main, row) = deviceList()
        row.findViewById<View>(R.id.mImgLocation).performClick()
        // Only create() runs here, so the last-connection text can be checked and a timer tick run
        // before the rest of the lifecycle.
        val screen = Robolectric.buildActivity(MyMotorCycleActivity::class.java, started(main)).create()
        val a = screen.get()
        // The last connection time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(a, R.id.mTvLastConnection).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        MyMotorCycleDeviceRunnable(MyMotorCycleDeviceTimerTask(a)).run() // a tick before the screen has its worker thread
        // Resuming starts the screen's timer, which runs at once and draws the marker from the
        // server reply.
        screen.start().postCreate(null).resume().visible()
        val last = store { device.positions.last() }
        waitFor("marker") { map(a).markers.size == 1 }
        assertEquals(latLng(last), map(a).markers[0].position)
        assertEquals(local(last), text(a, R.id.mTvPositionTime))
        assertEquals("${last.latitude} , ${last.longitude}", text(a, R.id.mTvCoordinats))
        // The last position is h = 4, reported at 36, shown as "36km/h".
        assertEquals("36km/h", text(a, R.id.mTvSpeed))

        // The stub's address for these coordinates, which the address field must show after a
        // click.
        val address = Documents.address(last.latitude, last.longitude)
        a.findViewById<View>(R.id.mTvAddress).performClick()
        waitFor("address") { text(a, R.id.mTvAddress) == address }
        a.findViewById<View>(R.id.mllShare).performClick()
        waitFor("share") { started(a)?.action == Intent.ACTION_CHOOSER }
        val share = shared(a)
        // The shared text must carry the device name, a maps link with the coordinates and the
        // looked-up address.
        for (part in listOf("Blue bike", "http://maps.google.com/maps?q=${last.latitude},${last.longitude}", address)) {
            assertTrue(share, share.contains(part))
        }

        // The tracker moves and its marker becomes a red car: marker, address and share follow the refreshed data.
        val shown = a.intent.getSerializableExtra("VIEW_MORE_INFO") as GetPositionArrayData
        store { device.category = "car_red" }
        moveTo(screen, 59.5, 18.5)
        // Status is read from the stub after the move, so the icon matches what the refresh reply
        // reported.
        val icon = CreateCustomMarker().createMarker(a, shown.copy(category = "car_red", status = store { status(device) }))
        assertTrue(map(a).markers.single().icon.bitmap!!.sameAs(icon))
        a.findViewById<View>(R.id.mTvAddress).performClick()
        waitFor("new address") { text(a, R.id.mTvAddress) == Documents.address(59.5, 18.5) }
        a.findViewById<View>(R.id.mllShare).performClick()
        waitFor("new share") { started(a) != null }
        // The trailing \n checks that the link ends right after the new coordinates.
        assertTrue(shared(a).contains("http://maps.google.com/maps?q=59.5,18.5\n"))

        // A reply with no position for the device keeps the marker where it was.
        store { device.positions.clear() }
        // With its positions cleared, the device has none in the reply, and the marker must stay
        // at the last position rather than move or vanish.
        refresh(screen)
        assertEquals(LatLng(59.5, 18.5), map(a).markers.single().position)

        // No address found, an error reply, no reply: each lookup ends its progress dialog.
        var reply = 200 to """{"results":[]}"""
        // Port 0 lets the system pick a free port. The handler reads reply on every request, so
        // changing the variable changes the next answer.
        val geocoder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        geocoder.createContext("/") { ex -> reply.second.toByteArray().let { ex.sendResponseHeaders(reply.first, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } } }
        geocoder.start()
        // Points the app's backend address at this local server for the three lookups, and is set
        // back to the stub's URL at the end.
        System.setProperty("rawbike.backend", "http://127.0.0.1:${geocoder.address.port}")
        fun lookUp() {
            a.findViewById<View>(R.id.mTvAddress).performClick()
            // Each lookup must end by closing its progress dialog, whatever the outcome.
            waitFor("lookup") { !ProgressDialog.dialog!!.isShowing }
        }
        lookUp()
        // An empty results list leaves the address field blank.
        assertEquals("", text(a, R.id.mTvAddress))
        reply = 500 to "{}"
        lookUp()
        assertEquals(app.getString(R.string.something_went_wrong), ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text.toString())
        geocoder.stop(0)
        // With the server stopped the request gets no reply, and the progress dialog must still
        // close.
        lookUp()
        System.setProperty("rawbike.backend", backend.url)
    }

    @Test
    fun deviceOptionsTraceGeofencesMapTypeAndRecentre() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val phone = shadowOf(app.getSystemService(LocationManager::class.java))
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        providers.forEach { phone.setProviderEnabled(it, true) }
        // Each fix goes to both providers, since the screen may listen on either one.
        fun fix(lat: Double, lng: Double) = providers.forEach {
            phone.simulateLocation(Location(it).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            idle()
        }
        store {
            geofences.add(Geofence(nextId(), device.accountId, "Harbour", "", "CIRCLE", 150, listOf(59.5 to 18.5), mutableListOf(device.id)))
            // Depot's centre is 0.002° of latitude, about 223 m, north of Harbour's. A fix at
            // Harbour's centre is therefore inside both Harbour's 150 m and Depot's 300 m.
            geofences.add(Geofence(nextId(), device.accountId, "Depot", "", "CIRCLE", 300, listOf(59.502 to 18.5), mutableListOf(device.id)))
        }
        val (main, row) = deviceList()
        row.findViewById<View>(R.id.option_main_rl).performClick()
        idle()
        main.findViewById<View>(R.id.ll_view_current_location).performClick()
        val screen = Robolectric.buildActivity(MyMotorCycleActivity::class.java, started(main)).setup()
        val a = screen.get()
        waitFor("marker") { map(a).markers.size == 1 }
        // The tracker moves onto Harbour's centre, which is where the trace below ends.
        moveTo(screen, 59.5, 18.5)

        a.findViewById<View>(R.id.iv_arrow).performClick()
        idle()
        fix(59.7, 18.7)
        // After the arrow is pressed the camera follows the phone's own fix, not the tracker.
        assertEquals(LatLng(59.7, 18.7), map(a).cameraPosition.target)
        // Kept so the test can later check that turning on geofences disconnected this client.
        val located = a.mGoogleApiClient!!

        a.findViewById<View>(R.id.iv_settings).performClick()
        idle()
        val options = a.supportFragmentManager.findFragmentByTag(MapOptionSpecificDevice.TAG)!!.requireView().findViewById<RecyclerView>(R.id.rv_options)
        row(options, 2)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        // The trace runs from the day's last report, h = 4, to the position moveTo added.
        val trace = listOf(latLng(store { device.positions[4] }), LatLng(59.5, 18.5))
        assertEquals(trace, map(a).polylines.last().points)
        refresh(screen) // the tracker has not moved: the trace stays
        assertEquals(trace, map(a).polylines.last().points)
        row(options, 2)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        // Turning the trace off removes its polyline but keeps the device marker in place.
        assertTrue(map(a).polylines.isEmpty())
        assertEquals(LatLng(59.5, 18.5), map(a).markers.single().position)

        // After the location was shown, the geofences are still registered, each with its own radius.
        row(options, 3)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        waitFor("geofence drawn") { map(a).circles.isNotEmpty() }
        // Showing geofences ended the location client that the arrow had started.
        assertFalse(located.isConnected)
        fix(59.5, 18.5)
        // A fix at 59.5, 18.5 lies inside both circles, so one transition names both geofences.
        val entered = shadowOf(app).peekNextStartedService()!!
        assertEquals(GeofenceRegistrationService::class.java.name, entered.component!!.className)
        assertEquals(setOf("Harbour", "Depot"), GeofencingEvent.fromIntent(entered)!!.triggeringGeofences!!.map { it.requestId }.toSet())
        // Cleared so that the null check below sees only starts made after geofences were turned
        // off.
        shadowOf(app).clearStartedServices()
        row(options, 3)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        idle()
        assertTrue(map(a).circles.isEmpty())
        // Leaving and re-entering with geofences off must start no transition service.
        fix(59.6, 18.5)
        fix(59.5, 18.5)
        assertNull(shadowOf(app).peekNextStartedService())

        row(options, 1)!!.findViewById<View>(R.id.option_main_rl).performClick()
        row(MapTypeDevice.mRecyclerMaptype!!, 2)!!.performClick()
        idle()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(a).mapType)
        // Picking row 2, satellite, stores 3 for the device in the local database, the same value
        // the edit test stores for satellite.
        assertEquals(3, AppDatabase.getInstance(a)!!.deviceDao().loadDeviceById(device.id).mapType)

        // Leaving the screen ends its location updates and its client.
        val left = map(a)
        val camera = left.cameraPosition.target
        screen.pause().stop().destroy()
        // Runs queued work for 11 minutes of looper time, so any scheduled location request would
        // fire if it were still registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)) // past the screen's location interval
        fix(59.8, 18.8)
        // A fix after the screen is destroyed must not move the camera of the map it left behind.
        assertEquals(camera, left.cameraPosition.target)
        assertFalse(a.mGoogleApiClient!!.isConnected)
    }

    @Test
    fun traceAndGeofencesTurnedOffBeforeTheFirstRefresh() {
        val (main, row) = deviceList()
        settle() // the map tab's row for the device, if it made one, is replaced by one with trace and geofences on
        // Puts back a single device row, with trace and geofences on, after whatever the map tab
        // stored.
        AppDatabase.getInstance(app).run { clearAllTables(); deviceDao().insertDevicesData(DeviceUnitData(device.id, device.name, ArrayList(), true, true, 1, 1)) }
        row.findViewById<View>(R.id.mImgLocation).performClick()
        val screen = Robolectric.buildActivity(MyMotorCycleActivity::class.java, started(main)).create().start().postCreate(null)
        val a = screen.get()
        idle() // the map is ready; the screen stays started, not resumed, so no refresh has run
        a.findViewById<View>(R.id.iv_settings).performClick()
        idle()
        val options = a.supportFragmentManager.findFragmentByTag(MapOptionSpecificDevice.TAG)!!.requireView().findViewById<RecyclerView>(R.id.rv_options)
        // Both options are switched off before the first resume, so the first refresh has to
        // honour the switched-off state.
        row(options, 3)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        row(options, 2)!!.findViewById<View>(R.id.iv_switch_selected).performClick()
        screen.resume()
        waitFor("marker") { map(a).markers.size == 1 }
        assertTrue(map(a).polylines.isEmpty() && map(a).circles.isEmpty())
    }

    @Test
    fun mapViewSheetShowsItsCloseIconAndLineAgainWhenCollapsed() {
        // setup() runs the whole lifecycle, and idle lets the bottom sheet attach before its state
        // is set.
        val a = Robolectric.buildActivity(MapViewActivity::class.java).setup().get()
        idle()
        val views = listOf(a.findViewById<View>(R.id.mImgClose), a.findViewById<View>(R.id.mViewLine))
        a.sheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        idle()
        assertEquals(listOf(View.GONE, View.GONE), views.map { it.visibility })
        a.sheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        idle()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), views.map { it.visibility })
    }
}

/**
 * Tests of the location history flow, the history and report screens, and their handling of bad
 * replies.
 */
class LocationHistoryJobsTest : TrackerDay() {

    /** FileProvider keeps the storage roots it read first as long as the process lives; each test has its own storage. */
    @After
    fun forgetSharedRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** The device's options, then its location history. */
    private fun history(): Pair<MainActivity2, Fragment> {
        val (main, row) = deviceList()
        row.findViewById<View>(R.id.option_main_rl).performClick()
        idle()
        main.findViewById<View>(R.id.mllLocalHistory).performClick()
        idle()
        // The history fragment is the last LocalHistoryFragment added to the home screen's
        // fragments.
        return main to main.supportFragmentManager.fragments.last { it is LocalHistoryFragment }
    }

    /** Opens a date/time row's picker and confirms today (for a date row) at [hour]:00. */
    private fun pick(history: Fragment, row: Int, hour: Int) {
        history.requireView().findViewById<View>(row).performClick()
        idle()
        val picker = history.parentFragmentManager.fragments.last { it is LocationHistoryDateFragment }.requireView()
        // A date row's picker shows the calendar first, so a first confirm keeps today's date and
        // moves on to the time picker. A time row's picker goes straight to the time.
        if (picker.findViewById<View>(R.id.mCalendarView).visibility == View.VISIBLE) picker.findViewById<View>(R.id.mBtnConfirm).performClick()
        picker.findViewById<TimePicker>(R.id.mTimerPicker).apply { this.hour = hour; minute = 0 }
        picker.findViewById<View>(R.id.mBtnConfirm).performClick()
        idle()
    }

    private fun fetch(main: MainActivity2, history: Fragment): Intent? {
        history.requireView().findViewById<View>(R.id.mTvFetchHistory).performClick()
        // Null when pressing fetch started nothing or started a screen other than the history one.
        return started(main)?.takeIf { it.component?.className == FetchDeviceHistoryActivity::class.java.name }
    }

    @Test
    fun historyDrawsRouteAndPointsAndSavesReport() {
        val (main, history) = history()
        // Each date row also sets a time, and the later time row overrides it. So start becomes
        // today 07:00 and end becomes today 20:00, as the extras show.
        pick(history, R.id.mllStartDate, 5)
        pick(history, R.id.mllStartTime, 7)
        pick(history, R.id.mllEndStart, 23)
        pick(history, R.id.mllEndTime, 20)
        val intent = fetch(main, history)!!
        assertEquals("${LocalDate.now()} 07:00:00", intent.getStringExtra("START_DATE"))
        assertEquals("${LocalDate.now()} 20:00:00", intent.getStringExtra("END_DATE"))
        val a = Robolectric.buildActivity(FetchDeviceHistoryActivity::class.java, intent).setup().get()
        val points = store { device.positions.map { latLng(it) } }
        waitFor("route") { map(a).polylines.isNotEmpty() }
        assertEquals(points, map(a).polylines[0].points)
        // The end marker comes first, then the start marker.
        assertEquals(listOf(points.last(), points.first()), map(a).markers.map { it.position })
        val metres = points.zipWithNext { p, q -> distanceMetres(p.latitude, p.longitude, q.latitude, q.longitude) }.sum()
        // Each step is about 1.11 km north and 1.14 km east, about 1.59 km. Four steps make about
        // 6.4 km, shown truncated as "6 kilometer".
        assertEquals("${(metres / 1000).toInt()} kilometer", a.findViewById<TextView>(R.id.mTvDistance).text)
        // 08:00 to 12:00 gives four hours.
        assertEquals("0d, 4h, 0m", a.findViewById<TextView>(R.id.mTvTotalTime).text)

        a.findViewById<View>(R.id.iv_show_points).performClick()
        // The five positions give four point markers.
        waitFor("points") { a.markersList.size == 4 }
        for (m in a.markersList) {
            val point = m.tag as FetchHistoryResponseModel
            assertEquals(m.position, LatLng(point.latitude, point.longitude))
        }

        a.findViewById<View>(R.id.mTvGetReport).performClick()
        waitFor("report") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("downloaded", ShadowToast.getTextOfLatestToast())
        val report = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).listFiles()!!.first { it.name.startsWith("report_") }
        // The exported sheet read back holds five rows.
        assertEquals(5, ExcelUtil.readExcelNew(a, android.net.Uri.fromFile(report), report.path)!!.size)
    }

    @Test
    fun historyRefusesEndBeforeStartAndShowsServerMessageForEmptyRange() {
        val (main, history) = history()
        pick(history, R.id.mllStartDate, 20)
        // The end, 07:00, is before the start, 20:00, so no history screen opens and the error
        // dialog shows.
        pick(history, R.id.mllEndStart, 7)
        assertNull(fetch(main, history))
        assertEquals(app.getString(R.string.please_check_start_end_datetime), ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text)

        // 20:00 to 22:00 holds no report, so the server's no-position message is shown instead of
        // a route.
        pick(history, R.id.mllEndStart, 22)
        val a = Robolectric.buildActivity(FetchDeviceHistoryActivity::class.java, fetch(main, history)).setup().get()
        waitFor("message") { ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text == a.getString(R.string.no_position) }
        assertTrue(map(a).polylines.isEmpty())
    }

    /**
     * Device data with the test device's id and IMEI, and empty or default values everywhere else.
     */
    private fun deviceData(name: String) =
        GetPositionArrayData(device.id, name, device.imei, "", "", "", "default", "", 0.0, 0.0, 0, "", "", "", "", "", 0, true, false, false, "", true, false, false, "")

    /** The history screen for today's [from] to [to] (hh:mm). */
    private fun historyScreen(from: String, to: String) = Robolectric.buildActivity(FetchDeviceHistoryActivity::class.java,
        Intent(app, FetchDeviceHistoryActivity::class.java).putExtra("START_DATE", "${LocalDate.now()} $from:00")
            .putExtra("END_DATE", "${LocalDate.now()} $to:00").putExtra("DEVICE_DATA", deviceData("Blue bike"))).setup().get()

    /**
     * Null unless the error dialog is showing, so a dialog left hidden from before does not count.
     */
    private fun shownMessage() = ErrorMessageDialog.dialog?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.mTvMessage)?.text?.toString()

    @Test
    fun historyPointsNeedTwoPositions() {
        // No position in the period: the request fails, and there are no points to show.
        val none = historyScreen("05:00", "06:00")
        // 05:00 to 06:00 ends before the first report at 08:00.
        waitFor("message") { shownMessage() == app.getString(R.string.no_position) }
        none.findViewById<View>(R.id.iv_show_points).performClick()
        settle()
        assertFalse(ProgressDialog.isDialogShowing())
        // One position: the route is its start, with no point after it.
        val one = historyScreen("07:00", "08:30")
        waitFor("route") { map(one).polylines.isNotEmpty() }
        one.findViewById<View>(R.id.iv_show_points).performClick()
        settle()
        assertFalse(ProgressDialog.isDialogShowing())
        assertTrue(one.markersList.isEmpty())
    }

    @Test
    fun historyReplyWithoutPointsOrInAnotherFormIsReported() {
        // An empty array, and an array holding only the totals entry: each must be reported as an
        // error.
        for (reply in listOf("[]", "[{\"TotalDistance\":\"0\",\"TotalTime\":\"4h\"}]")) {
            ErrorMessageDialog.hideDialog()
            val screen = historyScreen("07:00", "20:00")
            ProgressDialog.showDialog(screen) // the wait its fetch begins with, whether or not its own reply came first
            screen.responseCallback.onSuccess(reply)
            assertFalse(ProgressDialog.isDialogShowing())
            assertEquals(app.getString(R.string.something_went_wrong), shownMessage())
            // Lets the screen's own fetch finish before the next screen is built.
            settle()
        }
    }

    @Test
    fun localHistoryRepliesReplaceTheListOrAreReported() {
        val (main, history) = history()
        val reply = (history as LocalHistoryFragment).responseCallback
        fun point(id: Int) = """{"id":$id,"name":"Blue bike","address":"","altitude":0,"course":0,"latitude":59.3,"longitude":18.0,"speed":36,"fixtime":"2024-05-01T08:00:00.000Z"}"""
        val totals = """{"TotalDistance":"0","TotalTime":"Days: 0 Hours: 0 Minutes: 0 Seconds: 0"}"""
        reply.onSuccess("[${point(1)},${point(2)},$totals]")
        reply.onSuccess("[${point(3)},$totals]")
        val shown = started(main)!!
        // The second reply replaced the first, so the opened screen gets only point 3. The
        // trailing totals entry is not part of the list.
        assertEquals(listOf(3), (shown.getSerializableExtra("HISTORY") as List<*>).map { (it as FetchHistoryResponseModel).id })

        // An entry without its fields ends the wait with a message, and nothing opens.
        ProgressDialog.showDialog(main)
        reply.onSuccess("[{\"id\":4},$totals]")
        assertFalse(ProgressDialog.isDialogShowing())
        assertEquals(app.getString(R.string.something_went_wrong), shownMessage())
        // No new screen was started, so the latest started intent is still the one from the valid
        // reply.
        assertTrue(started(main) === shown)
    }

    @Test
    fun reportWithoutRowsEndsItsWait() {
        val report = Robolectric.buildActivity(HistoryReportActivity::class.java).setup().get()
        // A workbook with a header row and no data rows.
        report.responseCallback.onSuccess(ResponseBody.create(null, Documents.xlsx(listOf("Time"), emptyList())))
        waitFor("no data") { ShadowToast.getTextOfLatestToast() == "no data" }
        assertFalse(ProgressDialog.isDialogShowing())
    }

    /** The report table, handed [sheet] as its download. */
    private fun table(sheet: ByteArray) = Robolectric.buildActivity(DemoTest::class.java).setup().get()
        .also { it.responseCallback.onSuccess(ResponseBody.create(null, sheet)) }

    /**
     * Builds an XSSF workbook in memory with the given content and returns its bytes.
     */
    private fun book(fill: XSSFWorkbook.() -> Unit) = ByteArrayOutputStream().also { XSSFWorkbook().apply(fill).write(it) }.toByteArray()

    /**
     * Passes only once the error message is up and the progress dialog has closed.
     */
    private fun reported() = waitFor("reported") { shownMessage() == app.getString(R.string.something_went_wrong) && !ProgressDialog.isDialogShowing() }

    @Test
    fun reportTableShowsTheTextAFormulaGives() {
        val table = table(book {
            val sheet = createSheet()
            sheet.createRow(0).apply { listOf("Time", "Latitude", "Longitude", "Speed", "Address", "Device").forEachIndexed { i, h -> createCell(i).setCellValue(h) } }
            sheet.createRow(1).apply { createCell(0).setCellValue("2024-05-01 08:00:00"); createCell(4).cellFormula = "\"Harbour \"&\"Road\"" }
            // evaluateAll stores each formula's result in the cell, so the table can show the text
            // "Harbour Road" rather than the formula.
            creationHelper.createFormulaEvaluator().evaluateAll()
        })
        val rows = table.findViewById<TableLayout>(R.id.tableLayout2)
        // The header row does not become a table row, so one data row with six cells is expected.
        waitFor("table") { rows.childCount == 1 && (rows.getChildAt(0) as android.view.ViewGroup).childCount == 6 }
        assertEquals("Harbour Road", ((rows.getChildAt(0) as android.view.ViewGroup).getChildAt(4) as TextView).text.toString())
    }

    @Test
    fun reportTableReportsAnErrorPage() {
        // Bytes that are not a workbook at all.
        table("<html>Bad gateway</html>".toByteArray())
        reported()
    }

    @Test
    fun reportTableReportsAWorkbookWithoutSheets() {
        table(book {})
        reported()
    }

    @Test
    fun reportScreensReadTheExportIntoTheirTables() {
        val today = LocalDate.now()
        val (name, positions) = store { device.name to device.positions.toList() }
        val data = deviceData(name)
        // On a phone the Documents folder lies in the external storage that FileProvider shares.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).parentFile!!.toPath())
        forgetSharedRoots()
        val report = Robolectric.buildActivity(HistoryReportActivity::class.java, Intent(app, HistoryReportActivity::class.java)
            .putExtra("START_DATE", "$today 07:00:00").putExtra("END_DATE", "$today 20:00:00").putExtra("DEVICE_DATA", data)).setup().get()
        waitFor("report read") { started(report) != null }
        assertEquals(DemoTest::class.java.name, started(report)!!.component!!.className)
        // Column 1 of each read row is the latitude with six decimals, formatted in the US locale.
        assertEquals(positions.map { String.format(java.util.Locale.US, "%.6f", it.latitude) }, report.readExcelList!!.map { it[1] })

        val table = Robolectric.buildActivity(DemoTest::class.java, started(report)).setup().get()
        assertEquals(name, table.findViewById<TextView>(R.id.mTvTitle).text)
        val rows = table.findViewById<TableLayout>(R.id.tableLayout2)
        // Five data rows, one per report. Row 4's first cell is the time of the 12:00 report.
        waitFor("table") { rows.childCount == 5 && (rows.getChildAt(4) as android.view.ViewGroup).childCount == 6 }
        assertEquals(local(positions[4]), ((rows.getChildAt(4) as android.view.ViewGroup).getChildAt(0) as TextView).text)

        // Both screens share the report as a content link.
        report.findViewById<View>(R.id.mllShare).performClick()
        table.findViewById<View>(R.id.mllSharee).performClick()
        for (screen in listOf(report, table)) {
            val shared = started(screen)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("content", shared.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest {

    @Test
    fun periodMustEndAfterItStartsOnTheTwentyFourHourClock() {
        val c = CommonMethods()
        assertTrue(c.isDateAfter("2024-05-01 11:00:00", "2024-05-01 12:30:00"))
        // Equal times are not "after", and neither is 13:00 against 12:30, which tests the 24-hour
        // reading.
        assertFalse(c.isDateAfter("2024-05-01 12:30:00", "2024-05-01 12:30:00"))
        assertFalse(c.isDateAfter("2024-05-01 13:00:00", "2024-05-01 12:30:00"))
    }

    @Test
    fun downloadRemovedWhileWatchedIsReportedAsFailed() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        var failed: String? = null
        SavePdfUtil.downloadPdf(screen, "https://receipts.invalid/1.pdf", object : DownloadPdfListerner {
            override fun onDownloadComplete(msg: String, filePath: File) {}
            override fun onDownloadFail(msg: String) { failed = msg }
        })
        // The user cancels it in the phone's downloads.
        val manager = screen.getSystemService(DownloadManager::class.java)
        // Takes the id of the latest request to be the request count minus one, and removes it as
        // a user cancelling would.
        manager.remove(shadowOf(manager).requestCount - 1L)
        val end = System.currentTimeMillis() + 15000
        // Polls for up to 15 s, idling the main looper and sleeping so that background work can
        // report the failure.
        while (failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Download has been failed, please try again", failed)
    }

    @Test
    fun traceSegmentNeedsMoreThanTwentyMetres() {
        // 0.0001° of latitude is about 11 m, and 0.0003° is about 33 m, on either side of 20 m.
        assertFalse(CommonMethods().isFartherThan20Meters(59.0, 18.0, 59.0001, 18.0))
        assertTrue(CommonMethods().isFartherThan20Meters(59.0, 18.0, 59.0003, 18.0))
    }
}
