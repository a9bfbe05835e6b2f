/*
 * Shows tracked devices as markers on a Google map, polls their positions, draws stored trails and
 * geofence shapes, and can follow the phone's own location. onViewCreated binds the bottom sheet,
 * sends the first device request and asks for the map asynchronously; onResume then polls
 * getDevices every 10 s, replies are handed to MapResponseCallback, and showListOfDevices clears
 * the map and turns positionDevices into markers. The first redraw fetches geofences, and later
 * redraws reuse geofencesList. One GoogleApiClient serves two jobs, chosen by
 * isShowCurrentLocation when onConnected runs: streaming location readings into the camera, or
 * registering geofences with a PendingIntent to GeofenceRegistrationService. mMap stays null until
 * onMapReady, so calls that dereference it need the map first.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.modal.responsemodel.GetNonPositionArrayData
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.ApiCodeConstant
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.utils.StringDateComparator
import com.fenmenix.rawbike.view.activities.home.CustomMarkerInfoWindowView
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleActivity
import com.fenmenix.rawbike.view.activities.startup.LogoutActivity
import com.fenmenix.rawbike.view.adapter.ChangeMapTypeAdapter
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.database.DeviceLatLngItem
import com.fenmenix.rawbike.view.database.DeviceUnitData
import com.fenmenix.rawbike.view.dialogs.ChangeMapTYpeDialog
import com.fenmenix.rawbike.view.dialogs.ChooseVehicleDialog
import com.fenmenix.rawbike.view.dialogs.EnableLOcationService
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.MapOptionsDialog
import com.fenmenix.rawbike.view.dialogs.onClickDialogItem
import com.fenmenix.rawbike.view.service.GeofenceRegistrationService
import com.fenmenix.rawbike.view.widgets.CreateCustomMarker

import java.util.ArrayList
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own map-ready callback (setMap passes this), as the item listener of
 * MapOptionsDialog, ChangeMapTYpeDialog and ChooseVehicleDialog, and as both connection listeners
 * of the GoogleApiClient it builds. All these callbacks work on the same fields, so a dialog
 * choice can clear the map, rebuild the client or restart location updates.
 */
class MapFragment : Fragment(), View.OnClickListener
    , OnMapReadyCallback,
    onClickDialogItem, GoogleMap.OnMarkerClickListener,
    ChangeMapTypeAdapter.OnMapTypeItemClick, LocationListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    ChooseVehicleAdapter.OnChooseVehicleItemClick {
    // Devices with coordinates, read by index: entry 0 decides where the first redraw moves the
    // camera, and entry i becomes markersList entry i. The vehicle chooser sorts this list in
    // place with StringDateComparator, so later redraws use that sorted order.
    internal var positionDevices = ArrayList<GetPositionArrayData>()
    // Null until onMapReady runs. showListOfDevices and showGeoFences check for null, but
    // onClickVehicle, updateMarkerLatLng, setMapType and showCurrentLocation use it with !!, so
    // they throw if called before the map is ready.
    private var mMap: GoogleMap? = null
    private var mBundle: Bundle? = null
    // Set in manageSheetBehaivour from the bottom_sheetm layout; the tap handlers change its state
    // only when it is not already in the wanted one.
    var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    // Set true once geofences are submitted in startGeofencing or onConnected, and false by
    // stopGeoFencing or a failed connection.
    private var isMonitoring = false
    private val TAG = "MainActivity"
    // Assigned only in onLocationChanged; as a lateinit, reading it before the first location
    // arrives throws UninitializedPropertyAccessException.
    internal lateinit var mLastLocation: Location
    // Replaced by each buildGoogleApiClient call; its connection result arrives in onConnected or
    // onConnectionFailed.
    var mGoogleApiClient: GoogleApiClient? = null
    var mLocationRequest: LocationRequest? = null
    // Chooses the branch of onConnected: true streams location updates through mLocationCallback,
    // false registers geofences. The arrow tap and dialog item 0 set it true; each view creation
    // resets it to false.
    private var isShowCurrentLocation: Boolean = false
    // Removed in onLocationChanged before the camera follows the new location.
    internal var mCurrLocationMarker: Marker? = null

    var myMarker: Marker? = null
    // Geofences from the server. Each type is "CIRCLE", with points "lat lng" and a radius, or
    // "POLYGON", with points as "lat lng" pairs joined by a comma and a space; any other type is
    // neither drawn nor registered.
    internal var geofencesList = ArrayList<GetGeofences>()
    // Holds the request built by the latest startGeofencing call.
    private var geofencingRequest: GeofencingRequest? = null
    // Stored by the callers of getGeofencePendingIntent; the same intent is used to add and to
    // remove the geofences.
    private var pendingIntent: PendingIntent? = null
    // Starts true, so no dialog shows before the subscription reply; responseCallbacksubs sets it,
    // and each device poll shows the no-data-plan dialog while it is false.
    private var isSubscriptionActive = true
    // Created in onConnected when the current location is wanted; onStop and showCurrentLocation
    // remove mLocationCallback from it.
    internal var mFusedLocationClient: FusedLocationProviderClient? = null
    // Made anew by each showCurrentLocation call on API 23 and later; onConnected only requests
    // updates while it is non-null.
    internal var mLocationCallback: LocationCallback? = null


    // Recreated in each onResume and interrupted in onDestroy; the polling itself runs on
    // timerObj.
    internal var thread: Thread? = null
    // Markers of the last redraw, in positionDevices order, each tagged with its device.
    // onClickVehicle finds a device's marker by exact coordinate equality.
    var markersList = ArrayList<Marker>()
    private var tempMarker: Marker? = null
    // Receives a copy of every trail segment getListFRomDatabase draws.
    private var polylineList = ArrayList<PolylineOptions>()
    private var positionWithoutDevices = ArrayList<GetNonPositionArrayData>()
    // Set in initViews; getListFRomDatabase does nothing while it is null.
    private var db: AppDatabase? = null
    // Working trail list for the device being handled. showListOfDevices gives it a new empty list
    // before each online device; getListFRomDatabase either fills that list for a new device or
    // swaps in the stored one.
    private var saveLatLngList: ArrayList<DeviceLatLngItem>? = null
    private var listLatLng: ArrayList<LatLng>? = null
    // Gates the vehicle chooser on mTvChoose; onCreateView and an expanding sheet set it true.
    private var isOpenChooseVehicle = true
    // Zoom for programmatic camera moves. onCameraIdle copies the map's zoom here whenever the
    // camera stops, so a user's pinch zoom is kept; onClickVehicle, showListOfDevices and
    // showCurrentLocation reset it to 11 first.
    private var animateZoom = 16F
    // Coordinates of positionDevices entry 0 at the last redraw.
    private var mShowLat: Double? = null
    private var mShowLng: Double? = null

    // Opens LogoutActivity marked as an expired session, then finishAffinity closes this activity
    // together with the activities beneath it in its task that share its affinity. Both activity!!
    // calls throw if the fragment is detached; the response callbacks check isAdded before
    // reaching this.
    fun openLogout() {
        val intent = Intent(activity!!, LogoutActivity::class.java)
        intent.putExtra("logout_type", "logout_expire")
        startActivity(intent)
        activity!!.finishAffinity()
    }

    // MapResponseCallback replaces the positioned devices on each poll and redraws them (when the
    // map is ready). An empty result leaves the previous markers on the map.
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // A poll that was on its way when the tab was left finds the fragment detached.
            if (!isAdded) return
            try {
                if (response != null) {
                    // Parsing happens inside MapResponseCallback; a JSONException it throws lands
                    // in the catch below, and its text is shown in a dialog.
                    MapResponseCallback(this@MapFragment).onSuccess(response)

                    // Checked after every successful poll, so while the subscription is inactive,
                    // showDialog is called again roughly every 10 seconds as the timer runs.
                    if (!isSubscriptionActive) {
                        FailedConnection.showDialog(
                            activity as Activity,
                            getString(R.string.no_device_with_data_plan),
                            getString(R.string.no_data_plan)
                        )
                    }

                } else {
                    ErrorMessageDialog.showDialog(activity as Activity, getString(R.string.try_again))
                }

            } catch (e: JSONException) {
                ErrorMessageDialog.showDialog(activity as Activity, e.toString())
            }

        }

        override fun onError(error: String) {
            if (!isAdded) return
            // An invalid token ends the session through openLogout; PAYMENT_REQUIRED is dropped
            // without any message; any other error text is shown as is.
            if (error.equals(ApiCodeConstant.INVALID_TOKEN)) {
                openLogout()
            } else if (error.equals(ApiCodeConstant.PAYMENT_REQUIRED)) {
            } else {
                ErrorMessageDialog.showDialog(activity as Activity, error)
            }
        }

        override fun onFailure(throwable: Throwable) {

        }

    }

    // GeoFencesResponseCallback replaces geofencesList with the reply's array, draws it and
    // registers it once the location client connects.
    val getGeoFencesResponse: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            if (!isAdded) return
            try {

                if (response != null) {
                    // GeoFencesResponseCallback handles the reply; a JSONException from it is
                    // shown as a dialog.
                    GeoFencesResponseCallback(this@MapFragment).onSuccess(response)
                } else {
                    ErrorMessageDialog.showDialog(activity as Activity, getString(R.string.try_again))

                }

            } catch (e: JSONException) {
                ErrorMessageDialog.showDialog(activity as Activity, e.toString())
            }

        }

        override fun onError(error: String) {
            // Unlike responseCallback, this shows every error, an invalid token included, as a
            // dialog.
            ErrorMessageDialog.showDialog(activity as Activity, error)
        }

        override fun onFailure(throwable: Throwable) {
        }
    }

    // Only inflates; all wiring waits for onViewCreated, where requireView works. The chooser gate
    // is re-armed for each new view.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_map, container, false)
        isOpenChooseVehicle = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: initViews sets db before any redraw, the bottom sheet is bound before its
        // views are touched, and getDevices starts before setMap, so a reply may arrive while mMap
        // is still null.
        super.onViewCreated(view, savedInstanceState)
        initViews()
        manageSheetBehaivour()

        // Immediate request; the timer built in onResume sends another about 500 ms later.
        getDevices()
        setMap()
        if (isAdded) {
            isShowCurrentLocation = false
            // positionDevices is a field and can outlive the view. When it is already filled, the
            // cached devices are redrawn.
            if (positionDevices.size > 0) {
                showListOfDevices()
            } else {
                // Subscription status is fetched only when no devices are cached, so a view
                // rebuilt with cached devices skips it.
                getSubscriptionList()
            }

        }
    }

    // The poll timer is made here, as onPause cancels it, so polling resumes after another screen.
    override fun onResume() {
        super.onResume()
        thread = Thread()
        timerObj = Timer()
        // Periodically refreshes the device positions
        timerTaskObj = object : TimerTask() {
            override fun run() {
                // Timer runs this on its own background thread; the request is posted to the UI
                // thread, and once the fragment is detached, activity is null and nothing is sent.
                activity?.runOnUiThread { getDevices() }
            }
        }
        // First run after 500 ms, then every 10 000 ms; Timer.schedule uses fixed-delay timing, so
        // a late run pushes the later ones back.
        timerObj!!.schedule(timerTaskObj, 500, 10000)
    }

    // Only reconnects a client that showCurrentLocation or the geofence option already built. While
    // the current location is shown, its onConnected asks again for the updates onStop ended.
    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.reconnect()
        }
    }

    // A cancelled Timer cannot accept new tasks; onResume builds a new one.
    override fun onPause() {
        super.onPause()
        if (timerObj != null) {
            // timerObj and timerTaskObj are set together in onResume, so checking one covers the
            // other.
            timerTaskObj!!.cancel()
            timerObj!!.cancel()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the location stream while the fragment is not visible; if onConnected never
        // created the client, nothing is removed.
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
    }


    // Binds the bottom sheet: tapping it expands it, mImgClose collapses it, and mTvChoose opens
    // the vehicle chooser; the state callback keeps manageViewVisibility in step when the user
    // drags the sheet.
    private fun manageSheetBehaivour() {

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior, as they do under a CoordinatorLayout.
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottom_sheetm))
        sheetBehavior?.apply {
            // With fit-to-contents, the expanded height is the sheet's content height, so there is
            // no half-expanded stop.
            isFitToContents = true
        }

        sheetBehavior?.apply {
            isDraggable=true
        }
        sheetBehavior?.let {
            // Only the expanded and collapsed states are handled; the dragging, settling and
            // hidden states change nothing.
            it.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {

                        BottomSheetBehavior.STATE_EXPANDED -> {
                            manageViewVisibility(true)
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            manageViewVisibility(false)
                        }
                    }

                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

            })
        }

        // manageViewVisibility is also called directly, because setting the state the sheet
        // already has fires no state callback.
        requireView().findViewById<LinearLayout>(R.id.bottom_sheetm).setOnClickListener(View.OnClickListener {
            sheetBehavior?.apply {
                if(state!=BottomSheetBehavior.STATE_EXPANDED) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            manageViewVisibility(true)
        })


        requireView().findViewById<ImageView>(R.id.mImgClose)?.setOnClickListener(View.OnClickListener {
            sheetBehavior?.apply {
                if(state!=BottomSheetBehavior.STATE_COLLAPSED) {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
            manageViewVisibility(false)

        })


        // Does nothing while isOpenChooseVehicle is false or a chooser is already showing.
        requireView().findViewById<TextView>(R.id.mTvChoose).setOnClickListener(View.OnClickListener {
            if (isOpenChooseVehicle) {
                // Sorting happens in place, so the dialog and later redraws see the same reordered
                // list, and marker order follows it on the next redraw.
                positionDevices.sortWith(StringDateComparator())
                if (!ChooseVehicleDialog.isDialogShow())
                    ChooseVehicleDialog.showDialog(
                        activity as Activity,
                        "home",
                        this,
                        positionDevices
                    )
            }

        })

    }

    // Both states leave mImgClose and mViewLine hidden; expanding also re-arms the chooser gate.
    private fun manageViewVisibility(isExpand: Boolean) {
        if (isExpand) {
            requireView().findViewById<ImageView>(R.id.mImgClose)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.mViewLine).visibility = View.GONE
            if (isOpenChooseVehicle == false) {
                isOpenChooseVehicle = true
            }
        } else {
            requireView().findViewById<ImageView>(R.id.mImgClose)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.mViewLine).visibility = View.GONE

        }
    }

    // Handles a pick in the chooser: closes it, zooms to 11 on the device and opens the info
    // window of each marker at exactly its coordinates. It then replaces the marker-click and
    // info-window listeners that onMapReady set, so from here on every tapped marker's tag is read
    // as GetPositionArrayData.
    override fun onClickVehicle(getPositionArrayData: GetPositionArrayData, pos: Int) {
        ChooseVehicleDialog.hideDialog()
        animateZoom = 11F
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(getPositionArrayData.latitude, getPositionArrayData.longitude), animateZoom))
       for (i in 0 until markersList.size){
           // Exact double comparison, so only a marker drawn from the same coordinate values
           // matches.
           if(markersList.get(i).getPosition().latitude==getPositionArrayData.latitude &&markersList.get(i).getPosition().longitude==getPositionArrayData.longitude){
                      markersList.get(i).showInfoWindow()
           }
       }

        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                var getPositionArrayData = marker.tag as GetPositionArrayData
                if (marker.getPosition().latitude==getPositionArrayData.latitude&&marker.getPosition().longitude==getPositionArrayData.longitude) {
                    val markerPoint = mMap!!.getProjection().toScreenLocation(marker.getPosition())
                    // The camera is centred on a point half of mRlRoot's height above the marker,
                    // which leaves the marker that far below the centre; with mRlRoot 1600 px
                    // tall, the marker ends 800 px below centre.
                    val targetPoint = Point(markerPoint.x, markerPoint.y - requireView().findViewById<RelativeLayout>(R.id.mRlRoot).height / 2)
                    val targetPosition = mMap!!.getProjection().fromScreenLocation(targetPoint)
                    mMap!!.animateCamera(CameraUpdateFactory.newLatLng(targetPosition), 1000, null)
                    marker.showInfoWindow()

                }
                // Returning false lets the map run its default marker handling as well.
                return false
            }
        })

        mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                var getPositionArrayData = marker.tag as GetPositionArrayData
                val intent = Intent(activity, MyMotorCycleActivity::class.java)
                // putExtra needs GetPositionArrayData to be Serializable or Parcelable; the device
                // travels under VIEW_MORE_INFO, with call_from set to "home".
                intent.putExtra("VIEW_MORE_INFO", getPositionArrayData)
                intent.putExtra("call_from", "home")
                startActivity(intent)
            }
        })


    }

    // Same launch as the info-window click, started from the chooser's info action.
    override fun onViewInfoClick(getPositionArrayData: GetPositionArrayData) {
        val intent = Intent(activity, MyMotorCycleActivity::class.java)
        intent.putExtra("VIEW_MORE_INFO", getPositionArrayData)
        intent.putExtra("call_from", "home")

        startActivity(intent)
    }

    // activity as Activity throws once the fragment is detached, and the !! throws if no
    // ACCESS_TOKEN is stored; the reply goes to responseCallback.
    fun getDevices() {
        MapWebServices.getDevices(
            activity as Activity,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallback
        )

    }

    // Called only by the first showListOfDevices redraw; the reply goes to getGeoFencesResponse.
    private fun getGeofenceListApi() {
        MapWebServices.getGeofences(
            activity as Activity,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            getGeoFencesResponse
        )

    }

    // Adds a shape for each geofence on top of whatever the map holds; showListOfDevices clears
    // the map before it gets here. Example: a CIRCLE with points "10.5 20.25" and radius 300
    // becomes a 300 m circle around (10.5, 20.25); a POLYGON with points "1 2, 3 4, 5 6" becomes a
    // triangle with those three vertices.
    fun showGeoFences() {

        if (mMap != null) {
            for (i in 0..geofencesList.size - 1) {
                // SHOW_GEOFENCE is read for each entry, so with it off nothing is drawn even when
                // geofencesList is full.
                if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
                    if (geofencesList.get(i).type.equals("CIRCLE")) {
                        var lat = geofencesList.get(i).points.split(" ")[0].toDouble()
                        var lng = geofencesList.get(i).points.split(" ")[1].toDouble()
                        val circleOptions: CircleOptions = CircleOptions()
                            .center(LatLng(lat, lng))   //set center
                            .radius(geofencesList.get(i).radius.toDouble())   //set radius in meters
                            .fillColor(Color.parseColor("#80000000")) //semi-transparent
                            .strokeColor(Color.parseColor("#000000"))
                            .strokeWidth(4F)
                        mMap!!.addCircle(circleOptions)
                    } else if (geofencesList.get(i).type.equals("POLYGON")) {
                        var listPoints = ArrayList<LatLng>()
                        // Splitting on ", " yields one "lat lng" string per vertex; element 0 of
                        // the asList wrapper is that split result itself.
                        var listpair =
                            Arrays.asList(geofencesList.get(i).points.split(", "))[0] as ArrayList<String>
                        for (i in 0..listpair.size - 1) {
                            var lat = listpair[i].split(" ")[0].toDouble()
                            var lng = listpair[i].split(" ")[1].toDouble()
                            listPoints.add(LatLng(lat, lng))
                        }

                        // PolygonOptions closes the outline itself, so the first vertex is not
                        // repeated at the end.
                        mMap!!.addPolygon(PolygonOptions().addAll(listPoints)
                            .fillColor(Color.parseColor("#80000000")) //semi-transparent
                            .strokeColor(Color.parseColor("#000000"))
                            .strokeWidth(4F))
                    }
                }
            }
        }
    }

    // Rebuilds the map from positionDevices: clears every marker, trail and shape, records and
    // draws the trail of each online device, then adds one marker per device. Only the first
    // redraw of this fragment instance moves the camera and fetches geofences; later ones keep the
    // camera where it is and redraw geofences from geofencesList. Example: the first poll with two
    // devices animates to device 0 at zoom 11 and calls getGeofenceListApi; the poll 10 s later
    // draws both markers without moving the camera.
    fun showListOfDevices() {
        // Every redraw resets the zoom to 11; onCameraIdle restores the user's zoom only when the
        // camera next stops.
        animateZoom = 11F
        if (mMap != null) {
            if (positionDevices.size > 0) {
                if (mMap != null) {
                    mMap!!.clear()
                }
                markersList.clear()
                for (i in 0..positionDevices.size - 1) {
                    // Only devices whose status is "online" extend their stored trail; offline
                    // devices still get a marker below.
                    if(positionDevices.get(i).status.equals("online")) {
                        Log.d("onlinedevice", positionDevices.get(i).name)
                        // A fresh list per device keeps one device's points out of another
                        // device's new record.
                        saveLatLngList = ArrayList()
                        getListFRomDatabase(
                            positionDevices.get(i).id,
                            positionDevices.get(i).name,
                            positionDevices.get(i).latitude,
                            positionDevices.get(i).longitude
                        )
                    }

                    // Entry 0 is the camera target, which after a chooser sort is the first device
                    // in StringDateComparator's order.
                    if (i == 0) {
                        mShowLat = positionDevices.get(i).latitude
                        mShowLng = positionDevices.get(i).longitude
                        if (isFirstTimeHitApi == false) {
                            mMap!!.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    LatLng(
                                        positionDevices.get(i).latitude,
                                        positionDevices.get(i).longitude
                                    ), animateZoom
                                )
                            )
                        }
                    }
                    updateMarkerLatLng(i)
                }
            }

            // isFirstTimeHitApi is a field, so it stays true across view rebuilds and polls of
            // this fragment instance; an empty device list still reaches this step.
            if (isFirstTimeHitApi == false) {
                isFirstTimeHitApi = true
                getGeofenceListApi()
            } else {
                if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
                    showGeoFences()
                }
            }
        }
    }


    // Adds the marker for positionDevices[position] with a bitmap from CreateCustomMarker, tags it
    // with the device so the click handlers can read it back, and appends it to markersList. The
    // info-window adapter is set again on every call, and the map keeps only the last one set.
    fun updateMarkerLatLng(position: Int) {

        var markerOptions = MarkerOptions().position(
            LatLng(positionDevices.get(position).latitude, positionDevices.get(position).longitude)
        ).icon(BitmapDescriptorFactory.fromBitmap(
            CreateCustomMarker().createMarker(activity as Context,
                positionDevices.get(position))))
        val customMarkerInfoWindowView = CustomMarkerInfoWindowView(activity as Context)
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindowView)

        var marker = mMap!!.addMarker(markerOptions)
        marker!!.tag = positionDevices.get(position)
        markersList.add(marker)
    }

    // Made together in onResume; onPause and onDestroy cancel them.
    private var timerObj: Timer? = null
    private var timerTaskObj: TimerTask? = null
    // False until the first redraw with a ready map; it limits the camera move and the geofence
    // request to that first redraw.
    private var isFirstTimeHitApi = false
    // Geofences are removed only if the API client is still connected; stopGeoFencing clears
    // isMonitoring either way.
    override fun onDestroy() {
        super.onDestroy()
        stopGeoFencing()
        if (timerObj != null) {
            timerObj!!.cancel()
            if (thread != null)
                thread!!.interrupt()
        }
    }

    // The map lives in the child fragment R.id.map, which the cast requires to be a
    // SupportMapFragment. getMapAsync delivers onMapReady later on the main thread; onTypeClick
    // calls this again so that onMapReady reapplies the map type and listeners.
    fun setMap() {
        val mapFragment =
            getChildFragmentManager().findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun initViews() {
        db = AppDatabase.getInstance(activity as Context)
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_settings).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_arrow).setOnClickListener(this)

    }

    // Views are matched by identity against a fresh findViewById lookup. The settings icon adds
    // MapOptionsDialog with "All_Devices"; the arrow shows the current location only if GPS is on
    // and fine location is already granted, otherwise it asks the user to enable location or does
    // nothing.
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageView>(R.id.iv_settings)) {
            var mapOptionsDialog = MapOptionsDialog(this, "All_Devices")
            requireActivity().supportFragmentManager.beginTransaction().add(
                mapOptionsDialog,
                "MapOptionsDialog"
            ).commit()
        } else if (v == requireView().findViewById<ImageView>(R.id.iv_arrow)) {
            // Set before the checks, so a client that connects later streams location even if this
            // tap stopped early.
            isShowCurrentLocation = true
            val locationManager: LocationManager =
                requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                EnableLOcationService.showDialog(activity as Activity)
            } else {

                if (ContextCompat.checkSelfPermission(
                        activity as Context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    showCurrentLocation()
                }
            }

        }
    }

    // Maps the stored MAP_TYPE to a map type: -1 normal; 1 normal with the light raw style when
    // MAP_TYPE_REGULAR is 1 and the dark one otherwise; 2 hybrid; 3 satellite; 4 terrain. Any
    // other value leaves the map type unchanged. SharedPrefs is read again for each comparison.
    fun setMapType() {
        if (SharedPrefs.getInt("MAP_TYPE") == -1) {
            mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        } else if (SharedPrefs.getInt("MAP_TYPE") == 2) {
            mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
        } else if (SharedPrefs.getInt("MAP_TYPE") == 3) {
            mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
        } else if (SharedPrefs.getInt("MAP_TYPE") == 4) {
            mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        } else if (SharedPrefs.getInt("MAP_TYPE") == 1) {
            if (SharedPrefs.getInt("MAP_TYPE_REGULAR") == 1) {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                mMap!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        activity as Context,
                        R.raw.map_type_ligth
                    )
                )
            } else {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                mMap!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        activity as Context,
                        R.raw.map_type_dark
                    )
                )
            }
        }
    }

    // Stores the map, applies the stored type and installs the starting listeners: marker taps
    // offset the camera and open the info window, info-window taps open MyMotorCycleActivity, and
    // each camera stop saves the zoom into animateZoom. onClickVehicle later replaces the first
    // two.
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        setMapType()
        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {


                    // Markers tagged "Current Position" are left to the map's default handling;
                    // device markers carry a GetPositionArrayData tag.
                    if (marker!!.getTag()!! != "Current Position") {
                        val markerPoint = googleMap!!.getProjection().toScreenLocation(marker.getPosition())
                        // Same offset as in onClickVehicle: the camera centres half of mRlRoot's
                        // height above the marker.
                        val targetPoint = Point(markerPoint.x, markerPoint.y - requireView().findViewById<RelativeLayout>(R.id.mRlRoot).height / 2)
                        val targetPosition = googleMap.getProjection().fromScreenLocation(targetPoint)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(targetPosition), 1000, null)
                        marker.showInfoWindow()

                    }

                return false
            }
        })

        mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                var getPositionArrayData = marker.tag as GetPositionArrayData
                val intent = Intent(activity, MyMotorCycleActivity::class.java)
                intent.putExtra("VIEW_MORE_INFO", getPositionArrayData)
                intent.putExtra("call_from", "home")
                startActivity(intent)
            }
        })

        mMap!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
               animateZoom=mMap!!.getCameraPosition().zoom

            }
        })
    }

    // With fine location granted on API 23 and later, builds a new API client, turns on the map's
    // location dot without its button, and swaps in a callback that keeps the camera on each new
    // location. buildGoogleApiClient runs before mLocationCallback is assigned, but connect is
    // asynchronous, so onConnected fires after this method returns and requests updates with the
    // new callback. Without the permission nothing happens.
    fun showCurrentLocation() {
        animateZoom = 11F
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity as Context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
            } else {
                isShowCurrentLocation = true
                buildGoogleApiClient()
                // setMyLocationEnabled needs a location permission, which the check above has
                // confirmed on this path.
                mMap!!.setMyLocationEnabled(true)
                if (mMap != null) {
                    val settings = mMap!!.getUiSettings()
                    if (settings != null) {
                        settings.isMyLocationButtonEnabled = false
                    }
                }
                // The stream of an earlier tap ends before the new callback takes over.
                mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
                mLocationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        // Each location update first animates to the position at animateZoom, then
                        // jumps the camera there and animates the zoom again.
                        showMarkerCurrent(
                            locationResult.lastLocation.latitude,
                            locationResult.lastLocation.longitude
                        )
                        mMap!!.moveCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(
                                    locationResult.lastLocation.latitude,
                                    locationResult.lastLocation.longitude
                                )
                            )
                        )
                        mMap!!.animateCamera(CameraUpdateFactory.zoomTo(animateZoom))
                    }
                }
            }
        } else {
            buildGoogleApiClient()
            mMap!!.setMyLocationEnabled(true);
        }
    }


    // Handles MapOptionsDialog items: 0 shows the current location, 1 opens the map type dialog, 3
    // draws the geofence shapes when SHOW_GEOFENCE is set or redraws the devices without them when
    // it is not, and 4 redraws the devices; other positions do nothing. Item 3 needs geofencesList
    // to be loaded, which happens after the first redraw.
    override fun onClickItem(pos: Int) {
        when (pos) {
            3 -> {
                if (geofencesList.size>0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(
                                activity as Context,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED && mGoogleApiClient != null
                        ) {
                            // Runs only when a client already exists: the new client connects, and
                            // with isShowCurrentLocation false, onConnected registers the
                            // geofences.
                            buildGoogleApiClient()
                        }
                    }
                    if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
                        showGeoFences()

                    } else {
                        // Clearing and redrawing is the only way shapes leave the map;
                        // showListOfDevices then skips them because SHOW_GEOFENCE is off.
                        if (positionDevices.size > 0) {
                            if (mMap != null) {
                                mMap!!.clear()
                            }
                            showListOfDevices()

                        }
                    }
                }
            }
            1 -> {
                ChangeMapTYpeDialog.showDialog(activity as Activity, this)
            }
            4 -> {
                // Full redraw from positionDevices; nothing happens while no devices are known.
                if (positionDevices.size > 0) {
                    if (mMap != null) {
                        mMap!!.clear()
                    }
                    showListOfDevices()

                }
            }
            0 -> {
                // Same flow as the arrow tap in onClick.
                isShowCurrentLocation = true
                val locationManager: LocationManager =
                    requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    EnableLOcationService.showDialog(activity as Activity)
                } else {

                    if (ContextCompat.checkSelfPermission(
                            activity as Context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showCurrentLocation()
                    }
                }
            }
        }
    }

    // Keeps a rolling trail of up to ten stored points per device and, with TRACE_UNIT on, draws
    // it. An unknown device gets a new record holding only the current point. For a known device
    // with n stored points, n segments are drawn, then the current point is stored. Example:
    // stored p0..p9 and current c draws p0-p1 through p8-p9 plus p9-c, then saves p1..p9,c; three
    // stored points save p0,p1,p2,c. Any exception ends the method silently, and the device's
    // marker is still added afterwards.
    fun getListFRomDatabase(deviceId: Int, name: String, lat: Double, lng: Double) {
        try {
            if (db != null) {
                // An empty table and a missing device id both take the insert path with the
                // caller's fresh list.
                if (db!!.deviceDao().loadAllDevicesUnitData()!!.size > 0) {
                    var getDevice = db!!.deviceDao().loadDeviceById(deviceId)
                    if (getDevice == null) {
                        if (saveLatLngList != null) {
                            saveLatLngList!!.add(DeviceLatLngItem(deviceId, lat, lng))
                        }
                        db!!.deviceDao()
                            .insertDevicesData(
                                DeviceUnitData(
                                    deviceId,
                                    name,
                                    saveLatLngList!!,
                                    false,
                                    false,
                                    1,
                                    1
                                )
                            )
                    } else {
                        // From here saveLatLngList is the stored list, so appending to it changes
                        // what updateLatLngList writes.
                        saveLatLngList = getDevice.list
                        if (saveLatLngList!!.size > 0) {
                            // Ten or more points: the trail shifts by one (newest added, oldest
                            // dropped) only while TRACE_UNIT is on; with it off, the stored list
                            // stays as it is.
                            if (saveLatLngList!!.size > 9) {
                                if (SharedPrefs.getBoolean("TRACE_UNIT")) {
                                    Log.d("polyline", "greaterthan10created")
                                    for (i in 0..saveLatLngList!!.size - 1) {
                                        // Every index but the last joins point i to point i+1; the
                                        // last index joins the newest stored point to the current
                                        // position.
                                        if (i < saveLatLngList!!.size - 1) {
                                            var line = PolylineOptions().add(
                                                LatLng(
                                                    saveLatLngList!!.get(i).latitude,
                                                    saveLatLngList!!.get(i).longitude
                                                ),
                                                LatLng(
                                                    saveLatLngList!!.get(i + 1).latitude,
                                                    saveLatLngList!!.get(i + 1).longitude
                                                )
                                            )
                                                .width(10f).color(Color.BLACK).visible(true)
                                            polylineList.add(line)

                                            if (mMap != null) {
                                                mMap!!.addPolyline(line);
                                            }
                                        } else {
                                            var line =
                                                PolylineOptions().add(
                                                    LatLng(
                                                        saveLatLngList!!.get(i).latitude,
                                                        saveLatLngList!!.get(i).longitude
                                                    ),
                                                    LatLng(lat, lng)
                                                )
                                                    .width(10f).color(Color.BLACK).visible(true)
                                            mMap!!.addPolyline(line);
                                            polylineList.add(line)


                                        }
                                    }
                                    // Adding before removing index 0 keeps a list of ten at ten:
                                    // 10 + 1 - 1.
                                    saveLatLngList!!.add(DeviceLatLngItem(deviceId, lat, lng))
                                    saveLatLngList!!.removeAt(0)

                                    db!!.deviceDao()
                                        .updateLatLngList(deviceId, saveLatLngList!!)
                                }
                                Log.d("polyline:::", saveLatLngList!!.size.toString())
                            } else {
                                Log.d("polyline", "lessthan10")

                                // Below ten points, the current position is stored whether or not
                                // TRACE_UNIT is on, so the list grows by one per redraw until it
                                // reaches ten.
                                if (SharedPrefs.getBoolean("TRACE_UNIT")) {
                                    Log.d("polyline", "lessthan10created")
                                    for (i in 0..saveLatLngList!!.size - 1) {
                                        if (i < saveLatLngList!!.size - 1) {
                                            var line = PolylineOptions().add(
                                                LatLng(
                                                    saveLatLngList!!.get(i).latitude,
                                                    saveLatLngList!!.get(i).longitude
                                                ), LatLng(
                                                    saveLatLngList!!.get(i + 1).latitude,
                                                    saveLatLngList!!.get(i + 1).longitude
                                                )
                                            )
                                                .width(10f).color(Color.BLACK).visible(true)
                                            mMap!!.addPolyline(line);
                                            polylineList.add(line)
                                        } else {
                                            var line = PolylineOptions().add(
                                                LatLng(
                                                    saveLatLngList!!.get(i).latitude,
                                                    saveLatLngList!!.get(i).longitude
                                                ), LatLng(lat, lng)
                                            )
                                                .width(10f).color(Color.BLACK).visible(true)
                                            mMap!!.addPolyline(line);
                                            polylineList.add(line)
                                        }
                                    }
                                }
                                saveLatLngList!!.add(DeviceLatLngItem(deviceId, lat, lng))
                                db!!.deviceDao()
                                    .updateLatLngList(deviceId, saveLatLngList!!)

                            }

                        } else {
                            // A stored but empty list just receives the current point.
                            saveLatLngList!!.add(DeviceLatLngItem(deviceId, lat, lng))
                            db!!.deviceDao()
                                .updateLatLngList(deviceId, saveLatLngList!!)
                        }

                    }

                } else {
                    if (saveLatLngList != null) {
                        saveLatLngList!!.add(DeviceLatLngItem(deviceId, lat, lng))
                    }
                    db!!.deviceDao()
                        .insertDevicesData(
                            DeviceUnitData(
                                deviceId,
                                name,
                                saveLatLngList!!,
                                false,
                                false,
                                1,
                                1
                            )
                        )

                }
            }
        } catch (exp: Exception) {
        }
    }

    // Returning false leaves tap handling to the map's default behaviour.
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }


    // Builds a new client for the location and geofencing APIs and starts connecting; the result
    // arrives in onConnected or onConnectionFailed on the main thread. @Synchronized locks on the
    // fragment instance.
    @Synchronized
    internal fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(activity as Context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient!!.connect()

    }

    // Position 0 keeps the map type dialog open and any other position closes it; setMap then
    // makes onMapReady reapply the stored type through setMapType.
    override fun onTypeClick(pos: Int, type: Int, typePos: Int) {
        if (pos == 0) {

        } else {
            ChangeMapTYpeDialog.hideDialog()
        }
        setMap()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    // Keeps the new location, removes the previous current-location marker if one is set, and
    // moves the camera there.
    override fun onLocationChanged(location: Location) {
        mLastLocation = location
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker!!.remove()
        }
        showMarkerCurrent(location.latitude, location.longitude)
    }

    // Moves the camera only; no marker is added here. The zoom is animateZoom.
    fun showMarkerCurrent(lat: Double, lng: Double) {
        val latLng = LatLng(lat, lng)
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, animateZoom))

    }

    // Marks geofencing inactive and shows a short toast.
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        isMonitoring = false
        Toast.makeText(activity as Context, "connection failed", Toast.LENGTH_SHORT).show()
    }

    override fun onConnectionSuspended(cause: Int) {
        Toast.makeText(activity as Context, "connection suspended", Toast.LENGTH_SHORT).show()
    }

    // Runs after each connect or reconnect. With isShowCurrentLocation true and fine location
    // granted, it requests fused location updates for mLocationCallback; without the permission it
    // asks for it. Otherwise it registers geofencesList through startGeofencing and then
    // startLocationMonitor.
    override fun onConnected(bundle: Bundle?) {
        if (isShowCurrentLocation) {
            mLocationRequest = LocationRequest()

            if (ContextCompat.checkSelfPermission(
                    activity as Context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mFusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(activity as Activity)
                if (mLocationRequest != null) {
                    if (mLocationCallback != null) {
                        mFusedLocationClient?.requestLocationUpdates(
                            mLocationRequest, mLocationCallback,
                            Looper.myLooper()
                        )
                    }
                }
            } else {
                PermissionHelper(activity as Context).requestPermissionLocation()
            }

        } else {
            isMonitoring = true
            // Order matters: startLocationMonitor reuses the request and PendingIntent that
            // startGeofencing has just built.
            startGeofencing()
            startLocationMonitor()
        }
    }

    // Builds one Geofence for each CIRCLE or POLYGON entry of geofencesList, named by its geofence.
    // A CIRCLE uses its centre with the server radius. A POLYGON becomes a 100 m circle around its
    // first vertex.
    private fun getGeofence(): List<Geofence> {
        val geofences = ArrayList<Geofence>()
        for (i in 0..geofencesList.size - 1) {
            if (geofencesList.get(i).type.equals("CIRCLE")) {
                var lat = geofencesList.get(i).points.split(" ")[0].toDouble()
                var lng = geofencesList.get(i).points.split(" ")[1].toDouble()
                var latlong = LatLng(lat, lng)
                // setNotificationResponsiveness is in milliseconds; both entering and leaving
                // count as transitions.
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList.get(i).name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(
                        latlong.latitude,
                        latlong.longitude,
                        geofencesList.get(i).radius.toFloat() //set radius
                    )
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            } else if (geofencesList.get(i).type.equals("POLYGON")) {
                var listPoints = ArrayList<LatLng>()
                // Same "lat lng, lat lng" parsing as in showGeoFences; only vertex 0 is used
                // below.
                var listpair =
                    Arrays.asList(geofencesList.get(i).points.split(", "))[0] as ArrayList<String>
                for (i in 0..listpair.size - 1) {
                    var lat = listpair[i].split(" ")[0].toDouble()
                    var lng = listpair[i].split(" ")[1].toDouble()
                    listPoints.add(LatLng(lat, lng))
                }
                // Request ids are the geofence names, so two entries with the same name share one
                // id.
                geofences.add(Geofence.Builder()
                    .setRequestId(geofencesList.get(i).name)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setCircularRegion(
                        listPoints[0].latitude,
                        listPoints[0].longitude,
                        100f //set radius
                    )
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
            }

        }
        return geofences
    }

    // Registers getGeofence's list with GeofencingApi under the cached PendingIntent.
    // GeofencingRequest.Builder.build throws IllegalArgumentException when no geofence was added,
    // so geofencesList needs at least one CIRCLE or POLYGON entry. INITIAL_TRIGGER_ENTER fires an
    // enter event at once for geofences the device is already inside. The SecurityException catch
    // covers a missing location permission.
    @SuppressLint("MissingPermission")
    private fun startGeofencing() {
        Log.d(TAG, "Start geofencing monitoring call")
        pendingIntent = getGeofencePendingIntent()
        geofencingRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .apply { getGeofence().forEach { addGeofence(it) } }
            .build()

        // If the client is not connected, only the log line runs and nothing is submitted.
        if (!mGoogleApiClient!!.isConnected) {
            Log.d(TAG, "Google API client not connected")
        } else {
            try {
                LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    geofencingRequest,
                    pendingIntent
                ).setResultCallback { status ->
                    if (status.isSuccess)
                        Log.d(TAG, "Successfully Geofencing Connected")
                    else
                        Log.d(TAG, "Failed to add Geofencing " + status.status)

                }
            } catch (e: SecurityException) {
                Log.d(TAG, e.toString())
            }

        }
        // Set whether or not the request was submitted or succeeded.
        isMonitoring = true
    }

    // Returns the cached intent when there is one; otherwise it makes a service PendingIntent for
    // GeofenceRegistrationService with request code 0, which callers store in pendingIntent. An
    // equal intent with the same request code maps to the same system PendingIntent, so the
    // removal in stopGeoFencing matches what was registered.
    private fun getGeofencePendingIntent(): PendingIntent {
        if (pendingIntent != null) {
            return pendingIntent!!
        }
        var intent = Intent(activity as Context, GeofenceRegistrationService::class.java)
        return PendingIntent.getService(
            activity as Context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }


    // Unregisters every geofence tied to the PendingIntent; if the client is missing or
    // disconnected, only isMonitoring changes.
    private fun stopGeoFencing() {
        pendingIntent = getGeofencePendingIntent()
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {

            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, pendingIntent)
                .setResultCallback { status ->
                    if (status.isSuccess) {
                        Log.d(TAG, "Stop geofencing")
                    } else {
                        Log.d(TAG, "Not stop geofencing")
                    }
                }
        }
        isMonitoring = false
    }

    // Submits geofencingRequest and pendingIntent again; both must already be set, as onConnected
    // ensures by calling startGeofencing first.
    private fun startLocationMonitor() {
        Log.d(TAG, "start location monitor")
        LocationRequest.create()
            .setInterval(2000)
            .setFastestInterval(1000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        try {
            LocationServices.GeofencingApi.addGeofences(
                mGoogleApiClient,
                geofencingRequest,
                pendingIntent
            ).setResultCallback { status ->
                if (status.isSuccess)
                    Log.d(TAG, "Successfully Geofencing Connected")
                else
                    Log.d(TAG, "Failed to add Geofencing " + status.status)

            }
        } catch (e: SecurityException) {
            Log.d(TAG, e.toString())
        }

    }


    // Reads the subscription reply as a JSON array of objects. Each object sets
    // isSubscriptionActive from "active" when that key is present and from "simstatus" otherwise:
    // 0 sets it false, anything else true. Each item overwrites the previous result, so the last
    // one decides: [{"active":0},{"simstatus":1}] ends true, and [{"active":1},{"active":0}] ends
    // false. An empty array leaves the flag unchanged.
    val responseCallbacksubs: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            var dataString = response as String
            val jsonObject = JSONArray(dataString)
            for (i in 0..jsonObject.length() - 1) {
                var item = jsonObject.get(i) as JSONObject
                if (item.has("active")) {
                    if (item.getInt("active") == 0) {
                        isSubscriptionActive = false
                    } else {
                        isSubscriptionActive = true
                    }
                } else if (item.getInt("simstatus") == 0) {
                    isSubscriptionActive = false
                } else {
                    isSubscriptionActive = true
                }
            }
            // Shown once here, and again on every later device poll while the flag stays false.
            if (isSubscriptionActive == false) {
                if (activity != null) {
                    FailedConnection.showDialog(
                        activity as Activity,
                        getString(R.string.no_device_with_data_plan),
                        getString(R.string.no_data_plan)
                    )
                }
            }
        }

        override fun onError(error: String) {
            ErrorMessageDialog.showDialog(activity as Activity, error.toString())

        }

        override fun onFailure(throwable: Throwable) {

        }

    }

    // Requested from onViewCreated only when no devices are cached; the reply goes to
    // responseCallbacksubs.
    fun getSubscriptionList() {
        SettingWebServices.subscriptionDetails(
            activity as Activity,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            responseCallbacksubs
        )

    }
}
