package com.fenmenix.rawbike

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backendstub.Account
import backendstub.Device
import backendstub.Geofence
import backendstub.Session
import backendstub.Store
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.MarkerCategory
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.edit_devices.EditDeviceActivity
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleActivity
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.activities.startup.ScanQrCodeActivity
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.dialogs.DeleteConfirmation
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.fragments.bottom_bar.MapFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.MapResponseCallback
import com.fenmenix.rawbike.view.fragments.bottom_bar.ViewCreatedTimerTask
import com.fenmenix.rawbike.view.fragments.editdevices.EditDeviceFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** Jobs 6 to 8: the map tab, the device list tab and a device's options. */
class DeviceJobsTest : AppTest() {

    /**
     * Null until loggedIn builds the activity; tests keep the controller to drive pause, resume,
     * stop, restart and recreate, so main!! fails if loggedIn was not called first.
     */
    private var main: ActivityController<MainActivity2>? = null
    /**
     * Set inside loggedIn's store block before the before callback runs, so that callback can
     * attach records to acc.id.
     */
    private lateinit var acc: Account
    /**
     * The fixes reported for Alpha and Bravo; marker and camera checks compare LatLng values for
     * equality, so these must equal the reported numbers exactly.
     */
    private val alpha = LatLng(59.33, 18.06)
    private val bravo = LatLng(57.7, 11.97)

    /** A logged-in account with Alpha and Bravo positioned and Charlie never heard from. */
    private fun loggedIn(before: Store.() -> Unit = {}): MainActivity2 {
        // Empties the app's local device table before seeding, so a later loadDeviceById check
        // sees only rows this test caused.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().deleteAll()
        store {
            acc = Account(nextId(), "Ann", "ann@example.com", "secret1").also { accounts.add(it) }
            // Runs under the same store lock once acc exists and before the devices are added, so
            // extra records such as a geofence can use acc.id.
            before()
            // The token saved to ACCESS_TOKEN below; clearing sessions later leaves this token
            // unknown to the backend, which the first map test uses to reach the logout screen.
            sessions["tok1"] = Session("tok1", acc.id)
            for ((i, name) in listOf("Alpha", "Bravo", "Charlie").withIndex()) {
                // The IMEIs are built from the index, so Alpha, Bravo and Charlie get
                // 351000000000000, 351000000000001 and 351000000000002. Only Bravo is given the
                // category car_red.
                devices.add(Device(nextId(), acc.id, "35100000000000$i", name).apply { if (name == "Bravo") category = "car_red" })
            }
        }
        // Charlie gets no fix, which is why the map tests wait for two markers, not three.
        backend.reportPosition(device("Alpha").imei, alpha.latitude, alpha.longitude)
        backend.reportPosition(device("Bravo").imei, bravo.latitude, bravo.longitude)
        SharedPrefs.save("ACCESS_TOKEN", "tok1")
        SharedPrefs.save("IS_USER_LOGIN", true)
        SharedPrefs.save("DEVICE_LANGUAGE", "en")
        // Both map settings start at 1, so the first tap on the regular label in
        // mapOptionsAndVehicleChoice saves 2 and the second saves 1 again.
        SharedPrefs.save("MAP_TYPE", 1)
        SharedPrefs.save("MAP_TYPE_REGULAR", 1)
        // setup() takes the activity through create, start and resume; AppTest's lifecycle
        // callbacks record each step.
        main = Robolectric.buildActivity(MainActivity2::class.java).setup()
        return main!!.get()
    }

    /**
     * Reads under the store lock and throws if no device has that name; once Alpha is renamed in
     * deviceOptions, later calls must ask for "Alfa".
     */
    private fun device(name: String) = store { devices.first { it.name == name } }
    /**
     * Advances the main looper's clock by 200 ms, running what is posted or due in that window;
     * unlike waitFor, it does not wait for network replies.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * The fragment now shown in fragment_container; the !! makes a missing fragment fail the test
     * at once.
     */
    private fun fragment(a: MainActivity2): Fragment = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    /**
     * The idle after the click lets posted effects, such as fragment transactions and dialogs, run
     * before the caller reads the screen.
     */
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick().also { idle() }

    /** The row views of a list, laid out as a screen would. */
    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView makes row views only when measured and laid out; a 1080 by 6000 px box is
        // tall enough to lay out every row of these short lists, and only laid-out children are
        // returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Matches the row's text exactly and throws if none matches; the last line of
     * deviceListRefreshDeleteOpenAndAdd relies on this to check that Echo is listed.
     */
    private fun row(rv: RecyclerView, textId: Int, text: String) =
        rows(rv).first { it.findViewById<TextView>(textId).text.toString() == text }

    /**
     * The idle lets the map fragment attach its SupportMapFragment before the map is read; map!!
     * fails the test if it is still absent.
     */
    private fun mapOf(a: MainActivity2): GoogleMap {
        val f = a.supportFragmentManager.findFragmentByTag("mapfragment")!!
        idle()
        return (f.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map!!
    }

    /**
     * Taps the list icon, then waits until the adapter holds as many devices as the backend. The
     * condition runs under the store's lock inside waitFor, so reading backend.store directly
     * there is guarded. The settle lets any remaining replies land before rows are read.
     */
    private fun deviceList(a: MainActivity2): RecyclerView {
        a.findViewById<View>(R.id.iv_list).performClick()
        idle()
        val rv = fragment(a).requireView().findViewById<RecyclerView>(R.id.rv_devices)
        waitFor("device list") { rv.adapter?.itemCount == backend.store.devices.size }
        settle()
        return rv
    }

    /** The device list's menu of the named device: its options screen. */
    private fun options(a: MainActivity2, name: String): View {
        // The options screen replaces the list in fragment_container, so its view is the one
        // returned.
        row(deviceList(a), R.id.mTvMyDeviceName, name).findViewById<View>(R.id.mImgMenu).performClick()
        idle()
        return fragment(a).requireView()
    }

    /** The view [id] of the shown dialog that holds it: the map's poll may show its own notice on top. */
    private fun inDialog(id: Int): View = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }.findViewById(id)
    private fun dialogClick(id: Int) = inDialog(id).performClick().also { idle() }

    @Test
    fun mapTabShowsTheDevicesAndFollowsThem() {
        // The dialog holder is static, so it is reset here; otherwise a notice left by an earlier
        // test could satisfy the wait below.
        FailedConnection.dialog = null
        val a = loggedIn()
        val map = mapOf(a)
        waitFor("markers") { map.markers.size == 2 }
        assertEquals(setOf(alpha, bravo), map.markers.map { it.position }.toSet())
        waitFor("no data plan notice") { FailedConnection.dialog?.isShowing == true }
        assertEquals(a.getString(R.string.no_data_plan), FailedConnection.dialog!!.findViewById<TextView>(R.id.mTitle).text)

        // Alpha's marker is picked by position, because marker order is not relied on.
        val marker = map.markers.first { it.position == alpha }
        map.clickMarker(marker)
        map.clickInfoWindow(marker)
        // Taking the start removes it from the starts list, so the later started(a) check can only
        // match a start made after this one, such as the logout.
        val intent = takeStarted(a)!!
        assertEquals(MyMotorCycleActivity::class.java.name, intent.component!!.className)
        assertEquals("Alpha", (intent.getSerializableExtra("VIEW_MORE_INFO") as GetPositionArrayData).name)

        // Back from the device screen, the timer polls again and the marker follows the tracker.
        backend.reportPosition(device("Alpha").imei, 59.4, 18.1)
        // Pausing and resuming the screen makes it poll again; the new fix must then move Alpha's
        // marker.
        main!!.pause().resume()
        waitFor("moved marker") { map.markers.any { it.position == LatLng(59.4, 18.1) } }

        // With no sessions, the stored token is rejected on the next poll, and the test expects
        // the app to start LogoutActivity.
        store { sessions.clear() }
        main!!.pause().resume()
        waitFor("logout") { started(a)?.component?.className == LogoutActivity::class.java.name }
    }

    @Test
    fun mapOptionsAndVehicleChoice() {
        // The permission grant and the enabled GPS provider let the my-location option switch the
        // map's location layer on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The geofence is a circle centred on Alpha's fix, so the circle check below compares it
        // with 59.33, 18.06.
        val a = loggedIn { geofences.add(Geofence(nextId(), acc.id, "Home", "", "CIRCLE", 200, listOf(59.33 to 18.06), mutableListOf())) }
        val map = mapOf(a)
        waitFor("markers") { map.markers.size == 2 }
        val mapView = a.supportFragmentManager.findFragmentByTag("mapfragment")!!.requireView()
        // Opens the options dialog before each pick and taps a row by position. As used here, row
        // 0 is my location, 1 the map type, 2 the trace, 3 the geofences and 4 the larger marker
        // icon.
        fun option(pos: Int, id: Int) {
            click(mapView, R.id.iv_settings)
            val dialog = a.supportFragmentManager.findFragmentByTag("MapOptionsDialog")!!
            rows(dialog.requireView().findViewById(R.id.rv_options))[pos].findViewById<View>(id).performClick()
            idle()
        }
        option(3, R.id.iv_switch_selected)
        waitFor("geofence") { map.circles.size == 1 }
        assertEquals(LatLng(59.33, 18.06), map.circles[0].center)
        // The icon height is read before row 4 is switched, so the next check can compare against
        // it.
        val plainHeight = map.markers[0].icon.bitmap!!.height
        option(4, R.id.iv_switch_selected)
        assertTrue(map.markers[0].icon.bitmap!!.height > plainHeight)
        option(0, R.id.option_main_rl)
        assertTrue(map.isMyLocationEnabled)
        option(1, R.id.option_main_rl)
        // The regular label names the other style, as the row binds it: "light" once dark (2) is saved.
        val regular = rows(inDialog(R.id.mREcyclerMaptype) as RecyclerView)[0].findViewById<TextView>(R.id.mTvMapRegular)
        // Each pair is the saved value after one tap and the label then shown: 1 becomes 2 with
        // the light label, then 2 becomes 1 with the dark label.
        for ((saved, label) in listOf(2 to R.string.light_mode, 1 to R.string.dark_mode)) {
            regular.performClick()
            idle()
            assertEquals(saved, SharedPrefs.getInt("MAP_TYPE_REGULAR"))
            assertEquals(a.getString(label), regular.text)
        }
        // The second row of the map type list is expected to switch the map to hybrid.
        rows(inDialog(R.id.mREcyclerMaptype) as RecyclerView)[1].performClick()
        idle()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)

        // Trace: the next poll joins each online device's stored fix to its new one.
        option(2, R.id.iv_switch_selected)
        // A new fix for Alpha after the trace is on; the next poll should draw a line from the
        // stored fix (alpha) to 59.4, 18.1.
        backend.reportPosition(device("Alpha").imei, 59.4, 18.1)
        main!!.pause().resume()
        waitFor("trace") { map.polylines.any { it.points == listOf(alpha, LatLng(59.4, 18.1)) } }

        click(mapView, R.id.mTvChoose)
        // Picking Bravo in the vehicle list must centre the camera on Bravo's reported fix.
        row(inDialog(R.id.mRecyclerView) as RecyclerView, R.id.mTvVehicleName, "Bravo")
            .findViewById<View>(R.id.mllVehicle).performClick()
        idle()
        assertEquals(bravo, map.cameraPosition.target)
    }

    @Test
    fun deviceListRefreshDeleteOpenAndAdd() {
        val a = loggedIn()
        val rv = deviceList(a)
        // All three devices are listed, Charlie included, even though Charlie has no fix.
        assertEquals(3, rv.adapter!!.itemCount)
        // Delta exists only in the backend until the list is refreshed.
        store { devices.add(Device(nextId(), acc.id, "351000000000009", "Delta")) }
        val swipe = fragment(a).requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refreshed list") { rv.adapter!!.itemCount == 4 }

        row(rv, R.id.mTvMyDeviceName, "Delta").findViewById<View>(R.id.mImgdelete).performClick()
        dialogClick(R.id.mTvDelete)
        // Waits for both the backend removal and the list shrinking back to three, so the next row
        // lookup sees the new list.
        waitFor("removed") { backend.store.devices.none { it.name == "Delta" } && rv.adapter!!.itemCount == 3 }

        row(rv, R.id.mTvMyDeviceName, "Charlie").findViewById<View>(R.id.option_main_rl).performClick()
        idle()
        assertEquals("Charlie", fragment(a).requireView().findViewById<TextView>(R.id.mTvDeviceName).text)
        // Opening a device is expected to store it in the app's local database; the stored row's
        // first entry must carry Charlie's id.
        val stored = AppDatabase.getInstance(a).deviceDao().loadDeviceById(device("Charlie").id)
        assertEquals(device("Charlie").id, stored.list!![0].deviceId)

        a.supportFragmentManager.popBackStack()
        idle()
        click(fragment(a).requireView(), R.id.mImgAddDevice)
        val add = fragment(a).requireView()
        add.findViewById<EditText>(R.id.mEdtDeviceName).setText("Echo")
        click(add, R.id.mTvScan)
        // The scan screen's start is taken from the starts list, and its result is handed straight
        // back to the main screen with the IMEI extra.
        val scan = takeStarted(a)!!
        assertEquals(ScanQrCodeActivity::class.java.name, scan.component!!.className)
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("imei", "351000000000077"))
        assertEquals("351000000000077", add.findViewById<EditText>(R.id.mEdtImei).text.toString())
        click(add, R.id.mBtnAddDevice)
        waitFor("added") { backend.store.devices.any { it.name == "Echo" && it.imei == "351000000000077" } }
        // The reply puts a new device list in place of the form; its own reply fills it.
        waitFor("list with Echo") { fragment(a).view?.findViewById<RecyclerView>(R.id.rv_devices)?.adapter?.itemCount == 4 }
        // The lookup throws if Echo is not shown, which makes this line the check itself.
        row(fragment(a).requireView().findViewById(R.id.rv_devices), R.id.mTvMyDeviceName, "Echo")
    }

    @Test
    fun deviceOptions() {
        val a = loggedIn()
        // Alpha now holds two stored positions; the history delete later in this test is expected
        // to leave one.
        backend.reportPosition(device("Alpha").imei, 59.4, 18.1)
        var opts = options(a, "Alpha")
        click(opts, R.id.mImgNoPower)
        waitFor("power uncut") { device("Alpha").powerSwitch == "uncut" }
        settle()

        click(opts, R.id.ll_ps_mode)
        settle()
        click(fragment(a).requireView(), R.id.mImgAggressive)
        click(fragment(a).requireView(), R.id.mBtnSave)
        // The saved mode goes to the backend as the model prefix joined to the mode, here
        // Tracker-aggressive.
        waitFor("power mode") { device("Alpha").pendingPowerMode == "Tracker-aggressive" }
        settle()
        a.supportFragmentManager.popBackStack()
        idle()

        click(opts, R.id.ll_edit_device)
        val edit = fragment(a).requireView()
        // The edit screen fills in after its reply, so the test waits until the IMEI shown matches
        // Alpha's.
        waitFor("edit screen") { edit.findViewById<TextView>(R.id.mTvImeiNumber).text == device("Alpha").imei }
        click(edit, R.id.mllName)
        val named = takeStarted(a)!!
        assertEquals(device("Alpha").imei, (named.getSerializableExtra("DEVICE_DATA") as GetPositionArrayData).uniqueid)
        // The name editor is a separate activity, built here from the intent the edit screen
        // started.
        val editName = Robolectric.buildActivity(EditDeviceActivity::class.java, named).setup().get()
        val field = editName.findViewById<EditText>(R.id.mTvEnterEditDetail)
        field.requestFocus()
        field.setText("Alfa")
        click(editName.window.decorView, R.id.mTvOk)
        // Both conditions are needed: the backend must hold the new name, and the editor must have
        // finished so AppTest can resume the screen under it. From here the device is named Alfa.
        waitFor("renamed") { backend.store.devices.any { it.name == "Alfa" } && editName.isFinishing }
        settle() // the edit screen, resumed, reloads the device

        click(edit, R.id.mllEditDevice)
        val icon = fragment(a).requireView()
        // Rows are picked by position in each list: symbol 2 and colour 7, which the test expects
        // to give car_red.
        rows(icon.findViewById(R.id.mRecyclerSymbol))[2].performClick() // car
        rows(icon.findViewById(R.id.mRecyclerColor))[7].performClick() // red
        click(icon, R.id.mTvConfirm)
        waitFor("icon") { device("Alfa").category == "car_red" }
        // The reply goes back to the edit screen, made anew.
        waitFor("edit screen again") { fragment(a) is EditDeviceFragment && fragment(a).view != null }

        click(fragment(a).requireView(), R.id.mllExternalPower)
        // Voltage row 2 is expected to store an external range of 24 once confirmed.
        rows(fragment(a).requireView().findViewById(R.id.mRecyclerView))[2].findViewById<View>(R.id.mImgVolt).performClick()
        dialogClick(R.id.mTvDelete)
        waitFor("voltage") { device("Alfa").externalRange == 24 }
        settle()
        a.supportFragmentManager.popBackStack()
        idle()

        click(fragment(a).requireView(), R.id.tv_delete_history)
        // The checkbox is ticked first; without it the delete is refused, as checked further down.
        dialogClick(R.id.ivSwitch)
        dialogClick(R.id.mTvDelete)
        waitFor("history removed") { device("Alfa").positions.size == 1 }
        settle()

        // Charlie has no subscription, so the extended info screen should show the no-subscription
        // text.
        opts = options(a, "Charlie")
        click(opts, R.id.ll_extended_information)
        val info = fragment(a).requireView()
        waitFor("extended info") { info.findViewById<TextView>(R.id.mTvEnhet).text == "Charlie" }
        assertEquals(a.getString(R.string.no_subscription), info.findViewById<TextView>(R.id.mTvActive).text)
        a.supportFragmentManager.popBackStack()
        idle()
        click(opts, R.id.ll_edit_device)
        // The history dialog, opened again after a ticked delete, starts unticked and refuses.
        click(fragment(a).requireView(), R.id.tv_delete_history)
        dialogClick(R.id.mTvDelete)
        // The reopened history dialog starts unticked, so Delete shows this error instead of
        // sending a request.
        assertEquals(a.getString(R.string.please_checked_chekbox), ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text)
        ErrorMessageDialog.hideDialog()
        // Both dialogs are held statically, so they are hidden before the next dialog is opened
        // and looked up.
        DeleteConfirmation.hideDialog()
        click(fragment(a).requireView(), R.id.rl_delete_device)
        dialogClick(R.id.mTvDelete)
        waitFor("device removed") { backend.store.devices.none { it.name == "Charlie" } }
    }

    @Test
    fun editDeviceShowsTheServersRejectionAndGoesBack() {
        val a = loggedIn()
        click(options(a, "Bravo"), R.id.ll_edit_device)
        click(fragment(a).requireView(), R.id.mllEditSpeed)
        val intent = takeStarted(a)!!
        // A speed of -5 goes to the backend, and the test expects the backend's own message in the
        // error dialog.
        val speed = Robolectric.buildActivity(EditDeviceActivity::class.java, intent).setup().get()
        speed.findViewById<EditText>(R.id.mTvEnterEditDetail).apply { requestFocus(); setText("-5") }
        click(speed.window.decorView, R.id.mTvOk)
        waitFor("rejection") { ErrorMessageDialog.isDialogShow() }
        assertEquals("Not a valid speed limit", ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text)

        // A new editor built from the same intent checks that the back arrow finishes the screen.
        val back = Robolectric.buildActivity(EditDeviceActivity::class.java, intent).setup().get()
        click(back.window.decorView, R.id.iv_back)
        assertTrue(back.isFinishing)
    }

    @Test
    fun powerModeIsSentAsModelAndMode() {
        val a = loggedIn()
        // Each pair is a model and the mode it should send for no power: the part of the model
        // before -off, "Mini" or "Maxi".
        for ((model, sent) in listOf("MiniTracker" to "Mini-off", "Raw Maxi" to "Maxi-off")) {
            val tracker = device("Alpha")
            // Clearing the pending mode before each round keeps the wait below from matching the
            // value left by the previous round.
            store { tracker.model = model; tracker.pendingPowerMode = null }
            click(options(a, "Alpha"), R.id.ll_ps_mode)
            val ps = fragment(a).requireView()
            settle()
            // For a model containing "Maxi", the standard mode row is expected to be hidden.
            assertEquals(if (model.contains("Maxi")) View.GONE else View.VISIBLE, ps.findViewById<View>(R.id.standard).visibility)
            click(ps, R.id.mImgNoPower)
            click(ps, R.id.mBtnSave)
            waitFor("mode $sent") { device("Alpha").pendingPowerMode == sent }
            settle()
        }
    }

    @Test
    fun mapTabCurrentLocationTimerTickAndBadReply() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val a = loggedIn()
        val map = mapOf(a)
        waitFor("markers") { map.markers.size == 2 }
        val f = a.supportFragmentManager.findFragmentByTag("mapfragment") as MapFragment
        // Each tap on the location arrow follows the phone with one stream, not one more.
        repeat(2) {
            click(f.requireView(), R.id.iv_arrow)
            // The two taps must leave one distinct location listener, not one for each tap.
            assertEquals(1, shadowOf(lm).locationUpdateListeners.distinct().size)
        }

        // A tick while the fragment's thread runs, then two ticks with a thread not yet started.
        val field = MapFragment::class.java.getDeclaredField("thread").apply { isAccessible = true }
        // The latch keeps the first thread alive while the tick runs, so that tick sees the
        // fragment's thread still running; countDown then lets it end.
        val busy = CountDownLatch(1)
        field.set(f, Thread { busy.await() }.apply { start() })
        ViewCreatedTimerTask(f).run()
        busy.countDown()
        // An unstarted thread for the next two ticks, which covers the case of a thread that was
        // never started.
        field.set(f, Thread())
        repeat(2) { ViewCreatedTimerTask(f).run() }
        settle()

        // A reply with an entry lacking its fields is logged, and the markers stay.
        thread { MapResponseCallback(f).onSuccess("[[{\"id\": 1}], []]") }.join()
        idle()
        assertEquals(2, map.markers.size)

        // The stream ends in the background and starts again on return; leaving the tab ends it.
        main!!.pause().stop()
        // Stopping the screen must remove every location listener; restarting it must add back
        // exactly one.
        assertEquals(0, shadowOf(lm).locationUpdateListeners.size)
        main!!.restart().resume()
        idle()
        assertEquals(1, shadowOf(lm).locationUpdateListeners.distinct().size)
        a.findViewById<View>(R.id.iv_list).performClick()
        idle()
        assertEquals(0, shadowOf(lm).locationUpdateListeners.size)
    }

    @Test
    fun optionDialogsAreMadeAgainAndTheDeviceMapTypeToggles() {
        val a = loggedIn()
        val map = mapOf(a)
        waitFor("markers") { map.markers.size == 2 }
        // The system makes a device's options dialog again with no arguments, as after a restore.
        val device = a.supportFragmentManager.fragmentFactory.instantiate(a.classLoader, MapOptionSpecificDevice::class.java.name) as DialogFragment
        device.show(a.supportFragmentManager, "restored")
        idle()
        assertEquals(2, rows(device.requireView().findViewById(R.id.rv_options)).size)
        device.dismiss()
        idle()

        // A device map's regular label toggles both ways and keeps its label on a rebind.
        val sent = ArrayList<Int>()
        MapTypeDevice.showDialog(a, object : ChangeMapTypeAdapter.OnMapTypeItemClick {
            override fun onTypeClick(position: Int, type: Int, subtype: Int) { sent += subtype }
        }, 1, 1)
        val types = MapTypeDevice.mRecyclerMaptype!!
        rows(types)[0].findViewById<View>(R.id.mTvMapRegular).performClick()
        // Forces a rebind, so the label check shows that the label is kept across a rebind.
        types.adapter!!.notifyDataSetChanged()
        assertEquals(a.getString(R.string.light_mode), rows(types)[0].findViewById<TextView>(R.id.mTvMapRegular).text)
        rows(types)[0].findViewById<View>(R.id.mTvMapRegular).performClick()
        assertEquals(listOf(0, 1), sent)
        MapTypeDevice.hideDialog()

        // The map's options dialog, open when the screen turns, comes back with its rows.
        click(a.supportFragmentManager.findFragmentByTag("mapfragment")!!.requireView(), R.id.iv_settings)
        // Recreating the activity with the options dialog open must bring back the dialog with all
        // five rows.
        main!!.recreate()
        idle()
        val options = main!!.get().supportFragmentManager.findFragmentByTag("MapOptionsDialog") as DialogFragment
        assertEquals(5, rows(options.requireView().findViewById(R.id.rv_options)).size)
    }

    @Test
    fun deviceDeleteReplyAfterLeavingTheList() {
        val a = loggedIn()
        row(deviceList(a), R.id.mTvMyDeviceName, "Charlie").findViewById<View>(R.id.mImgdelete).performClick()
        inDialog(R.id.mTvDelete).performClick()
        // The map tab replaces the list before the reply lands.
        a.findViewById<View>(R.id.iv_map).performClick()
        a.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(store { devices.none { it.name == "Charlie" } })
        assertTrue(fragment(a) is MapFragment)
    }

    @Test
    fun iconEditorKeepsAnUnknownColourAndBackBeforeTheReply() {
        val a = loggedIn()
        // car_black matches no colour in the editor's list, so no colour starts out picked.
        store { devices.first { it.name == "Bravo" }.category = "car_black" }
        click(options(a, "Bravo"), R.id.ll_edit_device)
        settle()
        // No colour of the list is the device's, and none is picked: Confirm changes nothing.
        click(fragment(a).requireView(), R.id.mllEditDevice)
        click(fragment(a).requireView(), R.id.mTvConfirm)
        settle()
        assertEquals("car_black", device("Bravo").category)
        assertTrue(fragment(a) is EditDeviceFragment)

        // Red, confirmed, and the back arrow before the reply lands.
        click(fragment(a).requireView(), R.id.mllEditDevice)
        val icon = fragment(a).requireView()
        rows(icon.findViewById(R.id.mRecyclerColor))[7].performClick()
        icon.findViewById<View>(R.id.mTvConfirm).performClick()
        // Back is pressed before the reply, yet the change must still reach the backend and the
        // edit screen must stay in place.
        icon.findViewById<View>(R.id.iv_back).performClick()
        a.supportFragmentManager.executePendingTransactions()
        settle()
        assertEquals("car_red", device("Bravo").category)
        assertTrue(fragment(a) is EditDeviceFragment)
    }

    @Test
    fun markerFollowsCategoryAndStatus() {
        // The category is given in upper case with a status. As checked here, 1 gives the colour's
        // icon, 0 gives the grey variant of the same symbol, and DEFAULT or DEFAULT_BLUE fall back
        // to the default icon.
        val m = MarkerCategory()
        assertEquals(R.drawable.svg_car_red, m.showCustomMarkers("CAR_RED", 1))
        assertEquals(R.drawable.svg_car_grey, m.showCustomMarkers("CAR_RED", 0))
        assertEquals(R.drawable.svg_sailboat_grey, m.showCustomMarkers("SAILBOAT_RED", 0))
        assertEquals(R.drawable.svg_ic_default, m.showCustomMarkers("DEFAULT_BLUE", 1))
        assertEquals(R.drawable.svg_ic_default, m.showCustomMarkers("DEFAULT", 1))
    }
}
