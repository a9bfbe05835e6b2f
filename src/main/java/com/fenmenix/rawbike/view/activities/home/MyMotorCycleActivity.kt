/*
 * Shows one tracked vehicle on a map screen. It opens with a serialized position record, reads
 * that vehicle's settings row from the local database, loads the map, and asks for the vehicle's
 * extended info at once and then every two minutes while the screen is resumed. refreshMapData
 * redraws the marker at the latest position and adds that position to the track stored in the same
 * row; depending on the row's flags it also draws the stored track and server-defined geofences. A
 * single GoogleApiClient serves two flows, chosen by isShowCurrentLocation: the camera follows the
 * phone's own location, or geofences are registered with a PendingIntent aimed at
 * GeofenceRegistrationService. Option dialogs call back through onClickItems and onTypeClick,
 * which write the changed flag or map type to the database and redraw.
 */
package com.fenmenix.rawbike.view.activities.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetAddressPojoModel
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceLatLngItem
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.EnableLOcationService
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.dialogs.OnClickMapOptionDevice
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.service.GeofenceRegistrationService
import com.fenmenix.rawbike.view.widgets.CreateCustomMarker

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_my_motor_cycle.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own click, map-ready, options-dialog, map-type and Google API client
 * listener, so every one of those callbacks works on the fields below. NAME_SHADOWING is
 * suppressed because locals and parameters reuse field names: for example, the local data in
 * updateMapType hides the field data, and the type parameter of onClickItems hides the field type.
 */
@Suppress("NAME_SHADOWING")
class MyMotorCycleActivity : BaseActivity(), View.OnClickListener, OnMapReadyCallback,
    OnClickMapOptionDevice, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, ChangeMapTypeAdapter.OnMapTypeItemClick {

    /**
     * Null until onMapReady runs. showCurrentLocation, iterateLatlngPOlylin and setMapType
     * dereference it with !! and so must not run before the map has arrived.
     */
    private var mMap: GoogleMap? = null
    private var bundle: Bundle? = null
    /**
     * Position passed in through the intent. It sets the title and the first camera target, and it
     * is the fallback for address lookup and sharing while data is still null.
     */
    private var getPositionArrayData: GetPositionArrayData? = null
    /**
     * The single device marker. refreshMapData replaces it on every refresh.
     */
    var marker: Marker? = null
    /**
     * Read by onConnected to choose between live camera following (true) and geofence registration
     * (false). Each flow sets it before it builds the client.
     */
    private var isShowCurrentLocation: Boolean = false
    /**
     * Either "address" or "share". It is set before the geocode request so that responseCallback
     * knows whether to open the share chooser when the reply arrives.
     */
    private var type: String? = null
    private var deviceId: Int? = null
    /**
     * Zoom used for every camera move. The camera-idle listener set in onMapReady copies the
     * user's current zoom into it, so refreshes keep the level the user chose.
     */
    private var animateZoom: Float = 17f
    /**
     * A fresh Timer is created in each onResume, because a cancelled Timer cannot schedule tasks
     * again; onPause and onDestroy cancel it.
     */
    private var timerObj: Timer? = null
    private var isTrace: String? = null
    private var db: AppDatabase? = null
    /**
     * The device's track points. It is often reassigned to the list held by the loaded row, so
     * from then on both names refer to the same list object.
     */
    private var saveLatLngList: java.util.ArrayList<DeviceLatLngItem>? = ArrayList()
    /**
     * The local database row for this device, holding its map type, trace and geofence flags and
     * its stored track. It is null when no row exists, and the settings dialog and map styling
     * then do nothing.
     */
    private var deviceDataUnit: DeviceUnitData? = null
    private val TAG = "MyMotorCycle"

    internal var thread: Thread? = null

    /**
     * Latest refreshed position. refreshMapData skips all drawing while it is null, and address
     * lookup falls back to getPositionArrayData.
     */
    internal var data: GetPositionArrayData? = null
    /**
     * Kept after first use so that removeGeofences is handed the same PendingIntent that
     * addGeofences registered.
     */
    private var pendingIntent: PendingIntent? = null
    /**
     * Server geofences that list this device. Each successful reply clears and rebuilds it.
     */
    private var geofencesList = ArrayList<GetGeofences>()

    private var geofencingRequest: GeofencingRequest? = null
    private var isMonitoring = false
    /**
     * Created in onConnected for the live-location flow. onDestroy removes its updates through
     * mLocationCallback.
     */
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Set in showCurrentLocation before the client connects. onConnected requests no updates while
     * it is still null.
     */
    internal var mLocationCallback: LocationCallback? = null

    var mLocationRequest: LocationRequest? = null
    var mGoogleApiClient: GoogleApiClient? = null


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // db must be assigned before getBundleData, because getDeviceDataFromDb does nothing while
        // db is null, and in that case the map is never requested.
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_my_motor_cycle)
        db = AppDatabase.getInstance(
            this@MyMotorCycleActivity
        )
        // Fills the info panel and loads the row and the map. setClick then wires the buttons.
        getBundleData()
        setClick()

    }

    /**
     * Every resume starts a new refresh schedule. Delay 0 runs getDeviceData at once, and the
     * period of 120000 ms repeats it every two minutes.
     */
    override fun onResume() {
        super.onResume()
        thread = Thread()

        timerObj = Timer()
        val task = OnResumeTimerTask(this)
        timerObj!!.schedule(task, 0L, 120000)


    }

    /**
     * Stops the periodic refresh while the screen is hidden; onResume starts a fresh one.
     */
    override fun onPause() {
        super.onPause()
        if (timerObj != null) {
            timerObj!!.cancel()
        }
        if (thread != null) {

            thread!!.interrupt()
        }
    }

    /**
     * TimerTask.run executes on the Timer's own background thread, so the work is passed to the UI
     * thread because getDeviceData can show dialogs and its results update views.
     */
    private class OnResumeTimerTask internal constructor(
        internal val activity: MyMotorCycleActivity
    ) : TimerTask() {

        override fun run() {
            activity.runOnUiThread {
                activity.getDeviceData()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        if (timerObj != null) {
            timerObj!!.cancel()
        }
        // Unregisters geofences tied to this activity's PendingIntent before it goes away, then
        // ends the location updates and the client.
        stopGeoFencing()
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        mGoogleApiClient?.disconnect()

        thread?.interrupt()


    }

    /***
     * this method to get Bundle Data
     */
    fun getBundleData() {
        // Works only when the extras carry a "call_from" string. In that case the "VIEW_MORE_INFO"
        // record is required, and the !! throws if it is absent. Without "call_from" nothing is
        // filled and the map is not requested on this path.
        bundle = intent.extras
        if (bundle != null) {

            if (bundle!!.getString("call_from") != null) {
                getPositionArrayData =
                    this.bundle!!.getSerializable("VIEW_MORE_INFO") as GetPositionArrayData?
                deviceId = getPositionArrayData!!.id
                setData(getPositionArrayData!!)
                mTvTitle.text = getPositionArrayData!!.name
                // Loads the row and, through setMap, the map itself.
                getDeviceDataFromDb(deviceId!!)


            }
        }

    }


    /**
     * getMapAsync returns at once; onMapReady runs later with the map. It is called again after a
     * map-type change so that onMapReady reapplies the type and recentres the camera.
     */
    fun setMap() {

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

    }

    /**
     * Both timestamps are split at spaces. For a value "D T", the date part D is followed by the
     * zone-adjusted time from showTimeZoneTime. lastupdate must be non-null. An empty positiontime
     * leaves that field's earlier text as it was.
     */
    @SuppressLint("SetTextI18n")
    fun setData(getPositionArrayData: GetPositionArrayData) {
        // Shows the date part before the first space, a space, then the time returned by
        // showTimeZoneTime.
        mTvLastConnection.text =
            getPositionArrayData.lastupdate!!.split(" ")[0] + " " + CommonMethods().showTimeZoneTime(
                getPositionArrayData.lastupdate!!
            )
        if (getPositionArrayData.positiontime != "") {
            mTvPositionTime.text =
                getPositionArrayData.positiontime!!.split(" ")[0] + " " + CommonMethods().showTimeZoneTime(
                    getPositionArrayData.positiontime!!
                )
        }

        // Coordinates and speed are shown as received. Speed gets "km/h" appended with no unit
        // conversion.
        mTvCoordinats.text =
            "${getPositionArrayData.latitude} , ${getPositionArrayData.longitude}"
        mTvSpeed.text = "${getPositionArrayData.speed}km/h"
    }

    /**
     * Routes the five tappable views to onClick, which tells them apart by view id.
     */
    fun setClick() {
        iv_settings.setOnClickListener(this)
        iv_arrow.setOnClickListener(this)
        mTvAddress.setOnClickListener(this)
        mllShare.setOnClickListener(this)
        mImgClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_settings -> {

                // The settings dialog needs the database row. With no row the tap does nothing.
                if (deviceDataUnit != null) {
                    supportFragmentManager.beginTransaction()
                        .add(
                            MapOptionSpecificDevice(
                                this@MyMotorCycleActivity,
                                deviceDataUnit!!, "info"
                            ), "MapOptionsDialog"
                        )
                        .commit()
                }


            }

            R.id.mTvAddress -> {

                // Setting type before the request decides what the shared responseCallback does
                // with the reply.
                type = "address"
                getAddressFromLatLng()

            }

            R.id.mllShare -> {
                type = "share"
                getAddressFromLatLng()


            }

            R.id.mImgClose -> {
                onBackPressed()
            }


            R.id.iv_arrow -> {
                // The flag is set even when GPS is off or permission is missing, so the next
                // client connection may take the live-location branch.
                isShowCurrentLocation = true
                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    EnableLOcationService.showDialog(this@MyMotorCycleActivity)
                } else {
                    // Without fine-location permission nothing happens; no permission request is
                    // made from here.
                    if (ContextCompat.checkSelfPermission(
                            this@MyMotorCycleActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        showCurrentLocation()
                    }

                }
            }


        }
    }

    fun showCurrentLocation() {
        // Zooms closer for the phone's own location. The camera-idle listener may later overwrite
        // this value with the user's zoom.
        animateZoom = 18f

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this@MyMotorCycleActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {

                isShowCurrentLocation = true
                // The client connects asynchronously. onConnected then starts updates with the
                // callback assigned just below.
                buildGoogleApiClient()
                // Throws if the map has not arrived yet.
                mMap!!.setMyLocationEnabled(true)

                if (mMap != null) {
                    mMap!!.getUiSettings().setMyLocationButtonEnabled(false);
                }
                mLocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        // Each location result recentres the camera on the newest fix at the
                        // current animateZoom.
                        mMap!!.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    locationResult!!.lastLocation.latitude,
                                    locationResult.lastLocation.longitude
                                ), animateZoom
                            )
                        )

                    }
                }
            }
        } else {
            // Below API 23 location permission is granted at install, so no runtime check is made.
            // No callback is created on this path, so onConnected only starts updates if an
            // earlier callback still exists.
            buildGoogleApiClient()
            mMap!!.setMyLocationEnabled(true)
        }

    }


    /**
     * pos selects the option: 0 follows the phone's location, 1 opens the map-type dialog, and 2
     * and 3 store the isStatus flag. For 2 and 3 the caller's type string chooses the flag,
     * because updateDatabaseDevices treats "trace" as the trace flag and any other string as the
     * geofence flag.
     */
    override fun onClickItems(pos: Int, type: String, isStatus: Boolean) {


        when (pos) {
            0 -> {
                isShowCurrentLocation = true
                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    EnableLOcationService.showDialog(this@MyMotorCycleActivity)
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this@MyMotorCycleActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        showCurrentLocation()
                    }

                }
            }
            1 -> {
                if (deviceDataUnit != null) {
                    // The dialog opens with the stored type and subtype preselected, or 0 and 0
                    // when there is no row.
                    MapTypeDevice.showDialog(
                        this@MyMotorCycleActivity,
                        this@MyMotorCycleActivity, deviceDataUnit!!.mapType, deviceDataUnit!!.subMapType
                    )
                } else {
                    MapTypeDevice.showDialog(
                        this@MyMotorCycleActivity,
                        this@MyMotorCycleActivity, 0, 0
                    )
                }
            }
            2 -> {

                // deviceId must be set, which getBundleData does only when "call_from" is present.
                updateDatabaseDevices(deviceId!!, type, isStatus)
            }
            3 -> {

                if (isStatus) {
                    updateDatabaseDevices(deviceId!!, type, isStatus)
                    // showGeoFences draws the current geofencesList. Until the fresh server reply
                    // requested by updateDatabaseDevices arrives, that list may be empty or out of
                    // date.
                    if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
                        showGeoFences()
                    }
                } else {
                    updateDatabaseDevices(deviceId!!, type, isStatus)
                }

            }
        }
    }

    /**
     * Position 0 keeps the dialog open, and any other choice closes it. The choice is always
     * stored and the map is reloaded.
     */
    override fun onTypeClick(position: Int, type: Int, subtype: Int) {
        if (position != 0) {

            MapTypeDevice.hideDialog()
        }

        // Written to the row before setMap, so the onMapReady that follows styles the map from the
        // updated deviceDataUnit.
        updateMapType(deviceId!!, type, subtype)
        setMap()
    }

    /**
     * Writes only when the table is non-empty and a row for id exists. Otherwise deviceDataUnit
     * stays unchanged and setMapType has nothing to apply.
     */
    fun updateMapType(id: Int, mapType: Int, subMapType: Int) {

        if (db != null) {
            var arrLists: List<DeviceUnitData>? =
                db!!.deviceDao().loadAllDevicesUnitData()

            if (arrLists!!.size > 0) {

                val data = db!!.deviceDao().loadDeviceById(id)

                if (data != null) {
                    db!!.deviceDao().updateDeviceMapType(id, mapType)
                    db!!.deviceDao().updateDeviceSubType(id, subMapType)
                    deviceDataUnit = db!!.deviceDao().loadDeviceById(id)
                }

            }
        }
    }

    /**
     * Order matters: the type is applied first, then the stored track if tracing is on, then the
     * camera moves to the opening position.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        setMapType()


        if (deviceDataUnit != null) {
            if (deviceDataUnit!!.isTraceUnit) {
                saveLatLngList = deviceDataUnit!!.list
                getOnlyTrace()

            }
        }

        // Uses the opening position rather than the latest refresh, so getPositionArrayData must
        // have come through the bundle.
        val startPosition = LatLng(getPositionArrayData!!.latitude, getPositionArrayData!!.longitude)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(startPosition, animateZoom))
        // Records the zoom whenever the camera settles, so later animateCamera calls keep the
        // user's zoom level.
        mMap!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener{
            override fun onCameraIdle() {
                animateZoom = mMap!!.getCameraPosition().zoom
            }
        })

    }

    /**
     * Maps the stored mapType as follows: -1 normal, 1 normal with a raw-resource style
     * (subMapType 1 the light style, any other value the dark style), 2 hybrid, 3 satellite, 4
     * terrain. Any other value, and the case with no row, leaves the map's type as it was.
     */
    fun setMapType() {

        if (deviceDataUnit != null) {
            when {
                deviceDataUnit!!.mapType == -1 -> {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                }
                deviceDataUnit!!.mapType == 2 -> {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                }
                deviceDataUnit!!.mapType == 3 -> {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)

                    mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                }
                deviceDataUnit!!.mapType == 4 -> {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
                }

                deviceDataUnit!!.mapType == 1 -> {
                    if (deviceDataUnit!!.subMapType == 1) {
                        mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                        mMap!!.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                this@MyMotorCycleActivity,
                                R.raw.map_type_ligth
                            )
                        )
                    } else {

                        mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                        mMap!!.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                this@MyMotorCycleActivity,
                                R.raw.map_type_dark
                            )
                        )
                    }
                }
            }

        }
    }

    /**
     * Stores a flag on an existing row and acts on it at once. Nothing changes when the table is
     * empty or the row is missing. Turning geofences on starts a server fetch, whose reply draws
     * and registers them; turning them off unregisters them and redraws the map.
     */
    fun updateDatabaseDevices(id: Int, type: String, isStatus: Boolean) {
        if (db != null) {
            var arrLists: List<DeviceUnitData>? =
                db!!.deviceDao().loadAllDevicesUnitData()

            if (arrLists!!.size > 0) {

                val data = db!!.deviceDao().loadDeviceById(id)

                if (data != null) {

                    if (type == "trace") {
                        db!!.deviceDao().updateTraceDevice(id, isStatus)
                        // Reloads the row so deviceDataUnit and the trace list reflect the updated
                        // flag. On draws the stored trace; off redraws the map without it.
                        deviceDataUnit = db!!.deviceDao().loadDeviceById(id)
                        saveLatLngList = deviceDataUnit!!.list
                        if (deviceDataUnit!!.isTraceUnit) getOnlyTrace() else refreshMapData()
                    } else {
                        // Any type other than "trace" lands here, so the caller's string must be
                        // exactly "trace" to toggle tracing.
                        db!!.deviceDao().updateGeofeneDevice(id, isStatus)
                        deviceDataUnit = db!!.deviceDao().loadDeviceById(id)
                        if (deviceDataUnit!!.isGeoFence) {
                            // Fences are drawn and registered only after getGeoFencesResponse
                            // receives the list.
                            getGeofenceListApi()
                        } else {
                            stopGeoFencing()
                            refreshMapData()
                        }

                    }

                }

            }

        }
    }

    /**
     * Whenever db is set, every branch ends in setMap, so the map always loads. Geofences are
     * fetched only when a row exists with its geofence flag on.
     */
    fun getDeviceDataFromDb(id: Int) {
        if (db != null) {
            // The full list is loaded only to test whether the table has any rows.
            var arrLists: List<DeviceUnitData>? = db!!.deviceDao().loadAllDevicesUnitData()
            if (arrLists!!.size > 0) {

                deviceDataUnit = db!!.deviceDao().loadDeviceById(id)

                if (deviceDataUnit != null) {
                    setMap()

                    if (deviceDataUnit!!.isGeoFence) {
                        getGeofenceListApi()
                    }
                } else {
                    setMap()
                }

            } else {
                setMap()
            }

        }
    }

    /**
     * Draws one black 10-pixel segment between each pair of neighbouring points, so n points give
     * n-1 segments; for example, 4 points give the segments 0-1, 1-2 and 2-3. Earlier segments are
     * not removed here; only mMap.clear in refreshMapData removes them. Nothing is drawn while the
     * map is null.
     */
    fun getOnlyTrace() {
        for (i in 0 until saveLatLngList!!.size) {
            if (i < saveLatLngList!!.size - 1) {

                if (mMap != null) {
                    mMap!!.addPolyline(
                        PolylineOptions().add(
                            LatLng(
                                saveLatLngList!!.get(i).latitude,
                                saveLatLngList!!.get(i).longitude
                            ), LatLng(
                                saveLatLngList!!.get(i + 1).latitude,
                                saveLatLngList!!.get(i + 1).longitude
                            )
                        ).width(10f).color(Color.BLACK).visible(true)
                    )
                }


            }

        }
    }

    // Stores the new position in the device's saved track and extends the drawn trace
    fun getListFRomDatabase(id: Int, name: String, lat: Double, lng: Double) {

        // Three cases. With an empty table, or with no row for id, the point is added and a new
        // row is inserted. With an existing row, its stored track gets the new point.
        if (db != null) {
            var arrLists: List<DeviceUnitData>? = db!!.deviceDao().loadAllDevicesUnitData()
            if (arrLists!!.size > 0) {

                val data = db!!.deviceDao().loadDeviceById(id)

                if (data == null) {

                    // The new row stores saveLatLngList itself, which holds any points already in
                    // it plus this one.
                    saveLatLngList?.add(
                        DeviceLatLngItem(
                            id, lat,
                            lng
                        )
                    )
                    if (db != null) {
                        db!!.deviceDao().insertDevicesData(
                            DeviceUnitData(
                                id,
                                name,
                                saveLatLngList!!, false, false, 1,1
                            )
                        )
                    }


                } else {
                    // From here saveLatLngList and data.list are the same list, so removing or
                    // adding through either name changes both.
                    saveLatLngList = data!!.list
                    if (saveLatLngList!!.size > 0) {
                        Log.d("saveLatLngList1",saveLatLngList!!.size.toString())
                        // Caps the stored track. A row holding 11 points loses its oldest, giving
                        // 10, and the append below brings it back to 11, so after any save the
                        // list holds at most 11 points.
                        if (data!!.list.size > 10) {
                            saveLatLngList!!.removeAt(0)

                            // The segment to the new point is drawn only when isFartherThan20Meters
                            // returns true for the last stored point and the new position;
                            // otherwise the stored trace alone is drawn again. The point is
                            // appended and saved either way.
                            if (CommonMethods().isFartherThan20Meters(
                                    saveLatLngList!![saveLatLngList!!.size - 1].latitude,
                                    saveLatLngList!![saveLatLngList!!.size - 1].longitude,
                                    lat, lng
                                )
                            ) {
                                Log.d("saveLatLngList11",saveLatLngList!!.size.toString())
                                iterateLatlngPOlylin(lat, lng)
                            } else if (deviceDataUnit!!.isTraceUnit) {
                                getOnlyTrace()
                            }

                        } else {
                            // Same drawing rule as the branch above, here without removing any
                            // point.
                            if (CommonMethods().isFartherThan20Meters(
                                    saveLatLngList!![saveLatLngList!!.size - 1].latitude,
                                    saveLatLngList!![saveLatLngList!!.size - 1].longitude,
                                    lat, lng
                                )
                            ) {
                                Log.d("saveLatLngList10",saveLatLngList!!.size.toString())
                                iterateLatlngPOlylin(lat, lng)
                            } else if (deviceDataUnit!!.isTraceUnit) {
                                getOnlyTrace()
                            }
                        }

                        // The new point is appended only after the distance check, so the check
                        // always compares against the previous last point.
                        saveLatLngList!!.add(
                            DeviceLatLngItem(
                                id, lat,
                                lng
                            )
                        )
                        // The whole list is written back, replacing the row's stored track.
                        db!!.deviceDao().updateLatLngList(
                            id,
                            saveLatLngList!!
                        )


                    } else {
                        // The first point of an empty track is saved without drawing, since one
                        // point makes no segment.
                        saveLatLngList!!.add(
                            DeviceLatLngItem(
                                id, lat,
                                lng
                            )
                        )
                        db!!.deviceDao().updateLatLngList(
                            id,
                            saveLatLngList!!
                        )

                    }

                }

            } else {
                // Empty-table case: like the missing-row case above, a new row is inserted holding
                // saveLatLngList plus this point.
                saveLatLngList?.add(
                    DeviceLatLngItem(
                        id, lat,
                        lng
                    )
                )
                db!!.deviceDao().insertDevicesData(
                    DeviceUnitData(
                        id,
                        name,
                        saveLatLngList!!, false,false,1,1
                    )
                )


            }
            // A row made here serves the options and the trace from now on.
            deviceDataUnit = deviceDataUnit ?: db!!.deviceDao().loadDeviceById(id)
        }
    }

    /**
     * Needs deviceDataUnit and a loaded map, both dereferenced with !!. With tracing on, it draws
     * every stored segment and one more from the last stored point to (lat, lng). For example, 3
     * stored points give 0-1, 1-2 and 2-new. The new point is not yet in the list when this runs.
     */
    fun iterateLatlngPOlylin(lat: Double, lng: Double) {

       if (deviceDataUnit!!.isTraceUnit) {
            Log.d("saveLatLngList10","showTraceUnit")
            for (i in 0 until saveLatLngList!!.size) {
                if (i < saveLatLngList!!.size - 1) {
                    mMap!!.addPolyline(
                        PolylineOptions().add(
                            LatLng(
                                saveLatLngList!!.get(i).latitude,
                                saveLatLngList!!.get(i).longitude
                            ), LatLng(
                                saveLatLngList!!.get(i + 1).latitude,
                                saveLatLngList!!.get(i + 1).longitude
                            )
                        ).width(10f).color(Color.BLACK).visible(true)
                    )
                    Log.d("saveLatLngpolyline", i.toString())

                } else {
                    Log.d("saveLatLngpolylinelast", i.toString())
                    mMap!!.addPolyline(
                        PolylineOptions().add(
                            LatLng(
                                saveLatLngList!!.get(i).latitude,
                                saveLatLngList!!.get(i).longitude
                            ), LatLng(
                                lat,
                                lng
                            )
                        ).width(10f).color(Color.BLACK).visible(true)
                    )
                }

            }
        }

    }

    private fun getAddressFromLatLng() {
        // The latest refreshed position, or the one the screen opened with before any refresh.
        val position = data ?: getPositionArrayData!!
        // The relative geocode path carries the chosen position as "latitude,longitude".
        // MapWebServices sends it and replies through responseCallback.
        val getAddressUrl =
            "maps/api/geocode/json?latlng=${position.latitude.toString()},${position.longitude.toString()}&key=YOUR_GOOGLE_MAPS_API_KEY"
        // Every reply branch of responseCallback hides this progress dialog.
        ProgressDialog.showDialog(this)
        MapWebServices.getAddress(this, getAddressUrl, responseCallback)
    }

    /**
     * One callback serves both the address tap and the share tap. The field type decides whether a
     * share follows.
     */
    val responseCallback = object : ResponseCallback {
        override fun onSuccess(obj: Any) {
            ProgressDialog.hideDialog()
            val model = obj as GetAddressPojoModel
            // The first geocoding result's formatted address is shown; none found leaves it empty.
            mTvAddress.text = model.results.firstOrNull()?.formatted_address ?: ""

            // The share waits for the address so that the message can include the text just placed
            // in mTvAddress.
            if (type == "share") {
                val position = data ?: getPositionArrayData!!
                // Four lines: the device name, its last update time, a map link built from its
                // coordinates, and the approximate address.
                val shareBody =
                    getString(R.string.current_location) + position.name + "\n" +
                            getString(R.string.date_and_time) + "" + position.lastupdate + "\n" +
                            "URL: " + "http://maps.google.com/maps?q=" + position.latitude + "," + position.longitude + "\n" +
                            getString(R.string.approx_address) + mTvAddress.text

                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Location")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                // The chooser lets the user pick the app that receives the plain-text message.
                startActivity(Intent.createChooser(sharingIntent, "Share Location"))
            }


        }

        override fun onError(object1: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@MyMotorCycleActivity, object1)
        }

        // A transport failure only hides the progress dialog; the address field keeps its earlier
        // text.
        override fun onFailure(t: Throwable) {
            ProgressDialog.hideDialog()
        }
    }

    /**
     * One client callback serves two flows. isShowCurrentLocation, set by the flow that built the
     * client, selects live location updates for the camera; otherwise geofences are registered.
     */
    override fun onConnected(bundle: Bundle?) {
        if (isShowCurrentLocation) {
            // A default LocationRequest, without a custom interval or priority.
            mLocationRequest = LocationRequest()
            if (ContextCompat.checkSelfPermission(
                    this@MyMotorCycleActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Created here so that onDestroy can later remove the same updates.
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                if (mLocationRequest != null) {
                    if (mLocationCallback != null) {
                        // Updates are delivered on the looper of the calling thread, the main
                        // thread, so the callback can move the camera directly.
                        mFusedLocationClient!!.requestLocationUpdates(
                            mLocationRequest!!, mLocationCallback!!, Looper.myLooper()
                        )
                    }
                }
            } else {
                // Without permission only a request is made, and no updates start from this call.
                PermissionHelper(
                    this@MyMotorCycleActivity
                ).requestPermissionLocation()
            }

        } else {
            // The geofence branch registers the fences through startGeofencing, then registers the
            // same request again in startLocationMonitor, which relies on the request and
            // PendingIntent that startGeofencing built.
            isMonitoring = true
            startGeofencing()
            startLocationMonitor()
        }


    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Requests the geofence list from the server
     */
    private fun getGeofenceListApi() {
        // The stored access token is required and the !! throws without it. The reply goes to
        // getGeoFencesResponse.
        val cookie = SharedPrefs.getString("ACCESS_TOKEN")!!
        MapWebServices.getGeofences(this, cookie, getGeoFencesResponse)
    }

    val getGeoFencesResponse = object : ResponseCallback {

        // The reply is a JSON array string. An entry is kept only when its deviceId array contains
        // this device, and then devideIds holds just this id. For example, deviceId [3, 7] with
        // this device 7 gives devideIds [7].
        override fun onSuccess(obj: Any) {
            ProgressDialog.hideDialog()
            val item = obj as String
            val myArray = JSONArray(item)
            var objOfArray: JSONObject?
            geofencesList.clear()
            for (i in 0 until myArray.length()) {
                var itemToAdd = false
                objOfArray = myArray.getJSONObject(i)
                val devideIds = ArrayList<Int>()
                val jsonArray = objOfArray.getJSONArray("deviceId")
                for (j in 0 until jsonArray.length()) {
                    val listedDeviceId = jsonArray.get(j) as Int
                    if (deviceId != null && deviceId == listedDeviceId) {
                        devideIds.add(listedDeviceId)
                        itemToAdd = true
                    }
                }
                if (itemToAdd) {
                    val id: Int = objOfArray.getInt("id")
                    val name: String = objOfArray.getString("name")
                    val description: String = objOfArray.getString("description")
                    val type: String = objOfArray.getString("type")
                    // Radius and points stay strings here; showGeoFences and getGeofence parse
                    // them into numbers later.
                    val radius: String = objOfArray.getString("radius")
                    val points: String = objOfArray.getString("points")
                    val getGeofences =
                        GetGeofences(id, name, description, type, radius, points, devideIds)
                    geofencesList.add(getGeofences)

                }
            }
            // The client is built only when at least one fence matched and the app runs on API 23
            // or above with fine-location permission. Otherwise nothing is registered.
            if (geofencesList.size > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this@MyMotorCycleActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // Set to false before building, so onConnected takes the geofence branch.
                        isShowCurrentLocation = false
                        buildGoogleApiClient()
                    }
                }
            }


        }

        override fun onError(`object`: String) {


            ProgressDialog.hideDialog()
        }

        override fun onFailure(t: Throwable) {

            ProgressDialog.hideDialog()
        }
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        // Each call disconnects the earlier client, then builds and connects a new one. Its result
        // arrives through onConnected or onConnectionFailed on this activity.
        mGoogleApiClient?.disconnect()
        mGoogleApiClient = GoogleApiClient.Builder(this@MyMotorCycleActivity)
            .addConnectionCallbacks(this@MyMotorCycleActivity)
            .addOnConnectionFailedListener(this@MyMotorCycleActivity)
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient!!.connect()
    }

    /**
     * Draws every fence in geofencesList in half-transparent black with a 4-pixel black outline. A
     * CIRCLE's points hold "lat lng", so "10.5 20.25" gives the centre (10.5, 20.25), and its
     * radius string is read as metres. Other types are skipped, and nothing is drawn while the map
     * is null.
     */
    fun showGeoFences() {
        if (mMap != null) {
            for (i in 0 until geofencesList.size) {
                if (geofencesList.get(i).type == "CIRCLE") {
                    val lat = geofencesList.get(i).points.split(" ")[0].toDouble()
                    val lng = geofencesList.get(i).points.split(" ")[1].toDouble()
                    val latLng = LatLng(lat, lng)
                    mMap!!.addCircle(
                        CircleOptions()
                            .center(latLng)
                            .radius(geofencesList.get(i).radius.toDouble())
                            .fillColor(Color.parseColor("#80000000"))
                            .strokeColor(Color.parseColor("#000000"))
                            .strokeWidth(4f)
                    )
                } else if (geofencesList.get(i).type == "POLYGON") {
                    // Points are "lat lng" pairs separated by ", "
                    val polygonPoints = ArrayList<LatLng>()
                    // For example, "1 2, 3 4, 5 6" splits into three vertices: (1,2), (3,4) and
                    // (5,6).
                    for (j in 0 until geofencesList.get(i).points.split(", ").size) {
                        val lat = geofencesList.get(i).points.split(", ")[j].split(" ")[0].toDouble()
                        val lng = geofencesList.get(i).points.split(", ")[j].split(" ")[1].toDouble()
                        val latLng = LatLng(lat, lng)
                        polygonPoints.add(latLng)
                    }

                    mMap!!.addPolygon(
                        PolygonOptions()
                            .addAll(polygonPoints)
                            .fillColor(Color.parseColor("#80000000"))
                            .strokeColor(Color.parseColor("#000000"))
                            .strokeWidth(4f)
                    )
                }
            }
        }
    }

    /**
     * One geofence for each CIRCLE or POLYGON entry of geofencesList, each under its own name. A
     * CIRCLE is monitored with its own radius.
     */
    private fun getGeofence(): ArrayList<Geofence> {
        val geofences = ArrayList<Geofence>()

        for (i in 0 until geofencesList.size) {
            if (geofencesList.get(i).type == "CIRCLE") {
                val lat = geofencesList.get(i).points.split(" ")[0].toDouble()
                val lng = geofencesList.get(i).points.split(" ")[1].toDouble()
                val latLng = LatLng(lat, lng)
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList.get(i).name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(
                        latLng.latitude,
                        latLng.longitude,
                        geofencesList.get(i).radius.toFloat()
                    )
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            } else if (geofencesList.get(i).type == "POLYGON") {
                // A polygon is monitored as a circle around its first point
                val polygonPoints = ArrayList<LatLng>()
                for (j in 0 until geofencesList.get(i).points.split(", ").size) {
                    val lat = geofencesList.get(i).points.split(", ")[j].split(" ")[0].toDouble()
                    val lng = geofencesList.get(i).points.split(", ")[j].split(" ")[1].toDouble()
                    val latLng = LatLng(lat, lng)
                    polygonPoints.add(latLng)
                }

                // For example, points "1 2, 3 4" give a 100 m circle centred on (1, 2), whatever
                // the polygon's true extent.
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList.get(i).name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(polygonPoints[0].latitude, polygonPoints[0].longitude, 100f)
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            }
        }
        return geofences
    }

    /**
     * Draws the fences, then builds one request from all of them with INITIAL_TRIGGER_ENTER, so a
     * device already inside a fence reports an enter as soon as registration completes.
     * Registration happens only when the client is connected; otherwise only a log line is
     * written.
     */
    private fun startGeofencing() {

        Log.d(TAG, "Start geofencing monitoring call")
        showGeoFences()
        pendingIntent = getGeofencePendingIntent()
        geofencingRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .apply { getGeofence().forEach { addGeofence(it) } }
            .build()
        if (!mGoogleApiClient!!.isConnected) {
            Log.d(TAG, "Google API client not connected")
        } else {
            try {
                LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient, geofencingRequest, pendingIntent
                ).setResultCallback { status ->
                    if (status.isSuccess) {
                        // deviceDataUnit must exist here; this branch is reached through the
                        // geofence flag on that row.
                        if (deviceDataUnit!!.isGeoFence) {
                            showGeoFences()
                        }
                        Log.d(TAG, "Successfully Geofencing Connected")
                    } else {
                        Log.d(TAG, "Failed to add Geofencing ${status.status}")
                    }
                }
            } catch (e: SecurityException) {
                Log.d(TAG, e.toString())
            }
        }
        isMonitoring = true
    }

    /**
     * Returns the cached intent when there is one. Otherwise it targets
     * GeofenceRegistrationService with request code 0 and FLAG_UPDATE_CURRENT, so each call asks
     * for the same PendingIntent.
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        pendingIntent?.let { return it }
        val intent = Intent(this, GeofenceRegistrationService::class.java)
        return PendingIntent.getService(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Removes every geofence registered with this PendingIntent, but only while the client is
     * connected. Otherwise it only clears the monitoring flag.
     */
    private fun stopGeoFencing() {
        pendingIntent = getGeofencePendingIntent()
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient, pendingIntent
                ).setResultCallback { status ->
                    when {
                        status.isSuccess -> Log.d(TAG, "Stop geofencing")
                        else -> Log.d(TAG, "Not stop geofencing")
                    }
                }
            }
        }
        isMonitoring = false
    }

    /**
     * Registers geofencingRequest again with the PendingIntent from startGeofencing, so it must
     * run after that method. Unlike startGeofencing, it does not check whether the client is
     * connected.
     */
    private fun startLocationMonitor() {
        Log.d(TAG, "start location monitor")
        val locationRequest = LocationRequest.create()
            .setInterval(2000)
            .setFastestInterval(1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        try {
            LocationServices.GeofencingApi.addGeofences(
                mGoogleApiClient, geofencingRequest, pendingIntent
            ).setResultCallback { status ->
                if (status.isSuccess) {
                    Log.d(TAG, "Successfully Geofencing Connected")
                } else {
                    Log.d(TAG, "Failed to add Geofencing ${status.status}")
                }
            }
        } catch (e: SecurityException) {
            Log.d(TAG, e.toString())
        }
    }
    /**
     * Runs on each timer tick. Without a network connection it shows a failure dialog, which can
     * appear again on every two-minute tick. It needs the stored token and deviceId, and both !!
     * throw when either is missing.
     */
    internal fun getDeviceData() {
        if (CommonMethods().isNetworkConnected(this@MyMotorCycleActivity)) {
            val cookie = SharedPrefs.getString("ACCESS_TOKEN")
            DeviceWebServices.getExtendedInfo(
                this@MyMotorCycleActivity,
                cookie!!,
                DeviceIdRequestModel(deviceId!!),
                MyMotorCycleResponseCallback(this@MyMotorCycleActivity)
            )
        } else {
            FailedConnection.showDialog(
                this@MyMotorCycleActivity, "Connection",
                "Failure Detected"
            )
        }
    }

    /**
     * Redraws the device marker, geofences and stored track, once device data has arrived
     */
    fun refreshMapData() {
        // mMap.clear removes everything drawn so far: the marker, the track segments and the fence
        // shapes. Everything is then redrawn in order: the marker, the camera move, the fences if
        // enabled, and finally the track through getListFRomDatabase, which also stores the new
        // point.
        if (mMap != null && data != null) {
            //Remove previous Marker and all Geofence data
            mMap!!.clear()
            if (marker != null) {
                marker!!.remove()
                marker = null
            }

            //Add Markers
            marker = mMap!!.addMarker(
                MarkerOptions()
                    .position(LatLng(data!!.latitude, data!!.longitude))
                    .title(data!!.name)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            CreateCustomMarker().createMarker(this, data!!)
                        )
                    )
            )

            // Follows the device at the zoom the user last settled on.
            mMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        data!!.latitude,
                        data!!.longitude
                    ), animateZoom
                )
            )

            if (deviceDataUnit != null) {
                if (deviceDataUnit!!.isGeoFence) {
                    showGeoFences()
                }
            }

            // The position's name must be non-null because of the !!; it is used only when a new
            // row is created.
            getListFRomDatabase(
                data!!.id, data!!.name!!, data!!.latitude,
                data!!.longitude
            )


        }
    }


}
