/*
 * Robolectric tests for the alarms tab of MainActivity2, the AlarmDetailActivity map screen and
 * the alarm filter, run against an in-process backend stub. Each test seeds the stub with events
 * through backend.reportEvent, opens the tab, and drives views by clicking them. It then checks
 * both the rows shown and the events left in the stub's store, so a UI change without the matching
 * server call fails. The @Before method stores an account, a session and two devices, and saves
 * the same token in SharedPrefs before any activity is built. Asynchronous replies are awaited
 * with waitFor conditions, and settle is called after clicks.
 */
package com.fenmenix.rawbike

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backendstub.Account
import backendstub.Device
import backendstub.Session
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.filter_events.AlarmDetailActivity
import com.fenmenix.rawbike.view.adapter.AlarmsAdapter
import com.fenmenix.rawbike.view.adapter.FilterEventsAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.ChooseVehicleDialog
import com.fenmenix.rawbike.view.dialogs.ConfirmationAlertDialog
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Alarms tab (job 11): list, refresh, select and delete, detail on the map, filter. */
class AlarmJobsTest : AppTest() {

    /**
     * Assigned in loggedIn before every test; carA's id is also passed into the AlarmResponseModel
     * that the detail screen is opened with.
     */
    private lateinit var carA: Device
    private lateinit var bikeB: Device
    /**
     * Assigned by alarmsTab or directly by a test, and read by alarms(), list() and listOrNull(),
     * so those helpers work only after it is set.
     */
    private lateinit var main: MainActivity2

    /**
     * Adds the device to the stub store with a fresh id under the account, then reports a position
     * for its IMEI at a fixed instant, so each device has a last location when the app loads it.
     */
    private fun device(acc: Account, imei: String, name: String) =
        store { Device(nextId(), acc.id, imei, name).also { devices.add(it) } }.also {
            backend.reportPosition(imei, 59.3, 18.0, time = Instant.parse("2024-03-05T08:00:00Z"))
        }

    /** Logged in, with two devices. */
    @Before
    fun loggedIn() {
        // The session key must equal the ACCESS_TOKEN saved below, so that requests from the app
        // resolve to this account in the stub.
        val acc = store {
            Account(nextId(), "Ann", "ann@example.com", "secret1").also { accounts.add(it); sessions["token-ann"] = Session("token-ann", it.id) }
        }
        // Both devices belong to one account; later reportEvent calls target them by these IMEIs.
        carA = device(acc, "123456789012345", "Car A")
        bikeB = device(acc, "987654321098765", "Bike B")
        // Saved before any activity is built, so MainActivity2 starts with the token and the login
        // flag already in place.
        SharedPrefs.save("ACCESS_TOKEN", "token-ann")
        SharedPrefs.save("IS_USER_LOGIN", true)
    }

    /** The alarms tab, once its list shows [rows] alarms. */
    private fun alarmsTab(rows: Int): Fragment {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab icon is clicked.
        main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        main.findViewById<View>(R.id.iv_alarms).performClick()
        // The wait ends only once the adapter holds exactly rows items. listOrNull is used because
        // the fragment, its view or its adapter may not exist yet, and a null itemCount never
        // equals rows.
        waitFor("alarms") { listOrNull()?.adapter?.itemCount == rows }
        return alarms()
    }

    /**
     * Looked up by tag on every call, because fetching a filtered list puts a new fragment under
     * the same tag; the !! makes a missing fragment fail at once.
     */
    private fun alarms() = main.supportFragmentManager.findFragmentByTag("alarmfragment")!!
    private fun listOrNull() =
        main.supportFragmentManager.findFragmentByTag("alarmfragment")?.view?.findViewById<RecyclerView>(R.id.rv_alarms)
    /**
     * Unlike listOrNull, this throws when the fragment has no view, which suits checks made after
     * the list is known to be there.
     */
    private fun list() = alarms().requireView().findViewById<RecyclerView>(R.id.rv_alarms)
    private fun click(f: Fragment, id: Int) = f.requireView().findViewById<View>(id).performClick()

    /** The rows a RecyclerView shows, laid out on a phone-sized screen. */
    private fun rows(rv: RecyclerView): List<View> {
        // Without an explicit measure and layout the RecyclerView attaches no rows. The returned
        // list holds only rows that fit on a 1080 by 1920 px screen, not every adapter item.
        // Calling it again after a click binds any changed rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    /**
     * True when any dialog Robolectric recorded as shown is still showing and its mTvMessage text
     * equals message. A dialog without that view gives null and does not match.
     */
    private fun shown(message: String) = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(R.id.mTvMessage)?.text?.toString() == message
    }
    /**
     * Uses the dialog that ConfirmationAlertDialog exposes statically; mTvDelete confirms whatever
     * delete is pending.
     */
    private fun confirmDelete() = ConfirmationAlertDialog.dialog!!.findViewById<View>(R.id.mTvDelete).performClick()
    private fun at(text: String) = Instant.parse(text)

    @Test
    fun listSelectAllDeleteEmptyStateAndRefresh() {
        // Three events on two devices. The list is expected newest first: ignitionOn at 12:30:45
        // UTC, then powerCut at 11:00, then vibration a day earlier.
        backend.reportEvent("123456789012345", "ignitionOn", at("2024-03-05T12:30:45Z"), 59.33, 18.06)
        backend.reportEvent("987654321098765", "powerCut", at("2024-03-05T11:00:00Z"))
        backend.reportEvent("123456789012345", "vibration", at("2024-03-04T09:15:00Z"))
        val fragment = alarmsTab(3)
        val first = rows(list())[0]
        // Rows show a label, not the raw type code: "ignitionOn" is expected as "Ignition on".
        assertEquals(listOf("Ignition on", "Power Cut", "Vibration"), rows(list()).map { text(it, R.id.mTvEventName) })
        assertEquals("Car A", text(first, R.id.mTvDeviceName))
        assertEquals("2024-03-05", text(first, R.id.mTvDate))
        val local = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault())
        // The time is compared after formatting the instant in the JVM's default zone, so the row
        // is expected to show local time.
        assertEquals(local.format(at("2024-03-05T12:30:45Z")), text(first, R.id.mTvTime))

        // Enters selection mode, selects every row, then asks for the delete confirmation.
        click(fragment, R.id.mImgSelection)
        click(fragment, R.id.mTvSelectAll)
        click(fragment, R.id.mRlDeleteAlarm)
        confirmDelete()
        waitFor("empty state") { fragment.requireView().findViewById<View>(R.id.mllNoAlarm).visibility == View.VISIBLE }
        // Checks the stub as well as the screen: all three events must be gone on the server side.
        assertTrue(store { events.isEmpty() })
        assertEquals(View.GONE, list().visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.mRlDeleteAlarm).visibility)

        backend.reportEvent("987654321098765", "lowBattery", at("2024-03-06T07:00:00Z"))
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeLayoutalarm)
        // SwipeRefreshLayout gives no getter for its listener, so the private mListener field is
        // read by reflection and onRefresh is called directly, as a swipe gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("list again") { list().visibility == View.VISIBLE }
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.mllNoAlarm).visibility)
        // Only the event reported after the delete comes back, so the refresh fetched fresh data
        // instead of restoring the old list.
        assertEquals(listOf("Low battery"), rows(list()).map { text(it, R.id.mTvEventName) })
        // The tick is back: it starts selecting again.
        click(fragment, R.id.mImgSelection)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.mRlDeleteAlarm).visibility)
    }

    @Test
    fun deletedAlarmIsNotSentAgain() {
        // gone is the newest event, so it becomes row 0, the row selected below.
        val gone = backend.reportEvent("123456789012345", "ignitionOff", at("2024-03-05T12:00:00Z"))
        backend.reportEvent("987654321098765", "ignitionOn", at("2024-03-05T10:00:00Z"))
        val fragment = alarmsTab(2)
        click(fragment, R.id.mImgSelection)
        // In selection mode mImgBell toggles the row's selection.
        rows(list())[0].findViewById<View>(R.id.mImgBell).performClick()
        click(fragment, R.id.mRlDeleteAlarm)
        confirmDelete()
        waitFor("one left") { list().adapter?.itemCount == 1 }
        store {
            // Each remaining event is mapped to its device's name through deviceId, so the check
            // shows that the Bike B event survived.
            assertEquals(listOf("Bike B"), events.map { e -> devices.first { it.id == e.deviceId }.name })
            assertTrue(events.none { it.id == gone.id })
        }
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.mRlDeleteAlarm).visibility)

        // Selection ended with the delete. Selecting again with nothing chosen: the server is asked with no ids and says so.
        click(fragment, R.id.mImgSelection)
        click(fragment, R.id.mRlDeleteAlarm)
        confirmDelete()
        // The event count stays at 1, so the request with no ids removed nothing.
        waitFor("no alarms selected") { shown("No alarms selected") }
        assertEquals(1, store { events.size })
    }

    @Test
    fun selectionSurvivesRebindAndSelectAllTakesEachAlarmOnce() {
        // kept is the newest event and so row 0; row 1 is the Bike B event.
        val kept = backend.reportEvent("123456789012345", "ignitionOff", at("2024-03-05T12:00:00Z"))
        backend.reportEvent("987654321098765", "ignitionOn", at("2024-03-05T10:00:00Z"))
        val fragment = alarmsTab(2)
        click(fragment, R.id.mImgSelection)
        rows(list())[0].findViewById<View>(R.id.mImgBell).performClick()
        // Lays the rows out again so the selection change is bound before the forced rebind below.
        rows(list())
        // The row is bound again (a refresh or scrolling it back): it stays selected.
        list().adapter!!.notifyItemChanged(0)
        rows(list())
        // Reads the adapter's model item, so the check is on the stored selection, not just the
        // row's look.
        assertTrue((list().adapter as AlarmsAdapter).list[0].isSelected)

        // Select all, then take the first one out again: only the second is deleted.
        click(fragment, R.id.mTvSelectAll)
        rows(list())[0].findViewById<View>(R.id.mImgBell).performClick()
        rows(list())
        click(fragment, R.id.mRlDeleteAlarm)
        confirmDelete()
        waitFor("one left") { list().adapter?.itemCount == 1 }
        // Only kept survives, so row 0 was truly out of the delete after select all.
        assertEquals(listOf(kept.id), store { events.map { it.id } })
    }

    @Test
    fun rowDeleteTakesThatRowOnlyOnceConfirmed() {
        val newest = backend.reportEvent("123456789012345", "ignitionOff", at("2024-03-05T12:00:00Z"))
        val middle = backend.reportEvent("987654321098765", "ignitionOn", at("2024-03-05T10:00:00Z"))
        // Reported newest to oldest, so they show as rows 0, 1 and 2.
        val oldest = backend.reportEvent("123456789012345", "vibration", at("2024-03-04T10:00:00Z"))
        val fragment = alarmsTab(3)
        // A row's delete, closed without confirming, deletes nothing later.
        rows(list())[0].findViewById<View>(R.id.mImgdelete).performClick()
        // imgClose dismisses the dialog without confirming.
        ConfirmationAlertDialog.dialog!!.findViewById<View>(R.id.imgClose).performClick()
        click(fragment, R.id.mImgSelection)
        // Row 1 is middle; deleting it through the selection bar must not also take the row 0
        // delete that was cancelled above.
        rows(list())[1].findViewById<View>(R.id.mImgBell).performClick()
        click(fragment, R.id.mRlDeleteAlarm)
        confirmDelete()
        waitFor("two left") { list().adapter?.itemCount == 2 }
        // Sorted so the check does not rely on the order in which the stub keeps its events.
        assertEquals(listOf(newest.id, oldest.id), store { events.map { it.id } }.sorted())

        // A row's delete on a row already selected deletes it.
        click(fragment, R.id.mImgSelection)
        rows(list())[0].findViewById<View>(R.id.mImgBell).performClick()
        // Row 0, newest, is selected first and then deleted through its own icon after
        // confirmation.
        rows(list())[0].findViewById<View>(R.id.mImgdelete).performClick()
        confirmDelete()
        waitFor("one left") { list().adapter?.itemCount == 1 }
        assertEquals(listOf(oldest.id), store { events.map { it.id } })
        // middle, deleted in the first half, must still be absent.
        assertTrue(store { events.none { it.id == middle.id } })
    }

    @Test
    fun alarmsReplyAfterLeavingTheTabIsLeftAlone() {
        backend.reportEvent("123456789012345", "ignitionOn", at("2024-03-05T12:30:45Z"))
        main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        main.findViewById<View>(R.id.iv_alarms).performClick()
        // Commits the tab switch at once, so the device list is chosen while the alarms request
        // may still be pending.
        main.supportFragmentManager.executePendingTransactions()
        // The device list is chosen before the alarms have come.
        main.findViewById<View>(R.id.iv_list).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // Lets the pending alarms reply run. The test passes if nothing fails and the device
        // fragment is still the one shown.
        settle()
        assertEquals("devicefragment", main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.tag)
    }

    @Test
    fun detailFollowsThePhoneOnlyWhileShown() {
        val app = RuntimeEnvironment.getApplication()
        // Location updates need this permission and at least one enabled provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = shadowOf(app.getSystemService(LocationManager::class.java))
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        providers.forEach { phone.setProviderEnabled(it, true) }
        var hour = 0L
        fun fix(lat: Double, lng: Double) {
            // An hour apart, as the screen asks for no fix more often than every ten minutes.
            hour++
            providers.forEach {
                // Each fix is sent through both providers; elapsedRealtimeNanos steps by
                // 3_600_000_000_000 ns, which is one hour per call.
                phone.simulateLocation(Location(it).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = hour * 3_600_000_000_000L })
            }
            settle()
        }
        // Opened without an alarm, the screen asks for no map: the arrow and the fixes after it find none.
        Robolectric.buildActivity(AlarmDetailActivity::class.java).setup().get().findViewById<View>(R.id.iv_arrow).performClick()
        settle()
        // This fix comes after the screen without an alarm; the test fails only if handling it
        // throws.
        fix(59.4, 18.4)

        // Built directly with carA's id, not taken from the list, so this test needs no backend
        // events.
        val alarm = AlarmResponseModel(1, "ignitionOn", "2024-03-05", "12:30:45", 59.33, 18.06, arrayListOf(carA.id), "Car A", false)
        val screen = Robolectric.buildActivity(AlarmDetailActivity::class.java,
            Intent(app, AlarmDetailActivity::class.java).putExtra("ALARM_EVENT_DATA", alarm)).setup()
        val map = (screen.get().supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map!!
        // The pin shows that the map is ready before the arrow is pressed.
        waitFor("pin") { map.markers.isNotEmpty() }
        screen.get().findViewById<View>(R.id.iv_arrow).performClick()
        settle()
        fix(59.5, 18.5)
        // The camera follows the phone: its target is the latest fix.
        assertEquals(LatLng(59.5, 18.5), map.cameraPosition.target)
        screen.pause().stop().destroy()
        fix(59.7, 18.7)
        // After the screen is destroyed, a new fix leaves the camera on the last fix it followed.
        assertEquals(LatLng(59.5, 18.5), map.cameraPosition.target)
    }

    @Test
    fun detailShowsAlarmOnMapWithOptionsAndShare() {
        backend.reportEvent("123456789012345", "ignitionOn", at("2024-03-05T12:30:45Z"), 59.33, 18.06)
        alarmsTab(1)
        // The map screen keeps one row a device for its map options.
        AppDatabase.getInstance(main).deviceDao().insertDevicesData(DeviceUnitData(carA.id, "Car A", ArrayList(), false, false, 0, 0))
        // The testy view on a row opens the detail screen; started reads back the intent it
        // launched.
        rows(list())[0].findViewById<View>(R.id.testy).performClick()
        val intent = started(main)!!
        assertEquals(AlarmDetailActivity::class.java.name, intent.component!!.className)

        fun open(): Pair<AlarmDetailActivity, GoogleMap> {
            // Intent(intent) copies the launch intent, so each call to open builds a separate
            // activity from the same extras.
            val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java, Intent(intent)).setup().get()
            val map = detail.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            waitFor("pin") { map.map?.markers?.isNotEmpty() == true }
            return detail to map.map!!
        }
        val (detail, map) = open()
        // The detail screen shows the raw type code, unlike the label in the list.
        assertEquals("ignitionOn", detail.findViewById<TextView>(R.id.mTvAlert).text.toString())
        assertEquals("Car A", detail.findViewById<TextView>(R.id.mTvDeviceName).text.toString())
        val local = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
        // Date and time are both expected in the device's default zone.
        assertEquals(local.format(at("2024-03-05T12:30:45Z")), detail.findViewById<TextView>(R.id.mTvAlarmTime).text.toString())
        // The marker sits on the event's coordinates, within a tolerance of 1e-9.
        assertEquals(59.33, map.markers[0].position.latitude, 1e-9)
        assertEquals(18.06, map.markers[0].position.longitude, 1e-9)

        // Map options: my location, then map type (hybrid), which the next opening keeps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(detail.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        detail.findViewById<View>(R.id.iv_settings).performClick()
        waitFor("options") { detail.supportFragmentManager.findFragmentByTag("MapOptionsDialog")?.view != null }
        val options = detail.supportFragmentManager.findFragmentByTag("MapOptionsDialog")!!.requireView()
        // Option row 0 turns on my location on the map.
        rows(options.findViewById(R.id.rv_options))[0].findViewById<View>(R.id.option_main_rl).performClick()
        assertTrue(map.isMyLocationEnabled)
        detail.findViewById<View>(R.id.iv_settings).performClick()
        waitFor("options again") { detail.supportFragmentManager.findFragmentByTag("MapOptionsDialog")?.view != null }
        val options2 = detail.supportFragmentManager.findFragmentByTag("MapOptionsDialog")!!.requireView()
        rows(options2.findViewById(R.id.rv_options))[1].findViewById<View>(R.id.option_main_rl).performClick()
        // Row 1 of the map type list selects hybrid.
        rows(MapTypeDevice.dialog!!.findViewById(R.id.mREcyclerMaptype))[1].performClick()
        waitFor("hybrid") { map.mapType == GoogleMap.MAP_TYPE_HYBRID }
        // A fresh activity from open() shows hybrid, so the choice outlives the activity that made
        // it.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, open().second.mapType)

        detail.findViewById<View>(R.id.mllShare).performClick()
        // Sharing starts a chooser; the share intent itself is read from its EXTRA_INTENT, and its
        // text must hold a maps link with the event's coordinates.
        val shared = started(detail)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://maps.google.com/maps?q=59.33,18.06"))
    }

    @Test
    fun filterKeepsChosenTypesDevicesAndPeriod() {
        backend.reportEvent("987654321098765", "vibration", at("2024-03-05T10:00:00Z"))
        val alarms = alarmsTab(1)
        // Opens the filter fragment, which is found by its tag filteralarms.
        click(alarms, R.id.mImgFilter)
        waitFor("filter") { main.supportFragmentManager.findFragmentByTag("filteralarms")?.view != null }
        val filter = main.supportFragmentManager.findFragmentByTag("filteralarms")!!

        // Each missing choice is asked for, in order: type, device, period.
        click(filter, R.id.mTvFetchVehicle)
        assertTrue(shown("Please select at least one alarm type."))
        fun types() = filter.requireView().findViewById<RecyclerView>(R.id.mRecyclerFilterType)
        fun chosen() = (types().adapter as FilterEventsAdapter).list.filter { it.isSelected }.map { it.type }
        for (type in listOf("Ignition on", "Power Cut")) rows(types()).first { text(it, R.id.mTvFilterType) == type }.performClick()
        // Picking these types also shows this notice, and both types still count as chosen, as
        // checked below.
        assertTrue(shown("Support Only by LITE"))
        rows(types())
        // The rows are bound again (a refresh or scrolling them back): the choice stays.
        types().adapter!!.notifyDataSetChanged()
        rows(types())
        assertEquals(listOf("Ignition on", "Power Cut"), chosen())
        click(filter, R.id.mTvFetchVehicle)
        assertTrue(shown("Please select a device."))
        click(filter, R.id.mTvChooseVehicle)
        // Waits until the device dialog lists both devices, then closes it and opens it again, so
        // the choice is made in a reopened dialog.
        waitFor("devices") { ChooseVehicleDialog.dialog!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 2 }
        ChooseVehicleDialog.hideDialog()
        click(filter, R.id.mTvChooseVehicle)
        rows(ChooseVehicleDialog.dialog!!.findViewById(R.id.mRecyclerView))
            .first { text(it, R.id.tv_option) == "Car A" }.findViewById<View>(R.id.iv_switch_selected).performClick()
        ChooseVehicleDialog.hideDialog()
        click(filter, R.id.mTvFetchVehicle)
        assertTrue(shown("Please select a start date."))

        // Keeps the calendar date read while picking, which local() below uses to place events
        // inside the period.
        var day = LocalDate.now()
        fun period() {
            // The start row gets 9:00 and the end row 11:00 on the calendar's current date.
            for ((row, hour) in listOf(R.id.mllStartDate to 9, R.id.mllEndStart to 11)) {
                click(filter, row)
                waitFor("picker") { main.supportFragmentManager.fragments.last().view?.findViewById<View>(R.id.mBtnConfirm) != null }
                val picker = main.supportFragmentManager.fragments.last().requireView()
                // The CalendarView date in epoch millis is turned into a date in the default zone
                // before the date is confirmed.
                day = Instant.ofEpochMilli(picker.findViewById<CalendarView>(R.id.mCalendarView).date).atZone(ZoneId.systemDefault()).toLocalDate()
                // The first confirm takes the date and the second, after the time is set, takes
                // the time.
                picker.findViewById<View>(R.id.mBtnConfirm).performClick()
                picker.findViewById<android.widget.TimePicker>(R.id.mTimerPicker).apply { currentHour = hour; currentMinute = 0 }
                picker.findViewById<View>(R.id.mBtnConfirm).performClick()
                // Waits until the picker is gone and the filter is again the last fragment.
                waitFor("picked") { main.supportFragmentManager.fragments.last() === filter }
            }
        }
        period()
        // Nothing in the period yet: the empty list's back arrow returns to the filter, its types once each, as chosen.
        click(filter, R.id.mTvFetchVehicle)
        // The fetched list is a new fragment under the alarmfragment tag, not the original one, so
        // identity with alarms is ruled out.
        waitFor("empty list") { main.supportFragmentManager.findFragmentByTag("alarmfragment").let { it !== alarms && it?.view?.findViewById<View>(R.id.mllNoAlarm)?.visibility == View.VISIBLE } }
        // On this list mImgSelection works as the back arrow.
        click(main.supportFragmentManager.findFragmentByTag("alarmfragment")!!, R.id.mImgSelection)
        waitFor("filter again") { main.supportFragmentManager.findFragmentById(R.id.fragment_container) === filter && filter.view != null }
        // 8 type rows, the same count after coming back, so returning did not add types again.
        assertEquals(8, types().adapter!!.itemCount)
        assertEquals(listOf("Ignition on", "Power Cut"), chosen())
        period()
        // On the picked day: two matches, one of another type, one of the other device, one too early.
        fun local(h: Int, m: Int) = day.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant()
        backend.reportEvent("123456789012345", "ignitionOn", local(10, 0))
        backend.reportEvent("123456789012345", "powerCut", local(10, 30))
        backend.reportEvent("123456789012345", "vibration", local(10, 15))
        backend.reportEvent("987654321098765", "ignitionOn", local(10, 5))
        backend.reportEvent("123456789012345", "ignitionOn", local(7, 0))
        // Only the 10:00 ignitionOn and the 10:30 powerCut on Car A match: vibration is not a
        // chosen type, the 10:05 event is on Bike B, and 7:00 is before the start.
        click(filter, R.id.mTvFetchVehicle)
        waitFor("filtered list") { main.supportFragmentManager.findFragmentByTag("alarmfragment") !== alarms && listOrNull()?.adapter != null }
        // Newest first, so the 10:30 Power Cut comes before the 10:00 Ignition on.
        assertEquals(listOf("Power Cut", "Ignition on"), rows(list()).map { text(it, R.id.mTvEventName) })
    }
}
