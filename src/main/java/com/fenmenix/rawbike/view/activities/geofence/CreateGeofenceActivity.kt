/*
 * Lets the user draw a geofence on a Google map and send it to the server as a create or an
 * update. The shape is either a circle around a tapped or located centre, or a polygon built from
 * long-pressed vertices, and the user also picks which devices it applies to. onCreate reads the
 * intent to choose create or edit mode and starts two async loads, the map and the device list.
 * onMapReady then applies the map type, shows the user's location or the stored shape, and
 * installs the map listeners. The click handlers change shared fields (mGeofenceType, lat/lng,
 * circleRadius, mLatLng, markersList), and the save path turns them into mfinalCoodinates and the
 * request model.
 */
package com.fenmenix.rawbike.view.activities.geofence

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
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
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.GeofenceWebservices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceUpdateRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.home.CustomMarkerInfoWindowView
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.GeofenceUnitDb
import com.fenmenix.rawbike.view.dialogs.ChooseVehicleDialog
import com.fenmenix.rawbike.view.dialogs.CreateGeofenceDailog
import com.fenmenix.rawbike.view.dialogs.EnableLOcationService
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.dialogs.OnClickMapOptionDevice
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.widgets.CreateCustomMarker
import com.fenmenix.rawbike.view.widgets.CreateGeofenceName

import kotlinx.android.synthetic.main.activity_create_geofence.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance receives the callbacks of the name dialog, view clicks, the vehicle list, the map
 * options dialog, the Play services client, map readiness and the map type list, so every one of
 * them reads and writes the same fields below.
 */
class CreateGeofenceActivity : AppCompatActivity(), CreateGeofenceDailog.OnClickNameGeo, View.OnClickListener,
    ChooseVehicleAdapter.OnChooseVehicleItemClick, OnClickMapOptionDevice,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    OnMapReadyCallback, ChangeMapTypeAdapter.OnMapTypeItemClick {

    /**
     * Only the value "create_geo" selects the create request on save; any other value, null
     * included, makes save send an update for mGeoId.
     */
    var callFrom: String? = null
    private var isVehiclesShow: Boolean = false
    /**
     * True after the select-all button, false after the choose button; it decides whether the
     * choose button wipes the current selection.
     */
    private var isAllDeviceSelected: Boolean = false
    private var mMap: GoogleMap? = null
    /**
     * Set when the first vertex marker is tapped, closing the polygon; while true, long presses
     * add no more vertices.
     */
    private var isGeofenceComplete: Boolean = false
    private var positionDevices = arrayListOf<GetPositionArrayData>()
    /**
     * Vertex markers of the polygon being drawn, in tap order; the marker at index 0 is the one
     * that closes the shape when tapped.
     */
    var markersList: ArrayList<Marker> = arrayListOf()
    var polylineList = arrayListOf<Polyline>()
    /**
     * Holds at most one polygon, because createPolygone removes the old one before adding a new
     * one.
     */
    var polylgonList = arrayListOf<Polygon>()
    /**
     * Device markers added by showDevices; the vehicles toggle hides them by making each one
     * invisible.
     */
    var markersVehiclesList: ArrayList<Marker> = arrayListOf()
    /**
     * Polygon vertices in drawing order, or the loaded vertices in edit mode; save turns each into
     * a [lat, lng] pair.
     */
    var mLatLng = arrayListOf<LatLng>()
    /**
     * Circle centre; set by map taps, by every location update and by the stored circle.
     * circleDrawing and the radius buttons need both lat and lng to be non-null.
     */
    private var lat: Double? = null
    private var lng: Double? = null
    private var circleMap: Circle? = null
    /**
     * Zoom used by showMarkerCurrent; actions set it first (11 for location, 15 for shape buttons,
     * 9 for vehicles, or the value derived from the circle radius).
     */
    private var animateZoom = 16f
    /**
     * Radius in metres; the expand and shrink buttons step it by 500, and save sends it rounded to
     * an Int.
     */
    private var circleRadius = 500.0
    var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Either "current" or "edit"; onMapReady uses it to show the user's location or to redraw the
     * stored geofence.
     */
    private var showFirstTime: String = "current"
    /**
     * One of "none", "CIRCLE" or "POLYGON"; save does nothing while it is "none", and the map
     * listeners branch on it.
     */
    private var mGeofenceType: String = "none"
    private var geoData: GetGeofences? = null
    /**
     * Ids of the devices the geofence applies to, sent unchanged in the request model.
     */
    private var filterListDevices = arrayListOf<Int>()
    var mGoogleApiClient: GoogleApiClient? = null
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    var mLocationRequest: LocationRequest? = null
    internal var mLocationCallback: LocationCallback? = null
    private var isShowCurrentLocation = false
    private var db: AppDatabase? = null
    /**
     * Local row for this geofence; when non-null it is the source of the map type codes instead of
     * the preference keys.
     */
    private var geofenceUnit: GeofenceUnitDb? = null
    /**
     * Request coordinates, cleared and rebuilt in each save: one [lat, lng] pair for a circle, one
     * pair per vertex for a polygon.
     */
    var mfinalCoodinates = ArrayList<Any>()
    /**
     * Stays 0 in create mode; edit mode takes it from the geofence passed in the intent.
     */
    private var mGeoId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_geofence)
        // The map loads asynchronously and onMapReady uses the fields set below. initDatabase must
        // run before getIntentData, because edit mode reads the local row.
        setMap()
        manageSheetBehaivour()
        initDatabase()
        getIntentData()
        onClick()
        // The device list arrives later through devicesResponseCallback; until then
        // positionDevices is empty, so the device loops in the click handlers do nothing.
        getDevices()
    }

    private fun manageSheetBehaivour() {
        // The sheet must be a LinearLayout in the layout under this id, because the behavior is
        // typed to it; the callback bodies are empty, so state changes only come from the calls in
        // this class.
        sheetBehavior = BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.bottom_sheetcreate))
        sheetBehavior?.setFitToContents(true)
        sheetBehavior?.setDraggable(true)
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    fun getGeofenceData(geofenceId: Int) {
        if (db != null) {
            // The row is looked up only when the geofence table has at least one row. A found row
            // replaces the name from the intent with the stored name and sets geofenceUnit for the
            // map type logic.
            var list = db?.deviceDao()!!.loadAllGeofenceData()
            if (list?.size!! > 0) {
                geofenceUnit = db?.deviceDao()!!.loadGeofenceById(geofenceId)
                if (geofenceUnit != null) {
                    mTvGeoName.text = geofenceUnit!!.name
                }
            }
        }
    }

    override fun onClickVehicle(getPositionArrayData: GetPositionArrayData, pos: Int) {
        // The item comes from positionDevices by pos, not from the passed object. A device whose
        // id is already in filterListDevices is deselected and its id removed as a value;
        // otherwise it is selected and added.
        if (filterListDevices.contains(positionDevices.get(pos).id)) {
            positionDevices.get(pos).isSelected = false
            filterListDevices.remove(positionDevices.get(pos).id)
        } else {
            positionDevices.get(pos).isSelected = true
            filterListDevices.add(positionDevices.get(pos).id)
        }
    }

    override fun onViewInfoClick(getPositionArrayData: GetPositionArrayData) {

    }

    fun getIntentData() {
        var bundle = intent.extras
        // Nothing happens without extras or without "call_from", so the screen then keeps the
        // "current" start and a null callFrom.
        if (bundle != null && bundle.getString("call_from") != null) {
            callFrom = bundle.getString("call_from")
            if (callFrom.equals("create_geo")) {
                mTvTitle.text = getString(R.string.create_geofence)
                // In create mode the name dialog opens at once; cancelling it finishes the
                // activity through onClickCancel.
                CreateGeofenceDailog.showDialog(this, this)
            } else {
                showFirstTime = "edit"
                mTvTitle.text = getString(R.string.edit_geofence)
                // Edit mode needs "geo_data" to hold a serializable GetGeofences; the device list
                // field now refers to the same list object as geoData.deviceId.
                geoData = bundle.getSerializable("geo_data") as GetGeofences
                mGeoId = geoData!!.id
                mTvGeoName.text = geoData!!.name
                filterListDevices = geoData!!.deviceId
                getGeofenceData(mGeoId)

            }
        }
    }

    fun showGeofenceAlreadyCreated() {
        // Any type other than "CIRCLE" is drawn as a polygon. The circle case reads the first two
        // space-separated numbers of points as centre latitude and longitude.
        if (geoData!!.type == "CIRCLE") {
            selectItemShow(1)
            mllExpandCol.visibility = View.VISIBLE
            mGeofenceType = "CIRCLE"
            mMap?.clear()
            circleRadius = geoData!!.radius.toDouble()
            val latitude = geoData!!.points.split(" ")[0].toDouble()
            val longitude = geoData!!.points.split(" ")[1].toDouble()
            val latLng = LatLng(latitude, longitude)
            lat = latLng.latitude
            lng = latLng.longitude
            val markerCurrentPoint = MarkerOptions().position(latLng)
            val markerOptions = markerCurrentPoint.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CreateGeofenceName().createMarker(
                        this, geoData!!.name
                    )
                )
            )
            mMap!!.addMarker(markerOptions);
            circleDrawing()
            // The zoom comes from the stored radius, so for 500 m the camera uses about 14.2 (see
            // getZoomLevel).
            animateZoom = getZoomLevel(circleMap)
            showMarkerCurrent(lat!!, lng!!)
            mfinalCoodinates.add(arrayListOf(lat, lng))
        } else {
            selectItemShow(2)
            mGeofenceType = "POLYGON"
            val latlong = arrayListOf<LatLng>()
            // Points for a polygon look like "lat lng, lat lng, ...". Splitting on ", " gives one
            // string per vertex, and wrapping it in arrayListOf makes index 0 that whole list.
            val latlng = arrayListOf(geoData!!.points.split(", "))
            val latitude = geoData!!.points.split(" ")[0].toDouble()
            // The first vertex's longitude still carries the trailing comma when split on spaces,
            // so it is split on "," too. For "1.0 2.0, 3.0 4.0" the name marker goes at (1.0,
            // 2.0).
            val longitude = geoData!!.points.split(" ")[1].split(",")[0].toDouble()
            val latLng = LatLng(latitude, longitude)
            lat = latLng.latitude
            lng = latLng.longitude
            showMarkerCurrent(latLng.latitude, latLng.longitude)
            val markerCurrentPoint = MarkerOptions().position(latLng)
            val markerOptions = markerCurrentPoint.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CreateGeofenceName().createMarker(
                        this, geoData!!.name
                    )
                )
            )
            mMap!!.addMarker(markerOptions);
            val listData = latlng.get(0) as ArrayList<String>
            // Each vertex string is split on its space into latitude and longitude, so "3.0 4.0"
            // becomes LatLng(3.0, 4.0).
            for (j in 0 until listData.size) {
                latlong.add(
                    LatLng(
                        listData[j].split(" ")[0].toDouble(),
                        listData[j].split(" ")[1].toDouble()
                    )
                )
            }
            // mLatLng holds the loaded vertices so that an update sends them as the polygon's
            // points; markersList stays empty here.
            mLatLng.clear()
            mLatLng.addAll(latlong)
            for (i in 0 until latlong.size) {
                val markerCurrent = MarkerOptions()
                    .position(LatLng(latlong.get(i).latitude, latlong.get(i).longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(this@CreateGeofenceActivity)))
                mMap!!.addMarker(markerCurrent);
            }
            showMarkerCurrent(latlong.get(0).latitude, latlong.get(0).longitude)
            // The stored polygon is drawn with the same fill and stroke colours as a newly drawn
            // one, with a thinner stroke.
            mMap!!.addPolygon(
                PolygonOptions().addAll(latlong).geodesic(
                    true
                ).fillColor(
                    Color.parseColor("#80000000")
                ).strokeColor(
                    Color.parseColor("#000000")
                ).strokeWidth(4f)
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClickOK(name: String) {
        // Naming a geofence opens the bottom sheet, which holds the shape and vehicle controls,
        // before the name is shown.
        if (sheetBehavior != null) {
            if (sheetBehavior?.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
        mTvGeoName.text = name
    }

    override fun onClickCancel() {
        finish()
    }

    fun onClick() {
        mImgBack.setOnClickListener(this)
        iv_settings.setOnClickListener(this)
        iv_arrow.setOnClickListener(this)
        mllChooseVe.setOnClickListener(this)
        mllSelectVe.setOnClickListener(this)
        mllDefault.setOnClickListener(this)
        mllDraw.setOnClickListener(this)
        mllUpdateName.setOnClickListener(this)
        iv_vehicles.setOnClickListener(this)
        iv_lock.setOnClickListener(this)
        mRlViewLine.setOnClickListener(this)
        mImgDraw.setOnClickListener(this)
        mImgExpand.setOnClickListener(this)
        mImgCollspe.setOnClickListener(this)
        mTvSaveGeo.setOnClickListener(this)
    }

    /**
     * Each call adds a fresh marker for every device to markersVehiclesList. The info window
     * adapter is set on the map again for each device, and the last one set is the one in effect.
     */
    fun showDevices() {
        for (i in 0 until positionDevices.size) {
            val markerCurrent = MarkerOptions().position(
                LatLng(
                    positionDevices.get(i).latitude,
                    positionDevices.get(i).longitude
                )
            )
            val marker = markerCurrent.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CreateCustomMarker().createMarker(this, positionDevices.get(i))
                )
            )
            val infoWindowView = CustomMarkerInfoWindowView(this)
            mMap!!.setInfoWindowAdapter(infoWindowView);
            markersVehiclesList.add(mMap!!.addMarker(marker))
        }
    }

    /**
     * The zoom drops by one step for each doubling of the radius above 100 m, plus 0.5. For 500 m:
     * scale 5, log2 5 ≈ 2.32, 16 − 2.32 + 0.5 ≈ 14.18. For 1000 m the result is ≈ 13.18, and a
     * null circle gives 0.5.
     */
    fun getZoomLevel(circle: Circle?): Float {
        var zoomLevel = 0.0F
        if (circle != null) {
            val radius = circle.radius
            val scale: Double = radius / 100.0
            zoomLevel = (16 - Math.log(scale) / Math.log(2.0)).toFloat()
        }
        return zoomLevel + 0.5f
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvSaveGeo -> {
                // Save is ignored until a shape type has been picked.
                if (mGeofenceType != "none") {
                    if (callFrom == "create_geo") {
                        createGeofenceApi()
                    } else {
                        updateGeofenceApi()
                    }
                }

            } R.id.mllDraw -> {
            // Drawing a new polygon starts from an empty map and vertex list, open again. The
            // marker list is emptied too, so the first new long press becomes the closing marker.
            commonForGeofence()
            if (markersList.size > 0) {
                markersList.clear()
            }
            isGeofenceComplete = false
            selectItemShow(2)
            mllExpandCol.visibility = View.GONE
            mGeofenceType = "POLYGON"
            animateZoom = 15f
            // Each animateCamera call starts a new animation, so the camera ends on the last
            // device in positionDevices; with no devices it stays where it is.
            for (i in 0 until positionDevices.size)
                mMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            positionDevices.get(i).latitude,
                            positionDevices.get(i).longitude
                        ), animateZoom
                    )
                )
            Toast.makeText(this, "Long Tap on map", Toast.LENGTH_LONG).show()
        } R.id.mllDefault -> {
            // Choosing a circle also clears the map and any vertices, and the radius buttons
            // become visible. The centre stays as it was until the next map tap.
            commonForGeofence()
            mllExpandCol.visibility = View.VISIBLE
            selectItemShow(1)
            mGeofenceType = "CIRCLE"
            animateZoom = 15f
            for (i in 0 until positionDevices.size)
                mMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            positionDevices.get(i).latitude,
                            positionDevices.get(i).longitude
                        ), animateZoom
                    )
                )
        } R.id.mllSelectVe -> {
            selectItemShow(3)
            // Switching into select-all clears the earlier choice first, then marks every device
            // selected and adds its id.
            if (!isAllDeviceSelected) {
                isAllDeviceSelected = true
                filterListDevices.clear()
            }
            for (i in 0 until positionDevices.size) {
                positionDevices.get(i).isSelected = true
                filterListDevices.add(positionDevices.get(i).id)
            }
        } R.id.mllChooseVe -> {
            selectItemShow(4)
            // Leaving select-all wipes the whole selection. Otherwise each device's isSelected
            // flag is set again from filterListDevices, so ids loaded in edit mode show as ticked.
            if (isAllDeviceSelected) {
                isAllDeviceSelected = false
                filterListDevices.clear()
                for (i in 0 until positionDevices.size) {
                    positionDevices.get(i).isSelected = false
                }
            } else {
                for (i in 0 until positionDevices.size) {
                    positionDevices.get(i).isSelected = false
                    for (j in 0 until filterListDevices.size) {
                        if (filterListDevices.get(j) == positionDevices.get(i).id) {
                            positionDevices.get(i).isSelected = true
                        }
                    }
                }
            }
            // The dialog opens only if it is not already showing; its item taps come back through
            // onClickVehicle.
            if (!ChooseVehicleDialog.isDialogShow())
                ChooseVehicleDialog.showDialog(this, "filter", this, positionDevices)
        } R.id.mImgExpand -> {
            if (mMap != null) {
                mMap?.clear()
            }
            // The radius is rounded, then grown by 500 m, so 500 becomes 1000. The map is cleared,
            // so the circle and the name marker are both drawn again, and the camera zoom follows
            // the new radius. Before a centre is known only the radius changes.
            circleRadius = (Math.round(circleRadius) + 500).toDouble()
            if (lat == null || lng == null) return
            circleDrawing()
            animateZoom = getZoomLevel(circleMap)
            showMarkerCurrent(lat!!, lng!!)
            val markerCurrentPoint = MarkerOptions().position(LatLng(lat!!, lng!!))
            val markerOptions = markerCurrentPoint.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CreateGeofenceName().createMarker(
                        this, mTvGeoName.text.toString().trim()
                    )
                )
            )
            mMap!!.addMarker(markerOptions);
        } R.id.mllUpdateName -> {
            CreateGeofenceDailog.showDialog(this, this)
        } R.id.mRlViewLine -> {
            expandCollaspe()
        } R.id.mImgBack -> {
            finish()
        } R.id.mImgCollspe -> {
            // Shrinking stops at 500 m, so the radius never drops below its default. Before a
            // centre is known only the radius changes.
            if (circleRadius > 500) {
                if (mMap != null) {
                    if (mMap != null) {
                        mMap?.clear()
                    }
                }
                circleRadius = (Math.round(circleRadius) - 500).toDouble()
                if (lat == null || lng == null) return
                circleDrawing()
                animateZoom = getZoomLevel(circleMap)
                showMarkerCurrent(lat!!, lng!!)
                var markerCurrentPoint = MarkerOptions().position(LatLng(lat!!, lng!!))
                var markerOptions = markerCurrentPoint.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CreateGeofenceName().createMarker(
                            this, mTvGeoName.text.toString().trim()
                        )
                    )
                )
                mMap!!.addMarker(markerOptions);
            }
        } R.id.iv_arrow -> {
            showUserLocation()
        } R.id.iv_lock -> {
            // Toggling locks or unlocks panning; the red icon marks the locked state.
            if (mMap!!.getUiSettings().isScrollGesturesEnabled) {
                iv_lock.setImageResource(R.drawable.svg_lock_red)
                mMap!!.getUiSettings().setScrollGesturesEnabled(false)
            } else {
                iv_lock.setImageResource(R.drawable.svg_lock_white)
                mMap!!.getUiSettings().setScrollGesturesEnabled(true)
            }
        } R.id.iv_settings -> {
            // The options dialog reports its picks back through onClickItems.
            var fragment = MapOptionSpecificDevice(this, null, "alarm")
            var transection = supportFragmentManager.beginTransaction()
            transection.add(fragment, "MapOptionsDialog").commit()
        } R.id.iv_vehicles -> {
            // Hiding only makes the listed markers invisible. Showing calls showDevices, which
            // adds new markers each time.
            if (isVehiclesShow) {
                isVehiclesShow = false
                for (i in 0 until markersVehiclesList.size) {
                    markersVehiclesList.get(i).setVisible(false)
                }
            } else {
                isVehiclesShow = true
                animateZoom = 9f
                showDevices()
            }
        }
        }
    }

    /**
     * 1 and 2 highlight the circle or the polygon button, and 3 and 4 the select-all or the choose
     * button; any other value changes nothing.
     */
    fun selectItemShow(itempos: Int) {
        when (itempos) {
            1 -> {
                mImgDefault.setImageResource(R.drawable.svg_default_geo_blue)
                mImgDraw.setImageResource(R.drawable.svg_edit_geo)
            }
            2 -> {
                mImgDefault.setImageResource(R.drawable.svg_default_geo)
                mImgDraw.setImageResource(R.drawable.svg_edit_geo_blue)
            }
            3 -> {
                mImgSelectAll.setImageResource(R.drawable.svg_sel_vehicle_blue)
                mImgChooseV.setImageResource(R.drawable.svg_choose_vehicle_geo)
            }
            4 -> {
                mImgSelectAll.setImageResource(R.drawable.svg_sel_vehicle)
                mImgChooseV.setImageResource(R.drawable.svg_choose_vehicle_geo_blue)
            }
        }
    }

    /**
     * Clearing the map removes every overlay, including the circle, the polygon, the lines and the
     * device markers. The vertex list is emptied and an expanded sheet is collapsed so the map is
     * free for drawing.
     */
    fun commonForGeofence() {
        if (mMap != null) {
            if (mMap != null) {
                mMap?.clear()
            }
        }
        if (mLatLng.size > 0) {
            mLatLng.clear()
        }
        if (sheetBehavior != null && sheetBehavior?.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * The dialog is hidden before the activity is torn down, so its window does not outlive the
     * activity; location updates and the client end with it.
     */
    override fun onDestroy() {
        CreateGeofenceDailog.hideDialog()
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        mGoogleApiClient?.disconnect()
        super.onDestroy()
    }

    /**
     * Needs lat, lng and mMap to be set. The circle is kept in circleMap so getZoomLevel can read
     * its radius.
     */
    fun circleDrawing() {
        circleMap = mMap!!.addCircle(
            CircleOptions().center(LatLng(lat!!, lng!!)).radius(circleRadius).fillColor(
                Color.parseColor("#80000000")
            ).strokeColor(Color.parseColor("#000000")).strokeWidth(4f)
        )
    }

    fun showUserLocation() {
        // The flag is set before anything else so that onConnected asks for location updates. With
        // GPS off a dialog asks to enable it, and without the fine location permission nothing
        // happens here.
        isShowCurrentLocation = true
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            EnableLOcationService.showDialog(this)
        } else if (ContextCompat.checkSelfPermission(
                this@CreateGeofenceActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            showCurrentLocation()
        }
    }

    fun expandCollaspe() {
        // Any state other than expanded, collapsed or dragging included, leads to expanded.
        if (sheetBehavior != null && sheetBehavior?.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            sheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    fun initDatabase() {
        db = AppDatabase.getInstance(this)
    }

    fun setMap() {
        // This is called again after a map type pick, so onMapReady runs once more: it reapplies
        // the map type, redraws the start view and installs the listeners again.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onTypeClick(position: Int, type: Int, subtype: Int) {
        // Position 0 keeps the type dialog open and stores both codes; any other position closes
        // it and stores only the type code. With a local row the codes go to the database instead
        // of the preferences.
        if (position != 0) {
            MapTypeDevice.hideDialog()
        }
        if (geofenceUnit != null) {
            updateMapType(mGeoId, type, subtype)
        } else {
            if (position == 0) {
                SharedPrefs.save("MAP_TYPE_GEOFENCE_NEW", type)
                SharedPrefs.save("MAP_TYPE_REGULAR_GEOFENCE_NEW", subtype)
            } else {
                SharedPrefs.save("MAP_TYPE_GEOFENCE_NEW", type)
            }
        }
        setMap()

    }

    /**
     * Both branches map the same codes: -1 normal, 2 hybrid, 3 satellite, 4 terrain, and 1 normal
     * with a raw style (subtype 1 light, any other dark). Any other code leaves the current map
     * type unchanged. The stored row wins over the preference keys whenever geofenceUnit is set.
     * A style of an earlier pick is cleared first, so only code 1 shows one.
     */
    fun setMapType() {
        mMap!!.setMapStyle(null)
        if (geofenceUnit != null) {
            if (geofenceUnit!!.mapType == -1) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            } else if (geofenceUnit!!.mapType == 2) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            } else if (geofenceUnit!!.mapType == 3) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            } else if (geofenceUnit!!.mapType == 4) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
            } else if (geofenceUnit!!.mapType == 1) {
                if (geofenceUnit!!.subMapType == 1) {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_type_ligth
                        )
                    )
                } else {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_type_dark
                        )
                    )
                }
            }
        } else {
            if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW") == -1) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            } else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW") == 2) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            } else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW") == 3) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            } else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW") == 4) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
            } else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW") == 1) {
                if (SharedPrefs.getInt("MAP_TYPE_REGULAR_GEOFENCE_NEW") == 1) {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_type_ligth
                        )
                    )
                } else {
                    mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    mMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_type_dark
                        )
                    )
                }
            }
        }
    }

    /**
     * Item 0 repeats the location steps of showUserLocation. Item 1 opens the map type dialog with
     * the current codes, taken from the local row if there is one and from the preferences
     * otherwise.
     */
    override fun onClickItems(pos: Int, type: String, isStatus: Boolean) {
        when (pos) {
            0 -> {
                isShowCurrentLocation = true
                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    EnableLOcationService.showDialog(this)
                } else if (ContextCompat.checkSelfPermission(
                        this@CreateGeofenceActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    showCurrentLocation()
                }
            }
            1 -> {
                if (geofenceUnit != null) {
                    MapTypeDevice.showDialog(
                        this,
                        this, geofenceUnit!!.mapType, geofenceUnit!!.subMapType
                    )
                } else {
                    MapTypeDevice.showDialog(
                        this,
                        this, SharedPrefs.getInt("MAP_TYPE_GEOFENCE_NEW"),
                        SharedPrefs.getInt("MAP_TYPE_REGULAR_GEOFENCE_NEW")
                    )
                }
            }
        }
    }


    /**
     * Only an existing row is changed, so nothing is written when the table is empty or has no row
     * with this id. The row is read again so geofenceUnit carries the new codes.
     */
    fun updateMapType(geofenceId: Int, type: Int, subType: Int) {
        if (db != null) {
            var list = db?.deviceDao()!!.loadAllGeofenceData()
            if (list?.size!! > 0) {
                var mapUnit = db?.deviceDao()!!.loadGeofenceById(geofenceId)
                if (mapUnit != null) {
                    db?.deviceDao()!!.updateGeofenceMapType(geofenceId, type)
                    db?.deviceDao()!!.updateGeofenceSubType(geofenceId, subType)
                    geofenceUnit = db?.deviceDao()!!.loadGeofenceById(geofenceId)
                }
            }
        }
    }

    fun showCurrentLocation() {
        // Every location update moves the camera at this zoom through showMarkerCurrent.
        animateZoom = 11f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this@CreateGeofenceActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                isShowCurrentLocation = true
                // The client connects asynchronously, and onConnected reads mLocationCallback,
                // which is assigned a few lines below.
                buildGoogleApiClient()
                if (mMap != null) {
                    mMap!!.setMyLocationEnabled(true)
                    mMap?.getUiSettings()?.setMyLocationButtonEnabled(false)
                    // The callback exists only when the map is ready. onConnected skips the
                    // location request while it is null. Each update stores the latest position as
                    // the geofence centre and moves the camera there. The earlier callback stops.
                    mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
                    mLocationCallback = object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            super.onLocationResult(locationResult)
                            lat = locationResult.getLastLocation().getLatitude()
                            lng = locationResult.getLastLocation().getLongitude()
                            showMarkerCurrent(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude())
                        }
                    }
                }
            }
        } else {
            // On older releases the permission is granted at install, so the client is built
            // directly; no callback is made here.
            buildGoogleApiClient()
            mMap!!.setMyLocationEnabled(true)
        }
    }

    /**
     * Only moves the camera to the point at animateZoom; no marker is added.
     */
    fun showMarkerCurrent(lat: Double, lng: Double) {
        val latLng = LatLng(lat, lng)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, animateZoom))
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        // Disconnecting any earlier client first keeps one live connection even when location is
        // asked for repeatedly.
        mGoogleApiClient?.disconnect()
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient!!.connect()
    }

    override fun onConnected(p0: Bundle?) {
        if (isShowCurrentLocation) {
            // A default LocationRequest is used. Without the permission the user is asked for it
            // and no updates are requested; updates arrive on the looper of the connecting thread.
            mLocationRequest = LocationRequest()
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                mLocationRequest?.let { locationRequest ->
                    mLocationCallback?.let { locationCallback ->
                        mFusedLocationClient?.requestLocationUpdates(
                            locationRequest,
                            locationCallback, Looper.myLooper()
                        )
                    }
                }
            } else PermissionHelper(this).requestPermissionLocation()

        }
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    /**
     * The order matters: the map type is applied first, then the start view for create or edit,
     * and finally the long-press, marker and map click listeners that drive drawing.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        setMapType()
        if (showFirstTime == "current") {
            showUserLocation()
        } else if (showFirstTime == "edit") {
            showGeofenceAlreadyCreated()
        }
        onCreateGeofence()
    }

    /**
     * Any earlier filled polygon is removed so only the latest closed shape is shown; the outline
     * polylines stay on the map.
     */
    fun createPolygone() {
        if (polylgonList.size > 0) {
            polylgonList.get(0).remove()
            polylgonList.clear()
        }
        val polygon = mMap?.addPolygon(
            (PolygonOptions().addAll(
                mLatLng
            ).fillColor(Color.parseColor("#80000000")).strokeColor(Color.parseColor("#000000")).strokeWidth(10f))
        )
        polylgonList.add(polygon!!)
    }

    /**
     * The marker layout is inflated with a green status dot and a 52 px width. It is measured and
     * laid out against the display size, then drawn onto an ARGB_8888 bitmap of its measured size,
     * which serves as the vertex icon.
     */
    fun createCustomMarker(context: Context): Bitmap? {
        val marker = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.layout_marker_blue_dot, null
        )
        marker.findViewById<ImageView>(R.id.mImgStatus).setImageResource(R.drawable.drawable_circle_green)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        marker.setLayoutParams(ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT))
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            marker.getMeasuredWidth(),
            marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap!!)
        marker.draw(canvas)
        return bitmap
    }

    private fun isPointInPolygon(tap: LatLng, vertices: List<LatLng>): Boolean {
        var intersectCount = 0
        for (j in vertices.indices) {
            if (rayCastIntersect(tap, vertices[j], vertices[vertices.size - 1])) { intersectCount++ }
        }
        return (intersectCount % 2 == 1) // odd = inside, even = outside;
    }

    /**
     * Returns false when both endpoints lie on the same side of the tap's latitude, or both are
     * west of its longitude. Otherwise it finds where the edge's line reaches the tap's latitude
     * and reports whether that longitude is east of the tap.
     */
    private fun rayCastIntersect(tap: LatLng, vertA: LatLng, vertB: LatLng): Boolean {
        val aY: Double = vertA.latitude
        val bY = vertB.latitude
        val aX = vertA.longitude
        val bX = vertB.longitude
        val pY = tap.latitude
        val pX = tap.longitude
        return if (aY > pY && bY > pY || aY < pY && bY < pY || aX < pX && bX < pX) {
            false  // a and b can't both be above or below pt.y, and a or b must be east of pt.x
        } else {
            val m = (aY - bY) / (aX - bX)               // Rise over run
            val bee = -aX * m + aY   // y = mx + b
            val x = (pY - bee) / m
            x > pX
        }
    }


    /**
     * These listeners make up the drawing flow. In polygon mode each long press adds a vertex and
     * a line from the previous one, and tapping the first vertex fills the shape. In circle mode a
     * tap moves the centre.
     */
    fun onCreateGeofence() {
        mMap!!.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
            override fun onMapLongClick(latLng: LatLng) {
                if (mGeofenceType == "POLYGON" && !isGeofenceComplete) {
                    val marker = mMap?.addMarker(
                        MarkerOptions().position(latLng).draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(this@CreateGeofenceActivity)))
                    )
                    // Lines are drawn from the second vertex on. After presses at A, B and C there
                    // are lines A–B and B–C, and mLatLng is [A, B, C]; tapping A then fills the
                    // polygon A, B, C, whose fill closes the C–A edge.
                    if (markersList.size > 0) {
                        val polyline = mMap?.addPolyline(
                            PolylineOptions().add(
                                LatLng(markersList.get(markersList.size - 1).position.latitude, markersList.get(
                                    markersList.size - 1).position.longitude), LatLng(latLng.latitude, latLng.longitude)
                            ).width(
                                10f
                            ).color(ContextCompat.getColor(this@CreateGeofenceActivity, R.color.colorPrimary)).visible(
                                true
                            )
                        )
                        polylineList.add(polyline!!)
                    }
                    mLatLng.add(LatLng(latLng.latitude, latLng.longitude))
                    markersList.add(marker!!)
                } else if (isGeofenceComplete) {
                }
            }
        })

        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                if (mGeofenceType == "POLYGON") {
                    if (markersList.size > 0) {
                        // Only the first vertex marker closes the shape; other markers are
                        // ignored. Returning true consumes the tap, so the map does not run its
                        // default marker handling.
                        if (markersList.get(0) == marker) {
                            isGeofenceComplete = true
                            createPolygone()
                        }
                    }
                }

                return true
            }
        })

        mMap!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                // Clearing the map removes the name marker and device markers as well, and only
                // the circle is redrawn at the tapped centre.
                if (mGeofenceType == "CIRCLE") {
                    lat = latLng.latitude
                    this@CreateGeofenceActivity.lng = latLng.longitude
                    if (mMap != null) {
                        mMap!!.clear()
                    }
                    lat = latLng.latitude
                    this@CreateGeofenceActivity.lng = latLng.longitude
                    circleDrawing()
                } else if (mGeofenceType == "none") {
                    Toast.makeText(this@CreateGeofenceActivity, "Select Geofence", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Projects p onto the segment start–end, treating the radian coordinates as a plane. u is the
     * fraction along the segment, clamped to the ends. For start (0,0), end (0,2) and p (1,1), u =
     * 2/4 = 0.5, giving (0,1); the radian scale cancels out in u.
     */
    fun findIntersectingPoint(p: LatLng, start: LatLng, end: LatLng): LatLng? {
        if (start == end) {
            return start
        }

        val s0lat = Math.toRadians(p.latitude)
        val s0lng = Math.toRadians(p.longitude)
        val s1lat = Math.toRadians(start.latitude)
        val s1lng = Math.toRadians(start.longitude)
        val s2lat = Math.toRadians(end.latitude)
        val s2lng = Math.toRadians(end.longitude)

        val s2s1lat = s2lat - s1lat
        val s2s1lng = s2lng - s1lng
        val u = (
                (s0lat - s1lat) * s2s1lat +
                        (s0lng - s1lng) * s2s1lng
                ) /
                (
                        s2s1lat * s2s1lat +
                                s2s1lng * s2s1lng
                        )
        if (u <= 0) {
            return start
        }
        if (u >= 1) {
            return end
        }
        return LatLng(
            start.latitude + u * (end.latitude - start.latitude),
            start.longitude + u * (end.longitude - start.longitude)
        )
    }

    fun createGeofenceApi() {
        // The progress dialog stays up until one of the responseCallback methods hides it.
        ProgressDialog.showDialog(this)
        if (mGeofenceType == "CIRCLE") {
            mfinalCoodinates.clear()
            // A circle sends its centre as a single [lat, lng] pair together with the rounded
            // radius, for example 1000.0 becomes 1000.
            mfinalCoodinates.add(arrayListOf(lat, lng))
            GeofenceWebservices.createGeofence(
                this, SharedPrefs.getString(
                    "ACCESS_TOKEN"
                )!!, GeofenceRequestModel(
                    mTvGeoName.text.toString().trim(), "circle", mGeofenceType,
                    Math.round(circleRadius).toInt(), filterListDevices!!, mfinalCoodinates
                ), responseCallback
            )
        } else {
            mfinalCoodinates.clear()

            // A polygon sends each vertex in drawing order and a radius of 0.
            for (i in 0 until mLatLng.size) {
                mfinalCoodinates.add(arrayListOf<Any>(mLatLng.get(i).latitude, mLatLng.get(i).longitude))
            }
            GeofenceWebservices.createGeofence(
                this, SharedPrefs.getString(
                    "ACCESS_TOKEN"
                )!!, GeofenceRequestModel(
                    mTvGeoName.text.toString().trim(), "polygone", mGeofenceType,
                    0, filterListDevices!!, mfinalCoodinates
                ), responseCallback
            )
        }
    }


    /**
     * The update mirrors the create request but also carries mGeoId. It posts to
     * updateResponseCallback.
     */
    fun updateGeofenceApi() {
        ProgressDialog.showDialog(this)
        if (mGeofenceType == "CIRCLE") {
            mfinalCoodinates.clear()
            mfinalCoodinates.add(arrayListOf(lat, lng))
            GeofenceWebservices.updateGeofence(
                this, SharedPrefs.getString(
                    "ACCESS_TOKEN"
                )!!, GeofenceUpdateRequestModel(
                    mGeoId, mTvGeoName.text.toString().trim(), "", mGeofenceType,
                    filterListDevices!!, mfinalCoodinates, Math.round(circleRadius).toInt()
                ), updateResponseCallback
            )
        } else {
            mfinalCoodinates.clear()

            for (i in 0 until mLatLng.size) {
                mfinalCoodinates.add(arrayListOf<Any>(mLatLng.get(i).latitude, mLatLng.get(i).longitude))
            }
            GeofenceWebservices.updateGeofence(
                this, SharedPrefs.getString(
                    "ACCESS_TOKEN"
                )!!, GeofenceUpdateRequestModel(
                    mGeoId, mTvGeoName.text.toString().trim(), "", mGeofenceType,
                    filterListDevices!!, mfinalCoodinates, 0
                ), updateResponseCallback
            )
        }
    }

    /**
     * Success closes the screen. A failure only hides the progress dialog, and an error also shows
     * the localised server message.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            finish()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@CreateGeofenceActivity, LocaliseStrings(
                this@CreateGeofenceActivity, error))
        }
    }

    val updateResponseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            finish()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@CreateGeofenceActivity, LocaliseStrings(
                this@CreateGeofenceActivity, error))
        }
    }

    /**
     * The response must be a JSON array whose first element is an array of device objects. Each
     * object is mapped to GetPositionArrayData, and the list is replaced on each success.
     */
    val devicesResponseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            positionDevices.clear()
            val jArray = JSONArray(response as String)
            var movingDetail: JSONArray
            var idleDetail: JSONArray
            for (i in 0 until jArray.length()) {
                // only the first group of devices is shown; the second one must still be present
                movingDetail = jArray.getJSONArray(0)
                idleDetail = jArray.getJSONArray(1)
                if (i == 0 && movingDetail.length() > 0) {
                    for (j in 0 until movingDetail.length()) {
                        var objMove = movingDetail.get(j) as JSONObject
                        // The lastupdate text is split at "T" and at ".", keeping the date and the
                        // time without fractional seconds, joined by a space. A missing
                        // "currentpowerswich" becomes an empty string.
                        val positionData = GetPositionArrayData(
                            objMove.getInt("id"), objMove.getString("name"), objMove.getString("uniqueid"),
                            objMove.getString("description"), objMove.getString("attributes"), "",
                            objMove.getString("category"),
                            objMove.getString("lastupdate").split("T")[0] + " " + objMove.getString(
                                "lastupdate"
                            ).split(
                                "T"
                            )[1].split(".")[0],
                            objMove.getDouble("latitude"), objMove.getDouble("longitude"),
                            objMove.getInt("speed"), objMove.getString("positionsattributes"),
                            objMove.getString("model"), objMove.getString("currentpowersavingmode"),
                            objMove.getString("newpowersavingmode"), objMove.getString("status"),
                            objMove.getInt("speedLimit"), true, false, false, "", true, false,
                            false,
                            if (objMove.has("currentpowerswich")) objMove.getString("currentpowerswich") else ""
                        )
                        positionDevices.add(positionData)
                    }
                }
            }
        }

        // Failures are dropped silently and positionDevices keeps its earlier content; server
        // errors are shown raw, without localising.
        override fun onFailure(throwable: Throwable) {}
        override fun onError(error: String) {
            ErrorMessageDialog.showDialog(this@CreateGeofenceActivity, error)

        }
    }
    /**
     * The saved access token must exist, because it is read with a non-null assertion before the
     * request goes out.
     */
    private fun getDevices() {
        MapWebServices.getDevices(
            this@CreateGeofenceActivity, SharedPrefs.getString("ACCESS_TOKEN")!!, devicesResponseCallback
        )
    }


}
