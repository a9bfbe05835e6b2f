/*
 * Robolectric tests for the geofence tab and the create/edit screen, run against the backend stub.
 * They check what the server stores, what the map draws and which notices a geofence transition
 * posts. Each test starts from the @Before state: one logged-in account, two devices that have
 * reported a position, an empty local database and no open dialog. The helpers build on each
 * other: mainScreen opens the main activity and waits out its first refresh, geofencesTab opens
 * the tab from there, and createScreen opens the create screen from the tab's add button.
 * Locations are faked through the LocationManager shadow, and started service intents are run by
 * hand so their notifications can be read.
 */
package com.fenmenix.rawbike

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backendstub.Account
import backendstub.Device
import backendstub.Session
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.geofence.CreateGeofenceActivity
import com.fenmenix.rawbike.view.activities.geofence.DistanceComparator
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.dialogs.ChooseVehicleDialog
import com.fenmenix.rawbike.view.dialogs.CreateGeofenceDailog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.fragments.bottom_bar.GeofencesFragment
import com.fenmenix.rawbike.view.service.GeofenceRegistrationService
import com.fenmenix.rawbike.view.widgets.CreateGeofenceName
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import backendstub.Geofence as Fence

/**
 * Dialogs are reached through their static dialog fields, which outlive a test, so every test
 * begins by dismissing whatever a previous one left open.
 */
class GeofenceJobsTest : AppTest() {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The two devices added to the store, kept in order so devices[0] and devices[1] match the
     * rows of the vehicle list. The fence helper attaches both by default.
     */
    private val devices = ArrayList<Device>()
    /**
     * Three vertices forming a triangle, used as a polygon's points. office[0] is the vertex that
     * gets the polygon's name label and the camera on selection.
     */
    private val office = listOf(LatLng(59.0, 18.0), LatLng(59.0, 18.1), LatLng(59.1, 18.05))

    @Before
    fun loggedInWithTwoDevices() {
        store {
            val acc = Account(nextId(), "Ann", "ann@example.com", "secret1").also { accounts.add(it) }
            sessions["token1"] = Session("token1", acc.id)
            for (imei in listOf("356938035643809", "356938035643817")) {
                // The this@ qualifier is needed because, inside store, a bare devices means the
                // store's own list; both lists receive the same Device.
                this@GeofenceJobsTest.devices.add(Device(nextId(), acc.id, imei, "Bike $imei").also { devices.add(it) })
                // Both devices report the same position, so the map tab has something to draw for
                // each.
                backend.reportPosition(imei, 59.33, 18.06)
            }
        }
        SharedPrefs.save("ACCESS_TOKEN", "token1")
        SharedPrefs.save("IS_USER_LOGIN", true)
        // Clearing the tables drops map types or rows that an earlier test left for a geofence or
        // device id.
        AppDatabase.getInstance(app).clearAllTables()
        // Safe calls skip dialogs that were never created in this process.
        for (d in listOf(ErrorMessageDialog.dialog, CreateGeofenceDailog.dialog, ChooseVehicleDialog.dialog)) d?.dismiss()
    }

    /**
     * Adds a geofence straight to the stub's store for the first account and returns it. Each
     * LatLng becomes a latitude-longitude pair, and deviceIds becomes a mutable list, so an update
     * can change it in place. Polygons are given radius 0.
     */
    private fun fence(name: String, type: String, radius: Int, points: List<LatLng>, deviceIds: List<Device> = devices) = store {
        Fence(nextId(), accounts[0].id, name, "", type, radius,
            points.map { it.latitude to it.longitude }, deviceIds.map { it.id }.toMutableList()
        ).also { geofences.add(it) }
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI work such as click handlers
     * and map callbacks has happened before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity2 once the map tab, which opens first, has its replies and first timed refresh (at 500 ms). */
    private fun mainScreen(): MainActivity2 {
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val start = System.currentTimeMillis()
        // Waits on wall-clock time rather than the looper, going past one second so the 500 ms
        // refresh named above has certainly fired.
        waitFor("map tab") { System.currentTimeMillis() - start > 1000 }
        settle()
        ErrorMessageDialog.hideDialog()
        return main
    }

    /** MainActivity2 with the geofences tab open once its list of [count] rows arrived. */
    private fun geofencesTab(count: Int): Pair<MainActivity2, GeofencesFragment> {
        val main = mainScreen()
        // The tab is only created by this click, and it is found afterwards by its fragment tag.
        main.findViewById<View>(R.id.iv_geofence).performClick()
        idle()
        val tab = main.supportFragmentManager.findFragmentByTag("geofragment") as GeofencesFragment
        settle()
        // A missing recycler or adapter counts as zero rows, so geofencesTab(0) also passes when
        // the tab never set up its list.
        assertEquals(count, tab.mRecyclerGeofence?.adapter?.itemCount ?: 0)
        return main to tab
    }

    /**
     * The map!! fails if the SupportMapFragment has no map yet, so callers must have idled past
     * its creation.
     */
    private fun mapOf(fm: androidx.fragment.app.FragmentManager): GoogleMap =
        (fm.findFragmentById(R.id.map) as SupportMapFragment).map!!

    private fun row(rv: RecyclerView, i: Int): View {
        // Until the RecyclerView is measured and laid out it binds no view holders, and the lookup
        // below would be null. The height is AT_MOST 1920, so short lists stay short. A row beyond
        // what fits on screen makes the !! throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The create screen as the tab's add button opens it, named [name], once the devices arrived. */
    private fun createScreen(name: String): Pair<CreateGeofenceActivity, GoogleMap> {
        val (main, tab) = geofencesTab(0)
        // The add button's click only records a started intent; opened turns it into a running
        // activity.
        tab.view!!.findViewById<View>(R.id.mImgAdd).performClick()
        val screen = opened(main)
        nameIt(name)
        settle()
        return screen to mapOf(screen.supportFragmentManager)
    }

    private fun opened(main: Activity): CreateGeofenceActivity {
        // The sequence pulls started intents one by one until takeStarted returns null, skipping
        // any that are not the create screen. first throws if none matches, which fails the test.
        val intent = generateSequence { takeStarted(main) }
            .first { it.component?.className == CreateGeofenceActivity::class.java.name }
        return Robolectric.buildActivity(CreateGeofenceActivity::class.java, intent).setup().get()
    }

    private fun nameIt(name: String) {
        // The naming dialog is shown by the create screen as it opens. Setting the text and
        // pressing OK gives the new geofence its name before anything is drawn.
        CreateGeofenceDailog.dialog!!.findViewById<EditText>(R.id.mTvEnterName).setText(name)
        CreateGeofenceDailog.dialog!!.findViewById<View>(R.id.mTvOk).performClick()
    }

    /**
     * Idles after each click, so each handler finishes before the next view is clicked, in the
     * order given.
     */
    private fun click(a: Activity, vararg ids: Int) = ids.forEach { a.findViewById<View>(it).performClick(); idle() }

    /** Picks row [r] (0 styled, 1 hybrid, 2 satellite, 3 terrain) of the map types that [settings] of [a] offers. */
    private fun pickMapType(a: androidx.fragment.app.FragmentActivity, settings: View, r: Int) {
        settings.performClick()
        idle()
        val options = a.supportFragmentManager.findFragmentByTag("MapOptionsDialog") as DialogFragment
        // Row 1 of the map options dialog opens the map-type list. Rows must be laid out by row()
        // before they can be found.
        row(options.view!!.findViewById(R.id.rv_options), 1).findViewById<View>(R.id.option_main_rl).performClick()
        idle()
        row(MapTypeDevice.dialog!!.findViewById(R.id.mREcyclerMaptype), r).performClick()
        idle()
    }

    /**
     * A snapshot taken as a set, so the tests can compare the listeners before and after and see
     * which were added or removed.
     */
    private fun listeners() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).locationUpdateListeners.toSet()

    private fun errorShown(a: Activity, message: Int) {
        // The dialog may be raised after an asynchronous reply, so this polls for it first. It is
        // hidden afterwards so the next check starts with no dialog.
        waitFor("error") { ErrorMessageDialog.isDialogShow() }
        assertEquals(a.getString(message), ErrorMessageDialog.dialog!!.findViewById<TextView>(R.id.mTvMessage).text.toString())
        ErrorMessageDialog.hideDialog()
    }

    @Test
    fun tabListsAndDrawsGeofencesCentresOneAndSetsMapTypeAndMyLocation() {
        fence("Office", "POLYGON", 0, office)
        fence("Home", "CIRCLE", 800, listOf(LatLng(59.3, 18.2)))
        // The permission and an enabled GPS provider are needed for the my-location step at the
        // end of this test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (main, tab) = geofencesTab(2)
        val map = mapOf(tab.childFragmentManager)
        val rv = tab.mRecyclerGeofence!!
        // Home is listed first even though Office was added to the store first.
        assertEquals(listOf("Home", "Office"), (0..1).map { row(rv, it).findViewById<TextView>(R.id.mTvName).text.toString() })
        // "lat lng" is a circle's centre; "lat lng, lat lng, ..." a polygon's vertices, labelled at the first.
        assertEquals(LatLng(59.3, 18.2), map.circles.single().center)
        assertEquals(800.0, map.circles.single().radius, 0.0)
        assertEquals(office, map.polygons.single().points)
        // One marker per geofence: the circle's centre and the polygon's first vertex, where its
        // name label sits.
        assertEquals(setOf(LatLng(59.3, 18.2), office[0]), map.markers.map { it.position }.toSet())
        val label = map.markers.single { it.position == office[0] }.icon!!.bitmap!!
        // The label is compared pixel for pixel with a bitmap the label widget builds for the same
        // text.
        assertTrue(label.sameAs(CreateGeofenceName().createMarker(main, "Office")))

        // Row 1 is Office, by the order checked above, so the camera should move to the polygon's
        // first vertex.
        row(rv, 1).findViewById<View>(R.id.mTvName).performClick()
        assertEquals(office[0], map.cameraPosition.target)

        val settings = tab.view!!.findViewById<View>(R.id.iv_settings)
        pickMapType(main, settings, 0)
        // Row 0 is the styled type, so only a style is set here and no map type is checked.
        assertTrue(map.mapStyle != null)
        // A plain type after a styled one shows no style.
        pickMapType(main, settings, 3)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        assertNull(map.mapStyle)
        pickMapType(main, settings, 2)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)

        tab.view!!.findViewById<View>(R.id.ivArrow).performClick()
        idle()
        // The arrow turns on the map's own my-location layer, which relies on the permission
        // granted above.
        assertTrue(map.isMyLocationEnabled)
    }

    @Test
    fun deleteRemovesTheGeofenceFromServerListAndMap() {
        fence("Office", "POLYGON", 0, office)
        fence("Home", "CIRCLE", 800, listOf(LatLng(59.3, 18.2)))
        val (_, tab) = geofencesTab(2)
        // Row 0 is Home, the circle, by the list order the first test checks.
        row(tab.mRecyclerGeofence!!, 0).findViewById<View>(R.id.mImgdelete).performClick()
        // The row count drops only after the server's reply arrives, so this waits for it.
        waitFor("delete") { tab.mRecyclerGeofence!!.adapter!!.itemCount == 1 }
        assertEquals(listOf("Office"), store { geofences.map { it.name } })
        val map = mapOf(tab.childFragmentManager)
        // After the deletion the map keeps only the polygon, with no circle for the removed Home.
        assertEquals(0, map.circles.size)
        assertEquals(office, map.polygons.single().points)
    }

    @Test
    fun createCircleWithAllVehiclesIsSavedAndListed() {
        val (screen, map) = createScreen("Home")
        // With no centre yet (no fix, no tap) the radius still grows and shrinks.
        click(screen, R.id.mllDefault, R.id.mImgExpand, R.id.mImgCollspe)
        // A tap sets the circle's centre, which the saved points show as a single pair.
        map.clickMap(LatLng(59.3, 18.2))
        click(screen, R.id.mImgExpand)
        // The radius shown after one expand following the tap is the one saved below: 1000 in both
        // places.
        assertEquals(1000.0, map.circles.single().radius, 0.0)
        // mllSelectVe attaches every device, so the saved list holds both ids in order.
        click(screen, R.id.mllSelectVe, R.id.mTvSaveGeo)
        // The screen finishes only after the save reply arrives.
        waitFor("saved") { screen.isFinishing }
        // single() also checks that exactly one geofence was stored.
        val saved = store { geofences.single().run { listOf(name, type, radius, points, deviceIds.toList()) } }
        assertEquals(listOf("Home", "CIRCLE", 1000, listOf(59.3 to 18.2), devices.map { it.id }), saved)

        // A fresh tab loads the list from the server, showing that the save is visible to the list
        // as well as the store.
        val (_, tab) = geofencesTab(1)
        assertEquals(LatLng(59.3, 18.2), mapOf(tab.childFragmentManager).circles.single().center)
    }

    @Test
    fun polygonNeedsShapeAndVehiclesThenIsSavedWithTheChosenOne() {
        val (screen, map) = createScreen("Field")
        // Saving in draw mode with no vertex gives the empty-coordinates error before any request
        // is sent.
        click(screen, R.id.mllDraw, R.id.mTvSaveGeo)
        errorShown(screen, R.string.empty_coordinates)

        // Each long click adds a vertex, and clicking the first marker closes the ring into a
        // polygon with those three points.
        office.forEach { map.longClickMap(it) }
        map.clickMarker(map.markers[0])
        assertEquals(office, map.polygons.single().points)
        click(screen, R.id.mTvSaveGeo)
        // A closed shape with no vehicle chosen is refused with the empty-array message.
        errorShown(screen, R.string.empty_array)

        // Drawing again, after a polygon was closed, starts a new one.
        val field = office.map { LatLng(it.latitude + 0.2, it.longitude) }
        click(screen, R.id.mllDraw)
        field.forEach { map.longClickMap(it) }
        map.clickMarker(map.markers[0])
        assertEquals(field, map.polygons.single().points)

        // Row 1 toggles only the second device, so the saved list holds devices[1] alone.
        click(screen, R.id.mllChooseVe)
        row(ChooseVehicleDialog.dialog!!.findViewById(R.id.mRecyclerView), 1).findViewById<View>(R.id.iv_switch_selected).performClick()
        ChooseVehicleDialog.hideDialog()
        click(screen, R.id.mTvSaveGeo)
        waitFor("saved") { screen.isFinishing }
        val saved = store { geofences.single().run { listOf(name, type, points, deviceIds.toList()) } }
        assertEquals(listOf("Field", "POLYGON", field.map { it.latitude to it.longitude }, listOf(devices[1].id)), saved)
    }

    @Test
    fun editLoadsNameShapeVehiclesAndStoredMapTypeThenUpdates() {
        // Attaches only the first device, so the update below must keep exactly that one.
        val stored = fence("Office", "POLYGON", 0, office, listOf(devices[0]))
        val (main, tab) = geofencesTab(1)
        // The map type is written to the local database after the tab has loaded and before the
        // edit screen opens. The stored value 3 is not GoogleMap's constant: the screen shows
        // satellite for it.
        AppDatabase.getInstance(app).deviceDao().updateGeofenceMapType(stored.id, 3)
        row(tab.mRecyclerGeofence!!, 0).findViewById<View>(R.id.mTvEdit).performClick()
        val screen = opened(main)
        // The edit screen loads its shape and map type asynchronously, so the looper must run
        // before the map is read.
        idle()
        val map = mapOf(screen.supportFragmentManager)
        assertEquals("Office", screen.findViewById<TextView>(R.id.mTvGeoName).text.toString())
        assertEquals(office, map.polygons.single().points)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        // Each new map type draws the stored shape again; a plain type after a styled one shows no style.
        pickMapType(screen, screen.findViewById(R.id.iv_settings), 0)
        pickMapType(screen, screen.findViewById(R.id.iv_settings), 3)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        assertNull(map.mapStyle)

        // mllUpdateName reopens the naming dialog that nameIt fills.
        click(screen, R.id.mllUpdateName)
        nameIt("Office 2")
        click(screen, R.id.mTvSaveGeo)
        waitFor("updated") { screen.isFinishing }
        // stored is the same object the store holds, so reading its fields shows what the update
        // wrote in place. The name changed, while type, points and devices kept their earlier
        // values.
        assertEquals(listOf("Office 2", "POLYGON", office.map { it.latitude to it.longitude }, listOf(devices[0].id)),
            store { listOf(stored.name, stored.type, stored.points, stored.deviceIds.toList()) })
    }

    private fun fixAt(lat: Double, lng: Double) {
        // The provider is enabled on every call, since a disabled provider does not deliver
        // simulated fixes.
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f
            // The fix carries the current wall time and elapsed-realtime clock, so the location
            // client sees it as fresh. Accuracy 5 m keeps it well within any geofence.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Idling delivers the fix to the listeners and lets any geofence transition queue its
        // service start.
        idle()
    }

    /** The service the transition started posts a notice titled [title] that names [name]. */
    private fun notice(title: Int, name: String) {
        var intent: Intent? = null
        waitFor("transition") {
            // Drains all started services and keeps the last geofence one, so an earlier, stale
            // transition intent is not taken for the current one.
            intent = generateSequence { shadowOf(app).nextStartedService }
                .lastOrNull { it.component?.className == GeofenceRegistrationService::class.java.name }
            intent != null
        }
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notices already posted are remembered so that only the one this service start adds is
        // inspected.
        val before = manager.allNotifications.toSet()
        // Robolectric only records startService, so the service is built and given its command
        // here to make it post.
        Robolectric.buildService(GeofenceRegistrationService::class.java, intent).create().startCommand(0, 1)
        waitFor("notification") { manager.allNotifications.any { it !in before } }
        val extras = manager.allNotifications.first { it !in before }.extras
        assertEquals(app.getString(title), extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The text is split on ", " because one notice can name several geofences at once.
        assertTrue(extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(", ").contains(name))
    }

    @Test
    fun transitionOfRegisteredGeofencePostsEnterAndLeaveNoticesNamingIt() {
        fence("Home", "CIRCLE", 500, listOf(LatLng(59.3, 18.2)))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is set before the tab opens, so registering the geofence triggers an immediate
        // enter.
        fixAt(59.3, 18.2)
        geofencesTab(1)
        notice(R.string.geofenceEnter, "Home")
        // 59.4 is 0.1° of latitude, about 11 km, north of the 500 m circle's centre.
        fixAt(59.4, 18.2)
        notice(R.string.geofenceExit, "Home")
    }

    @Test
    fun polygonIsWatchedOnlyAroundItsFirstVertex() {
        fence("Office", "POLYGON", 0, office)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fixAt(office[0].latitude, office[0].longitude)
        geofencesTab(1)
        notice(R.string.geofenceEnter, "Office")
        // The middle of the polygon is more than 100 m from its first vertex.
        fixAt(59.03, 18.05)
        notice(R.string.geofenceExit, "Office")
    }

    @Test
    fun everyGeofenceIsWatchedWithItsOwnRadius() {
        fence("Home", "CIRCLE", 800, listOf(LatLng(59.3, 18.2)))
        fence("Work", "CIRCLE", 500, listOf(LatLng(59.4, 18.2)))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // About 500 m north of Home's centre.
        fixAt(59.3045, 18.2)
        geofencesTab(2)
        notice(R.string.geofenceEnter, "Home")
        // About 5.5 km from both, then at Work.
        fixAt(59.35, 18.2)
        notice(R.string.geofenceExit, "Home")
        // At Work's centre, inside its 500 m. The notice names Work, showing the second fence was
        // registered too.
        fixAt(59.4, 18.2)
        notice(R.string.geofenceEnter, "Work")
    }

    @Test
    fun mapTabWatchesEveryGeofenceWithItsOwnRadius() {
        fence("Home", "CIRCLE", 800, listOf(LatLng(59.3, 18.2)))
        fence("Work", "CIRCLE", 500, listOf(LatLng(59.4, 18.2)))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // About 500 m north of Home's centre: inside Home, the first of the two fences, only at its own radius.
        fixAt(59.3045, 18.2)
        // Unlike the tests above, no geofence tab is opened, so the registration comes from the
        // map tab alone.
        mainScreen()
        notice(R.string.geofenceEnter, "Home")
    }

    @Test
    fun tabLeftBeforeItsEmptyListArrivesTakesTheReply() {
        val main = mainScreen()
        // The server answers once the store is let go, after another tab took the place of this one.
        val tab = store {
            main.findViewById<View>(R.id.iv_geofence).performClick()
            idle()
            main.findViewById<View>(R.id.iv_list).performClick()
            idle()
            main.supportFragmentManager.findFragmentByTag("geofragment") as GeofencesFragment
        }
        // The tab still holds its recycler but has no view. settle then delivers the late reply,
        // and the test passes as long as nothing throws.
        assertTrue(tab.mRecyclerGeofence != null && tab.view == null)
        settle()
    }

    @Test
    fun tabFollowsTheUserWithOneClientAndStopsWhenLeft() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fixAt(59.3, 18.2)
        val (main, tab) = geofencesTab(0)
        // Taken before following starts, so it holds the listeners registered before the tab
        // followed the user.
        val before = listeners()
        tab.view!!.findViewById<View>(R.id.ivArrow).performClick()
        idle()
        val first = tab.mGoogleApiClient!!
        // A second press must replace the first client rather than add one. The old client ends
        // disconnected, and only one new listener remains.
        tab.view!!.findViewById<View>(R.id.ivArrow).performClick()
        idle()
        assertFalse(first.isConnected)
        assertEquals(1, (listeners() - before).size)
        // Switching to the list tab must disconnect the client and unregister every listener the
        // tab added.
        click(main, R.id.iv_list)
        assertFalse(tab.mGoogleApiClient!!.isConnected)
        assertEquals(before, listeners())
    }

    @Test
    fun createScreenFollowsTheUserWithOneClientAndStopsWhenLeft() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fixAt(59.3, 18.2)
        val (screen, _) = createScreen("Home")
        // The screen follows the user from the start; the tab, with no geofences, does not.
        val first = screen.mGoogleApiClient!!
        // The create screen registers its one listener as it opens, without any press of the
        // arrow.
        assertEquals(1, listeners().size)
        click(screen, R.id.iv_arrow)
        assertFalse(first.isConnected)
        assertEquals(1, listeners().size)
        click(screen, R.id.mImgBack)
        // mImgBack finishes the screen, but destruction happens later on the looper, so this polls
        // for it.
        waitFor("left") { screen.isDestroyed }
        assertFalse(screen.mGoogleApiClient!!.isConnected)
        assertEquals(0, listeners().size)
    }

    @Test
    fun distanceComparatorOrdersPointsByDistanceFromTheTap() {
        val tap = LatLng(59.0, 18.0)
        val east = LatLng(59.0, 18.9)
        val north = LatLng(59.5, 18.0)
        // Half a degree of latitude is about 55.66 km, at one degree ≈ 111.32 km.
        assertEquals(55660.0, DistanceComparator(tap).distance(59.0, 18.0, 59.5, 18.0), 1.0)
        // East lies 0.9° of longitude away, about 0.9 × 111.32 × cos 59° ≈ 51.6 km. That is nearer
        // than north's 55.7 km, so east sorts first.
        assertEquals(listOf(east, north), listOf(north, east).sortedWith(DistanceComparator(tap)))
    }
}
