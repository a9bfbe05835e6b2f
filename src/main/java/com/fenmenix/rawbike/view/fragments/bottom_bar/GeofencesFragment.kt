/*
 * Shows the user's saved geofences as a name-sorted list in a bottom sheet and as markers, circles
 * and polygons on a Google map, and registers them with the Play services geofencing API. The list
 * is first filled from the SharedPrefs cache. The web service reply then replaces it, and that
 * reply is also cached, copied into the Room table and drawn. List, map and delete actions all
 * index the same geofencesList. On Android M or later, with fine location granted, a non-empty
 * fetched list builds a GoogleApiClient. Its onConnected either registers geofences that point at
 * GeofenceRegistrationService or, once isShowCurrentLocation is set, streams device locations to
 * move the camera. mMap stays null until the asynchronous onMapReady, which also reapplies the
 * stored map type each time setMap runs.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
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
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.GeofenceWebservices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRemoveRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.geofence.CreateGeofenceActivity
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.adapter.GeofencesAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.GeofenceUnitDb
import com.fenmenix.rawbike.view.dialogs.EnableLOcationService
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.MapOptionSpecificDevice
import com.fenmenix.rawbike.view.dialogs.MapTypeDevice
import com.fenmenix.rawbike.view.dialogs.OnClickMapOptionDevice
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.service.GeofenceRegistrationService
import com.fenmenix.rawbike.view.widgets.CreateGeofenceName

import java.util.Collections

import org.json.JSONArray

/**
 * Listens for its own views, the map option dialog (onClickItems), the map type dialog
 * (onTypeClick), the adapter's edit, select and delete callbacks, and the GoogleApiClient
 * connection. All these events land on this one instance and share its fields.
 */
class GeofencesFragment : Fragment(), View.OnClickListener, OnClickMapOptionDevice, GeofencesAdapter.OnEditGeofence, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, ChangeMapTypeAdapter.OnMapTypeItemClick {

    private var ivArrow: ImageView? = null
    private var iv_settings: ImageView? = null
    private var mRootView: View? = null
    /**
     * Chooses the onConnected branch: true streams location updates for the camera, false
     * registers geofences. The locate actions set it and nothing in this class resets it, so every
     * connection after a locate tap takes the location branch.
     */
    private var isShowCurrentLocation = false
    private var mMap: GoogleMap? = null
    private var mRlViewLine: RelativeLayout? = null
    var mRecyclerGeofence: RecyclerView? = null
    private var geofencingRequest: GeofencingRequest? = null
    private var isMonitoring = false
    private var geofencesList:ArrayList<GetGeofences> = ArrayList()
    /**
     * Zoom shared by camera moves. It starts at 7, showGeoFences sets 12, showCurrentLocation sets
     * 11 and showMarkerCurrent sets 17, so onMapReady reuses whichever value was set last.
     */
    private var animateZoom = 7.0f
    private val TAG = "GeofenceFragment"
    /**
     * Cached by getGeofencePendingIntent, so adding and removing geofences use the same
     * PendingIntent.
     */
    private var pendingIntent: PendingIntent? = null
    var mGoogleApiClient: GoogleApiClient? = null
    var mLocationRequest: LocationRequest? = null
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Replaced on each showCurrentLocation call. onConnected requests updates only when it is
     * non-null, and onDestroyView removes it.
     */
    internal var mLocationCallback: LocationCallback? = null
    private var db:AppDatabase?=null
    var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Index into geofencesList of the entry whose delete request is in flight; responseCallbackkk
     * removes that index on success.
     */
    private var selectGeofence: Int? = 0
    private var geofenceUnit:GeofenceUnitDb? =null


    /**
     * Order matters here. The views must be found before onClick and the sheet setup use them.
     * getMapAsync only queues onMapReady, so mMap is null here unless onMapReady has already run,
     * and the cached list then reaches only the recycler. The web fetch later replaces that list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDatabase()
        initViw(view)
        setMap()
        manageSheetBehaivour()

        ///get geofences list
        getGeofenceListData()

        onClick()
        if (isAdded) {
            // The fetch starts only while the fragment is attached, because getGeofenceListApi
            // dereferences activity!!.
            getGeofenceListApi()
        }
    }


    /**
     * Loads the SharedPrefs cache into geofencesList and, if the map is ready, points the camera
     * at the first cached entry. Circle points such as "12.5 77.6" give lat 12.5 and lng 77.6. In
     * polygon points such as "12.5 77.6, 12.6 77.7", the second space-separated token is "77.6,",
     * so it is cut at the comma. A missing or empty cache leaves the current list and recycler
     * untouched.
     */
    fun getGeofenceListData(){
        if (SharedPrefs.getGeofenceList() != null && SharedPrefs.getGeofenceList()!!.isNotEmpty() ){
            geofencesList = SharedPrefs.getGeofenceList()!!
            if (geofencesList.isNotEmpty()) {
                if (geofencesList[0].type == "CIRCLE") {
                    mMap?.let {
                        val lat = geofencesList[0].points.split(" ")[0].toDouble()
                        val lng = geofencesList[0].points.split(" ")[1].toDouble()
                        it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), animateZoom))
                    }
                } else {
                    mMap?.let {
                        val lat = geofencesList[0].points.split(" ")[0].toDouble()
                        val lng = geofencesList[0].points.split(" ")[1].split(",")[0].toDouble()
                        it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), animateZoom))
                    }
                }
            }
            setupRecycler()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_geofences, container, false)
        return mRootView
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Tabs never come back to this instance, so the location updates and the client end with its
     * view.
     */
    override fun onDestroyView() {
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
        mGoogleApiClient?.disconnect()
        super.onDestroyView()
    }

    /**
     * Must run before insertDataGeofence is called; while db is null, inserts are skipped.
     */
    fun initDatabase(){
        db= AppDatabase.getInstance(activity!!)
    }

    /**
     * Each call asks the map fragment again, so onMapReady runs again and reapplies setMapType;
     * onTypeClick relies on this to apply a new map type. The layout's R.id.map must be a
     * SupportMapFragment in the child fragment manager, or the cast throws.
     */
    fun setMap() {
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    /**
     * Sorts geofencesList in place by name before the adapter is built. onEditClick, onFenceClick
     * and onDeleteGeofence index geofencesList directly with the adapter's position. A new layout
     * manager and adapter are set on every call.
     */
    private fun setupRecycler() {
        Collections.sort(geofencesList) { first, second -> first.name.compareTo(second.name) }
        mRecyclerGeofence?.layoutManager = LinearLayoutManager(activity!!)
        mRecyclerGeofence?.adapter = GeofencesAdapter(activity!!, geofencesList,this)
    }

    private fun initViw(view: View) {
        iv_settings = view.findViewById(R.id.iv_settings)
        ivArrow = view.findViewById(R.id.ivArrow)
        mRlViewLine = view.findViewById(R.id.mRlViewLine)
        mRecyclerGeofence = view.findViewById(R.id.mRecyclerGeofence)
    }

    /**
     * The add icon and the newGeo text both open the create screen. view!! requires this to run
     * after onCreateView.
     */
    private fun onClick() {
        iv_settings?.setOnClickListener(this)
        ivArrow?.setOnClickListener(this)
        mRlViewLine?.setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.mImgAdd).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.newGeo).setOnClickListener(this)
    }

    /**
     * The reply arrives in getGeoFencesResponse. A missing ACCESS_TOKEN makes !! throw before any
     * request is made.
     */
    private fun getGeofenceListApi(){
        MapWebServices.getGeofences(activity!! , SharedPrefs.getString("ACCESS_TOKEN")!! , getGeoFencesResponse)
    }

    /**
     * Disconnects any previous client before building a new one, so repeated calls from each fetch
     * or locate tap leave one client whose callbacks reach this fragment. connect() returns at
     * once, and the outcome arrives later in onConnected, onConnectionFailed or
     * onConnectionSuspended.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        mGoogleApiClient?.disconnect()
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()

        mGoogleApiClient?.connect()
    }

    /**
     * Stored codes are -1 or 4 for normal or terrain, 2 hybrid, 3 satellite, and 1 for a styled
     * normal map. For code 1, MAP_TYPE_REGULAR_GEOFENCE equal to 1 picks the light style and any
     * other value picks dark. Any other code leaves the map type unchanged. A style of an earlier
     * pick is cleared first, so only code 1 shows one.
     */
    fun setMapType(){
        mMap!!.setMapStyle(null)
        if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE") == -1){
            mMap!!.mapType= GoogleMap.MAP_TYPE_NORMAL
        }else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE") == 2){
            mMap!!.mapType= GoogleMap.MAP_TYPE_HYBRID
        }else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE") == 3){
            mMap!!.mapType= GoogleMap.MAP_TYPE_SATELLITE
            mMap!!.mapType= GoogleMap.MAP_TYPE_SATELLITE
        }else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE") == 4){
            mMap!!.mapType= GoogleMap.MAP_TYPE_TERRAIN
        }else if (SharedPrefs.getInt("MAP_TYPE_GEOFENCE") == 1){
            if (SharedPrefs.getInt("MAP_TYPE_REGULAR_GEOFENCE") == 1){
                mMap!!.mapType= GoogleMap.MAP_TYPE_NORMAL
                mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity!!, R.raw.map_type_ligth))
            }else{
                mMap!!.mapType= GoogleMap.MAP_TYPE_NORMAL
                mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity!!, R.raw.map_type_dark))
            }
        }
    }

    /**
     * Redraws every CIRCLE and POLYGON entry. It clears the map, moves the camera to the first
     * entry at zoom 12, and adds a name marker plus a half-transparent black shape with a 4-pixel
     * black outline. Entries of any other type are skipped, and nothing happens while mMap is
     * null. For points "12.5 77.6" with radius "300", the circle is centred at (12.5, 77.6) with a
     * 300 m radius.
     */
    fun showGeoFences() {
        animateZoom = 12.0f
        mMap?.let {
            it.clear()
            this.geofencesList.let { list ->
                for (i in list.indices) {
                    if (list[i].type == "CIRCLE") {
                        if (i == 0) {
                            val lat = list[i].points.split(" ")[0].toDouble()
                            val lng = list[i].points.split(" ")[1].toDouble()
                            it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), animateZoom))
                        }
                        val lat = list[i].points.split(" ")[0].toDouble()
                        val lng = list[i].points.split(" ")[1].toDouble()
                        val latLng = LatLng(lat, lng)
                        val marker = MarkerOptions().position(latLng).icon(
                            BitmapDescriptorFactory.fromBitmap(
                                CreateGeofenceName().createMarker(activity!!,
                                    list[i].name)
                            )
                        )
                        it.addMarker(marker)
                        it.addCircle(
                            CircleOptions()
                                .center(latLng)
                                .radius(list[i].radius.toDouble())
                                .fillColor(Color.parseColor("#80000000"))
                                .strokeColor(Color.parseColor("#000000"))
                                .strokeWidth(4F)
                        )

                    } else if (list[i].type == "POLYGON") {
                        if (i == 0) {
                            val lat = list[i].points.split(" ")[0].toDouble()
                            val lng = list[i].points.split(" ")[1].split(",")[0].toDouble()
                            it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), animateZoom))
                        }
                        val polygons: ArrayList<LatLng> = ArrayList()
                        // listOf wraps the split result in a one-element list, so pointsArray[0]
                        // holds the vertex strings. For example, "12.5 77.6, 12.6 77.7, 12.6 77.6"
                        // gives three "lat lng" pieces, each becoming one vertex in stored order.
                        val pointsArray = listOf(list[i].points.split(", "))
                        // The name marker sits on the first vertex, found with the same parsing as
                        // the camera target above.
                        val lat1 = list[i].points.split(" ")[0].toDouble()
                        val lng = list[i].points.split(" ")[1].split(",")[0].toDouble()
                        val latLng = LatLng(lat1, lng)
                        val marker = MarkerOptions().position(latLng).icon(
                            BitmapDescriptorFactory.fromBitmap(
                                CreateGeofenceName().createMarker(activity!!,
                                    list[i].name)
                            )
                        )
                        it.addMarker(marker)
                        for (j in pointsArray[0]) {
                            val lat = j.split(" ")[0].toDouble()
                            val lng = j.split(" ")[1].toDouble()
                            polygons.add(LatLng(lat, lng))
                        }
                        it.addPolygon(
                            PolygonOptions()
                                .addAll(polygons)
                                .fillColor(Color.parseColor("#80000000"))
                                .strokeColor(Color.parseColor("#000000"))
                                .strokeWidth(4F)
                        )
                    }
                }
            }
        }
    }
    /**
     * Hides only the list. The empty-result path also shows mllNoGeo, while the failure paths call
     * only this.
     */
    fun showError() {
        mRecyclerGeofence?.visibility = View.GONE
    }


    /**
     * Lets the sheet size itself to its content and be dragged. The mRlViewLine tap in onClick
     * drives its state, and the callback reacts to nothing.
     */
    private fun manageSheetBehaivour() {
        sheetBehavior = BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.bottom_sheet1))
        sheetBehavior?.isFitToContents = true
        sheetBehavior?.isDraggable = true

        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.newGeo -> {
                val intent = Intent(activity!!, CreateGeofenceActivity::class.java)
                // Marks the start as a create; onEditClick passes edit_geo plus geo_data instead.
                intent.putExtra("call_from", "create_geo")
                startActivity(intent) }
            R.id.mImgAdd -> {
                val intent = Intent(activity!!, CreateGeofenceActivity::class.java)
                intent.putExtra("call_from", "create_geo")
                startActivity(intent)
            }
            R.id.iv_settings -> {
                val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                // The dialog reports its choice back through onClickItems on this fragment.
                val newFragment = MapOptionSpecificDevice(this,null,"alarm")
                ft.add(newFragment, "MapOptionsDialog")
                ft.commit()
            }
            R.id.mRlViewLine -> {
                // Any state other than expanded, such as collapsed or mid-drag, expands the sheet.
                if (sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                } else {
                    sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                } }
            R.id.ivArrow -> {
                // Set before the checks, so the next connection takes the location branch in every
                // case. When GPS is off, only the enable dialog appears; without fine location
                // permission, nothing more happens.
                isShowCurrentLocation = true
                val locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    EnableLOcationService.showDialog(activity!!)
                } else {
                    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        showCurrentLocation()
                    }
                } }
        }
    }

    /**
     * On M and later it runs only with fine location granted. It builds a new client, turns on the
     * my-location dot without its button, and removes the old callback before making a fresh one
     * so updates don't pile up. onConnected arrives after connect() returns and requests updates
     * only if this callback is set. Below M the client is built without a callback, so no updates
     * are requested and only the my-location layer shows the position.
     */
    fun showCurrentLocation() {
        animateZoom = 11.0f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isShowCurrentLocation = true
                buildGoogleApiClient()
                mMap!!.isMyLocationEnabled = true
                mMap?.uiSettings?.isMyLocationButtonEnabled = false
                mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
                mLocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        showMarkerCurrent(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
                        mMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)))
                        // showMarkerCurrent has just set animateZoom to 17, so this zoomTo uses
                        // 17, not the 11 set above.
                        mMap!!.animateCamera(CameraUpdateFactory.zoomTo(animateZoom))
                    }
                }
            }
        } else {
            buildGoogleApiClient()
            mMap!!.isMyLocationEnabled = true
        }
    }

    /**
     * Sets the shared zoom to 17 and animates there. onFenceClick and the location callback both
     * end up here.
     */
    fun showMarkerCurrent(lat: Double, lng: Double) {
        animateZoom = 17.0f
        val currentLatLng = LatLng(lat, lng)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, animateZoom))
    }

    /**
     * position indexes geofencesList directly, so the list must still be in the order it had when
     * the adapter was built.
     */
    override fun onEditClick(position: Int) {
        val intent = Intent(activity!!, CreateGeofenceActivity::class.java)
        intent.putExtra("call_from", "edit_geo")
        intent.putExtra("geo_data", geofencesList[position])
        startActivity(intent)
    }

    /**
     * Centres at zoom 17 on a circle's centre or, for any other type, on the first polygon vertex,
     * with the same parsing as getGeofenceListData.
     */
    override fun onFenceClick(position: Int) {
        if (geofencesList[position].type == "CIRCLE"){
        val lat = geofencesList[position].points.split(" ")[0].toDouble()
        val lng = geofencesList[position].points.split(" ")[1].toDouble()
        val currentLatLng = LatLng(lat, lng)
        showMarkerCurrent(currentLatLng.latitude,currentLatLng.longitude)}
        else{
            val lat = geofencesList[position].points.split(" ")[0].toDouble()
            val lng = geofencesList[position].points.split(" ")[1].split(",")[0].toDouble()
            val currentLatLng = LatLng(lat, lng)
            showMarkerCurrent(currentLatLng.latitude,currentLatLng.longitude)
        }
    }

    /**
     * Clears the monitoring flag and shows a toast; no retry is made here.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        isMonitoring = false
        Toast.makeText(activity!!, getString(R.string.connection_failed), Toast.LENGTH_SHORT).show()
    }

    /**
     * Only shows a toast; nothing is requested or registered again here.
     */
    override fun onConnectionSuspended(cause: Int) {
        Toast.makeText(activity!!, getString(R.string.connection_suspended), Toast.LENGTH_SHORT).show()
    }    

    /**
     * Runs once the client from buildGoogleApiClient connects. In location mode it makes a default
     * LocationRequest. With permission, it gets a fused client that delivers updates to
     * mLocationCallback on the calling thread's looper; without permission, it asks for it and
     * requests nothing. Otherwise it registers geofences. startGeofencing must come first, because
     * startLocationMonitor reuses the request and PendingIntent it stores.
     */
    override fun onConnected(bundle: Bundle?) {
        if (isShowCurrentLocation) {
            mLocationRequest = LocationRequest()
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
                if (mFusedLocationClient != null && mLocationRequest != null && mLocationCallback != null && mFusedLocationClient != null) mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
            } else {
                PermissionHelper(activity!!).requestPermissionLocation()
            }
        } else {
            isMonitoring = true
            startGeofencing()
            startLocationMonitor()
        }
    }

    /**
     * One Geofence for each CIRCLE or POLYGON entry of geofencesList. Circle points are "lat lng".
     * Polygon points are "lat lng, lat lng, ...".
     */
    private fun getGeofence(): List<Geofence> {
        val geofences = ArrayList<Geofence>()
        // Each request id is the entry's name, which the transition notice shows. A circle is
        // watched at its stored radius in metres.
        for (i in  geofencesList.indices){
            if (geofencesList[i].type == "CIRCLE") {
                val lat = geofencesList[i].points.split(" ")[0].toDouble()
                val lng = geofencesList[i].points.split(" ")[1].toDouble()
                val latLng = LatLng(lat, lng)
                // Each fence never expires and fires on both entering and leaving, with alerts
                // allowed to arrive up to 1000 ms late.
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList[i].name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(latLng.latitude, latLng.longitude, geofencesList[i].radius.toFloat())
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            }
            else if (geofencesList[i].type == "POLYGON") {
                val polygons: ArrayList<LatLng> = ArrayList()
                val pointsArray = listOf(geofencesList[i].points.split(", "))
                for (j in pointsArray[0]) {
                    val lat = j.split(" ")[0].toDouble()
                    val lng = j.split(" ")[1].toDouble()
                    polygons.add(LatLng(lat, lng))
                }
                // A polygon is not watched by its shape: only a 100 m circle around its first
                // vertex is registered. For example, "12.5 77.6, 12.6 77.7" watches 100 m around
                // (12.5, 77.6).
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList[i].name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(polygons[0].latitude, polygons[0].longitude, 100f)
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            }
        }
        return geofences
    }

    /**
     * Builds the request from getGeofence() and, when the client is connected, registers it under
     * the cached PendingIntent. INITIAL_TRIGGER_ENTER makes a fence fire an enter event at once if
     * the device is already inside. A disconnected client or a SecurityException from missing
     * permission only logs, yet isMonitoring still ends true.
     */
    private fun startGeofencing() {
        Log.d(TAG, "Start geofencing monitoring call")
        pendingIntent = getGeofencePendingIntent()
        geofencingRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .apply { getGeofence().forEach { addGeofence(it) } }
            .build()

        if (!mGoogleApiClient!!.isConnected) {
            Log.d(TAG, "Google API client not connected")
        } else {
            try {
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, pendingIntent)
                    .setResultCallback(object : ResultCallback<Status> {
                        override fun onResult(status: Status) {
                            if (status.isSuccess) {
                                Log.d(TAG, "Successfully Geofencing Connected")
                            } else {
                                Log.d(TAG, "Failed to add Geofencing " + status.status)
                            } }})
            } catch (e: SecurityException) {
                Log.d(TAG, e.toString())
            } }
        isMonitoring = true }

    /**
     * Request code 0 with the same service Intent yields a matching PendingIntent, and
     * FLAG_UPDATE_CURRENT updates its extras. Every registration therefore goes to
     * GeofenceRegistrationService.
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        if (pendingIntent != null) {
            return pendingIntent!!
        }
        val intent = Intent(activity!!, GeofenceRegistrationService::class.java)
        return PendingIntent.getService(activity!!, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * When the client is connected, removes every geofence registered with the shared
     * PendingIntent. The result is only logged, and isMonitoring becomes false either way.
     */
    private fun stopGeoFencing() {
        pendingIntent = getGeofencePendingIntent()
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, pendingIntent)
                    .setResultCallback(object : ResultCallback<Status> {
                        override fun onResult(status: Status) {
                            if (status.isSuccess) {
                            Log.d(TAG, "Stop geofencing")
                        } else {
                            Log.d(TAG, "Not stop geofencing")
                        } }})
            } }
        isMonitoring = false
    }


    /**
     * Registers geofencingRequest again under the same PendingIntent, so startGeofencing must have
     * set both first. Fences with the same request ids replace the earlier ones. It assumes the
     * client is connected, as it is when called from onConnected.
     */
    private fun startLocationMonitor() {
        Log.d(TAG, "start location monitor")
        val locationRequest = LocationRequest.create()
            .setInterval(2000)
            .setFastestInterval(1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        try {
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, pendingIntent)
                .setResultCallback(object : ResultCallback<Status> {
                    override fun onResult(status: Status) {
                        if (status.isSuccess) {
                            Log.d(TAG, "Successfully Geofencing Connected")
                        } else {
                            Log.d(TAG, "Failed to add Geofencing " + status.status)
                        } }}) }
        catch (e: SecurityException) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Stores the map that every draw and camera call needs, centres on the first list entry, then
     * applies the stored map type. The polygon parsing also fits circles: for "12.5 77.6" the
     * second token has no comma, so split(",")[0] still gives "77.6". Overlays already on the map
     * are not cleared here.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        if (geofencesList.size>0) {
            val lat = geofencesList[0].points.split(" ")[0].toDouble()
            val lng = geofencesList[0].points.split(" ")[1].split(",")[0].toDouble()
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), animateZoom))
        }
        setMapType()
    }

    /**
     * Handles the map option dialog. Position 0 is the same locate action as the ivArrow tap.
     * Position 1 opens the map type dialog preset with the stored codes, and its choice returns in
     * onTypeClick. Other positions, as well as type and isStatus, are ignored.
     */
    override fun onClickItems(pos: Int, type: String, isStatus: Boolean) {
        if (pos==0){
            isShowCurrentLocation = true
            val locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                EnableLOcationService.showDialog(activity!!)
            }
            else{
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showCurrentLocation()
                }
            }
        }else if (pos==1){
            MapTypeDevice.showDialog(activity!!,this,SharedPrefs.getInt("MAP_TYPE_GEOFENCE"),SharedPrefs.getInt("MAP_TYPE_REGULAR_GEOFENCE"))
        }
    }


    /**
     * Adds a Room row for a fetched geofence unless a row with that id exists; when the table is
     * empty, the lookup is skipped. Any exception, including one from a null loadAllGeofenceData
     * result, is swallowed, so one failed row doesn't stop the response loop.
     */
    fun insertDataGeofence(geoId:Int,name:String){
        try {
            if (db!=null){
                if (db!!.deviceDao().loadAllGeofenceData()!!.size > 0) {
                    if ( db!!.deviceDao().loadGeofenceById(geoId) == null){
                        db!!.deviceDao().insertGeofence(GeofenceUnitDb(geoId,name,1,1))
                    }
                } else {
                    db!!.deviceDao().insertGeofence(GeofenceUnitDb(geoId,name,1,1)) } } }
        catch (_: Exception) { } }

    /**
     * Position 0 stores a type and its subtype; for example, type 1 with subtype 1 later picks the
     * light style. Other positions store only the type and keep the previous subtype. setMap then
     * triggers onMapReady, which reapplies setMapType.
     */
    override fun onTypeClick(position: Int, type: Int, subtype: Int) {
        if (position == 0){
            SharedPrefs.save("MAP_TYPE_GEOFENCE", type)
            SharedPrefs.save("MAP_TYPE_REGULAR_GEOFENCE", subtype)
        }else{
            SharedPrefs.save("MAP_TYPE_GEOFENCE", type)
        }
        MapTypeDevice.hideDialog()
        setMap()
    }

    /**
     * Finishes a delete started by removeGeofence. On success it drops
     * geofencesList[selectGeofence], refreshes the adapter and redraws the map from the shortened
     * list. Only the in-memory list and the map are updated here.
     */
    val responseCallbackkk: ResponseCallback = object : ResponseCallback {

        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The size check avoids removeAt on an empty list. selectGeofence must still point to
            // the entry chosen in onDeleteGeofence.
            if (geofencesList.size > 0) {
                geofencesList.removeAt(this@GeofencesFragment.selectGeofence!!)
                mRecyclerGeofence?.adapter!!.notifyDataSetChanged()
                mMap?.clear()
                showGeoFences()
            } }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(requireActivity(), error)
        } }

    /**
     * Parses the geofence list reply, a JSON array string. Each object needs id, name,
     * description, type, radius, points and a deviceId array whose elements must be Ints for the
     * cast to hold. The list is cleared first, so a reply replaces earlier entries rather than
     * appending to them.
     */
    val getGeoFencesResponse = object : ResponseCallback{
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val jsonResponse = JSONArray(response as String)
            geofencesList.clear()
            for (i in 0.until(jsonResponse.length())){
                val jsonObject = jsonResponse.getJSONObject(i)
                val list:ArrayList<Int> = ArrayList()
                val deviceIds = jsonObject.getJSONArray("deviceId")
                for (y in 0.until(deviceIds.length())){
                    list.add(deviceIds[y] as Int)
                }
                val getGeofence = GetGeofences(
                    jsonObject.getInt("id"),
                    jsonObject.getString("name"),
                    jsonObject.getString("description"),
                    jsonObject.getString("type"),
                    jsonObject.getString("radius"),
                    jsonObject.getString("points"),
                    list)

                insertDataGeofence(jsonObject.getInt("id"),jsonObject.getString("name"))

                geofencesList.add(getGeofence)
            }
            // Only a non-empty result is cached and shown, and the context check skips UI work
            // once the fragment is detached. On M or later with fine location granted, a client is
            // built; its onConnected registers the fences unless a locate action has set
            // isShowCurrentLocation.
            if (geofencesList.isNotEmpty()) {
                SharedPrefs.saveGeofenceList(geofencesList)
                if (this@GeofencesFragment.context != null ){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val checkPermission = ContextCompat.checkSelfPermission(
                        this@GeofencesFragment.requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                        buildGoogleApiClient()
                    }
                }
                    ///setup recycler
                    setupRecycler()
                    // setupRecycler has just sorted the list, so the camera centres on the
                    // alphabetically first name.
                    showGeoFences()
                }

            }
            else{
                // no data
                view?.findViewById<LinearLayout>(R.id.mllNoGeo)?.visibility = View.VISIBLE
                showError()
            }
        }
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            showError()
        }
        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            showError()
        }
    }

    /**
     * selectGeofence is stored before the request so responseCallbackkk knows which row to drop.
     * The server id comes from the same entry.
     */
    override fun onDeleteGeofence(position: Int) {
        selectGeofence = position
        removeGeofence(geofencesList[position].id)
    }

    fun removeGeofence(mGeoId:Int){
        // Every branch of responseCallbackkk hides this progress dialog again.
        ProgressDialog.showDialog(requireActivity())
        GeofenceWebservices.removeGeofence(activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!,GeofenceRemoveRequestModel(mGeoId), responseCallbackkk)
    }

}
