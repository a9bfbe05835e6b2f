/*
 * Shows one alarm event on a map: reads the event from the launching intent, fills the header
 * texts, loads the stored map-type settings of the event's device from the local database, and
 * drops a custom pin at the event's coordinates once the map is ready. The arrow button or the
 * first map option can start following the phone: showCurrentLocation builds the location callback
 * and connects a GoogleApiClient, and onConnected then requests fused location updates that pan
 * the camera. Picking a map type writes the type and subtype to the database, reloads the device
 * record and requests the map again so setMapType reapplies it. The zoom level is shared state:
 * the camera-idle listener keeps it current and location updates reuse it. onDestroy stops the
 * updates and disconnects the client.
 */
package com.fenmenix.rawbike.view.activities.filter_events

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.ChangeMapTYpeDialog
import com.fenmenix.rawbike.view.dialogs.EnableLOcationService
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.dialogs.OnClickMapOptionDevice
import kotlinx.android.synthetic.main.activity_alarm_detail.*

class AlarmDetailActivity : BaseActivity(), View.OnClickListener,
    OnClickMapOptionDevice,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    OnMapReadyCallback,
    ChangeMapTypeAdapter.OnMapTypeItemClick {

    // Zoom used for every camera move; it starts at 11 and takes the map's zoom each time the
    // camera stops, so location updates keep whatever zoom the user chose.
    private var animateZoom = 11f
    private var eventData: AlarmResponseModel? = null
    // onConnected requests location updates only while this is true; it is set before the GPS and
    // permission checks, so it stays true even when those checks stop the request.
    private var isShowCurrentLocation = false
    var mGoogleApiClient: GoogleApiClient? = null
    private var mMap: GoogleMap? = null
    private var db: AppDatabase? = null
    // Id that map-type changes are saved against; it stays 0 when the intent had no extras.
    private var deviceId: Int = 0

    var marker: Marker? = null
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    internal var mLocationCallback: LocationCallback? = null
    var mLocationRequest: LocationRequest? = null
    // Stored settings of the device; while it is null, setMapType leaves the map as it is and the
    // map-type dialog opens with type 0 and subtype 0.
    private var deviceDataUnit: DeviceUnitData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alarm_detail)
        // db must be set before getIntData runs, because the device lookup is skipped while db is
        // null.
        db = AppDatabase.getInstance(this)
        getIntData()
        initVIew()
    }

    fun getIntData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Without extras nothing here runs, so the texts stay empty and the map is never
            // requested, which means onMapReady never fires.
            eventData = bundle.getSerializable("ALARM_EVENT_DATA") as AlarmResponseModel
            mTvAlert.text = eventData!!.eventtype
            mTvDeviceName.text = eventData?.devicename
            // Date and time are joined with a space before showTimeZoneTimeDevice converts them
            // for display.
            mTvAlarmTime?.let { tv ->
                tv.text = CommonMethods().showTimeZoneTimeDevice("${eventData?.date} ${eventData!!.time}")
            }
            mTvTitle.text = eventData?.devicename
            // For several device ids, deviceId and deviceDataUnit end up holding the last id in the
            // list, and map-type changes are saved against that id.
            for (i in 0 until eventData!!.deviceid.size) {
                deviceId = eventData!!.deviceid[i]
                getDeviceDataFromDb(eventData!!.deviceid[i])
            }
            // Requested after the device lookup, so the stored map type is already loaded when
            // onMapReady calls setMapType.
            setMap()
        }
    }

    fun setMap() {
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // getMapAsync calls onMapReady again on every call, so each call reapplies the type, adds
        // another pin and moves the camera back to the event.
        mapFragment.getMapAsync(this)
    }

    fun initVIew() {
        mImgClose.setOnClickListener(this)
        iv_settings.setOnClickListener(this)
        iv_arrow.setOnClickListener(this)
        mllShare.setOnClickListener(this)
    }

    fun getDeviceDataFromDb(id: Int) {
        if (db != null) {
            // The lookup runs only when the device table has at least one row; the result of
            // loadDeviceById is stored as returned.
            if (db!!.deviceDao()
                    .loadAllDevicesUnitData()
                    ?.size!! > 0
            ) {
                deviceDataUnit = db!!.deviceDao().loadDeviceById(id)
            }
        }
    }

    // Mapping: -1 gives normal with the style cleared, 1 gives normal with the light or dark
    // style, 2 hybrid, 3 satellite and 4 terrain; any other value, such as 0, leaves the map
    // untouched. It needs mMap, so it is only called from onMapReady.
    fun setMapType() {
        if (deviceDataUnit != null) {
            if (deviceDataUnit!!.mapType == -1) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                mMap!!.setMapStyle(null)
            } else if (deviceDataUnit!!.mapType == 2) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            } else if (deviceDataUnit!!.mapType == 3) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            } else if (deviceDataUnit!!.mapType == 4) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
            } else if (deviceDataUnit!!.mapType == 1) {
                // Subtype 1 picks the light style, and any other subtype, such as 0 or 2, picks
                // the dark style.
                if (deviceDataUnit!!.subMapType == 1) {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this,
                            R.raw.map_type_ligth
                        )
                    )
                } else {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this,
                            R.raw.map_type_dark
                        )
                    )
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mImgClose -> {
                onBackPressed()
            }
            R.id.iv_settings -> {
                // Opens the map options dialog with this activity as its first argument; the
                // activity implements OnClickMapOptionDevice, and its choices are handled in
                // onClickItems.
                supportFragmentManager.beginTransaction()
                    .add(
                        MapOptionSpecificDevice(
                            this,
                            null, "alarm"
                        ),
                        "MapOptionsDialog"
                    ).also { fragmentTransaction ->
                        fragmentTransaction.commit()
                    }
            }
            R.id.iv_arrow -> {
                isShowCurrentLocation = true
                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // With the GPS provider off, a dialog asks the user to enable it, and nothing more
                // happens until the button is pressed again.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    EnableLOcationService.showDialog(this)
                } else {
                    // Without fine location permission, this click does nothing further.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showCurrentLocation()
                    }
                }
            }
            R.id.mllShare -> {
                // The link puts the event's coordinates into the query; for example, latitude 12.5
                // and longitude 77.6 give q=12.5,77.6.
                val shareBody = "${getString(R.string.sharealarm_this_is_currentlocation_foralarm)} ${eventData!!.eventtype} " +
                    "${getString(R.string.sharealarm_generated_bydevice)} " +
                    "${eventData!!.devicename}\n${getString(R.string.time)} " +
                    "${eventData!!.date} ${eventData!!.time}\n" +
                    " URL: " + " https://maps.google.com/maps?q=${eventData!!.latitude},${eventData!!.longitude}"

                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Alarm")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(sharingIntent, "Share Alarm"))
            }
            else -> {

            }
        }
    }

    // Below API 23 this only connects the client and turns on the location layer; no callback is
    // built there, so onConnected requests no updates unless a callback is left from an earlier
    // call.
    fun showCurrentLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient()
            mMap?.isMyLocationEnabled = true
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                isShowCurrentLocation = true
                // connect() returns at once and onConnected arrives later, by which time the
                // callback below has been assigned for requestLocationUpdates.
                buildGoogleApiClient()
                // The map is null until onMapReady, and stays null when the screen has no alarm.
                mMap?.isMyLocationEnabled = true

                // The map's own location button is hidden, and the arrow button plays that role.
                mMap?.uiSettings?.isMyLocationButtonEnabled = false
                mLocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        // Each update centres the camera on the newest fix at the current
                        // animateZoom.
                        mMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    locationResult.lastLocation.latitude, locationResult.lastLocation
                                        .longitude
                                ),
                                animateZoom
                            )
                        )
                    }
                }
            }
        }
    }

    // Builds a client with this activity as both the connection and failure listener and the
    // LocationServices API, then connects; the outcome arrives in onConnected or
    // onConnectionFailed.
    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient!!.connect()
    }

    /**
     * Handles map option clicks: current location or map type selection
     */
    override fun onClickItems(pos: Int, type: String, isStatus: Boolean) {
        // Position 0 repeats the arrow button's location flow and position 1 opens the map-type
        // picker; other positions do nothing.
        when (pos) {
            0 -> {
                isShowCurrentLocation = true
                val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    EnableLOcationService.showDialog(this)
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        showCurrentLocation()
                    }
                }
            }
            1 -> {
                if (deviceDataUnit != null) {
                    // The picker opens with the stored type and subtype preselected, and its
                    // choice comes back through onTypeClick.
                    MapTypeDevice.showDialog(
                        this,
                        this,
                        deviceDataUnit!!.mapType,
                        deviceDataUnit!!.subMapType
                    )
                } else {
                    MapTypeDevice.showDialog(this, this, 0, 0)
                }
            }
        }
    }

    override fun onConnected(bundle: Bundle?) {
        if (isShowCurrentLocation) {
            // A default LocationRequest; no interval or priority is set here.
            mLocationRequest = LocationRequest()

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                // On the pre-API-23 path the callback may still be null, so no updates are
                // requested then.
                if (mLocationRequest != null && mLocationCallback != null) {
                    mFusedLocationClient?.requestLocationUpdates(
                        mLocationRequest!!,
                        mLocationCallback!!,
                        Looper.myLooper()
                    )
                }
            } else {
                // Lacking permission at connect time, the permission is requested through
                // PermissionHelper.
                PermissionHelper(this).requestPermissionLocation()
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {}

    override fun onDestroy() {
        super.onDestroy()
        // The phone's location is followed only while this screen exists.
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        mGoogleApiClient?.disconnect()
    }

    // Suspension and failure are ignored, so no location updates start in those cases.
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    // Can run more than once, for example after a map-type change; each run replaces the marker
    // field with a new pin and moves back to the event position.
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        setMapType()
        // The pin bitmap is drawn fresh by createMarker on every run.
        marker = mMap!!.addMarker(
            MarkerOptions()
                .position(LatLng(eventData!!.latitude, eventData!!.longitude))
                .title(eventData!!.devicename)
                .icon(BitmapDescriptorFactory.fromBitmap(createMarker(this)))
        )
        mMap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    eventData!!.latitude, eventData!!.longitude
                ),
                animateZoom
            )
        )
        // Keeps animateZoom in step with user zooming so the next camera animation does not reset
        // it.
        mMap!!.setOnCameraIdleListener {
            animateZoom = mMap!!.cameraPosition.zoom;
        }
    }

    // Inflates the marker layout, shows the alarm pin, hides the speed text and renders the view
    // into a bitmap the size of its measured content.
    fun createMarker(context: Context): Bitmap {
        val marker = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_marker, null)
        val customMarkerImage = marker.findViewById<ImageView>(R.id.user_dp)
        customMarkerImage.setImageResource(R.drawable.svg_pin_alarm)

        val customSpeedText = marker.findViewById<TextView>(R.id.speed)
        customSpeedText.visibility = View.GONE

        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        marker.layoutParams = ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Raw pixel counts used as measure specs have zero mode bits, so they act as UNSPECIFIED
        // and the view measures to the size its content asks for.
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.buildDrawingCache()
        val bitmap =
            Bitmap.createBitmap(marker.measuredWidth, marker.measuredHeight, Bitmap.Config.ARGB_8888)
        // Draws the laid-out view into the ARGB_8888 bitmap that becomes the marker icon.
        marker.draw(Canvas(bitmap))
        return bitmap
    }

    // Closes the picker (and ChangeMapTYpeDialog unless position is 0), saves the choice for
    // deviceId, then requests the map again so onMapReady reapplies the type.
    override fun onTypeClick(position: Int, type: Int, subtype: Int) {
        MapTypeDevice.hideDialog()
        if (position != 0) {
            ChangeMapTYpeDialog.hideDialog()
        }
        updateMapType(
            deviceId, type, subtype
        )
        setMap()
    }

    /**
     * This method update map type or main type and sub type
     * into local database
     */
    fun updateMapType(
        deviceId: Int, mapType: Int, subMapType: Int
    ) {
        // Saves only when the table has rows and the device exists; otherwise nothing is stored
        // and deviceDataUnit keeps its old value.
        if (db != null) {
            if (db!!.deviceDao()
                    .loadAllDevicesUnitData()
                    ?.size!! > 0
            ) {
                val modal =
                    db!!.deviceDao().loadDeviceById(deviceId)
                if (modal != null) {
                    db!!.deviceDao().updateDeviceMapType(
                        id = deviceId, value = mapType
                    )
                    db!!.deviceDao().updateDeviceSubType(
                        id = deviceId, value = subMapType
                    )
                    // Reloaded so setMapType sees the new values; for example, type 1 with subtype
                    // 0 stores 1 and 0, and the map then shows the dark normal style.
                    deviceDataUnit = db!!.deviceDao().loadDeviceById(deviceId)
                }
            }
        }
    }
}
