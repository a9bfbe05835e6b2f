/*
 * Shows one device's recorded route for a date range on a Google map, and can download the same
 * range as a spreadsheet. onCreate starts the asynchronous map load, wires the bottom sheet, reads
 * START_DATE, END_DATE and DEVICE_DATA from the intent and, if online, requests the history.
 * responseCallback parses the JSON reply into two index-aligned lists, `list` for coordinates and
 * `fetchHistory` for full position models, then shows totals and calls addPolyline to draw the
 * start pin, the end pin and the route. The points button builds one marker per position on a
 * worker thread the first time, then only toggles their visibility through markersList and
 * isShowPoints. The report button asks for storage permission, and once it is granted
 * exportHistory downloads a file that writeResponseBodyToDisk saves to the public Documents
 * folder.
 */
package com.fenmenix.rawbike.view.activities.location_history

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import android.os.Environment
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

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.modal.responsemodel.FetchDistanceTime
import com.fenmenix.rawbike.modal.responsemodel.FetchHistoryResponseModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.home.CustomInfoHistory
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Of the listener interfaces, only the map-ready, click and permission callbacks do work. The
 * location and connection callbacks are empty, and the map gets its marker click handling from the
 * anonymous listener set in onMapReady.
 */
class FetchDeviceHistoryActivity : BaseActivity(), GoogleMap.OnMarkerClickListener, LocationListener,
    GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
    View.OnClickListener, PermissionHelper.OnRequestPermissionsResult {
    private var mMap: GoogleMap? = null
    var mTitle: TextView? = null
    var iv_back: ImageView? = null
    /**
     * Entry i describes the same position as list[i]. showPoints depends on this alignment to pick
     * each marker's speed colour and tag.
     */
    private var fetchHistory = ArrayList<FetchHistoryResponseModel>()
    private var mDeviceData: GetPositionArrayData? = null
    private var mShowPoints: ImageView? = null
    private var mShowLocation: ImageView? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private var mTotalDistance: String? = null
    private var mTotalTime: String? = null
    /**
     * Null until the first successful history response. It then holds one coordinate per position
     * entry, meaning every array element except the last one, which carries the totals.
     */
    private var list: ArrayList<LatLng>? = null
    /**
     * Holds the markers created by showPoints. While it is non-empty, the points button only
     * toggles visibility instead of building the markers again.
     */
    var markersList = ArrayList<Marker>()
    /**
     * Tracks whether the markers in markersList are currently visible. showPoints sets it to true
     * as it adds them.
     */
    private var isShowPoints = false
    var permissionHelper: PermissionHelper? = null
    var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var res: ResponseBody? = null
    private var file: File? = null
    /**
     * initManageToolbar must run after getIntData because it reads mDeviceData!!.name. If the
     * activity starts without extras, mDeviceData stays null and that call throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fetch_device_history)
        permissionHelper = PermissionHelper(this)
        setMap()
        manageSheetBehaivour()
        getIntData()
        initManageToolbar()
    }

    /**
     * A tap on mViewLineStat expands the sheet only from the collapsed state. Any other state,
     * including expanded, sends it back to collapsed. The sheet callback is empty, so drags need
     * no handling.
     */
    private fun manageSheetBehaivour() {
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_statics))
        sheetBehavior?.isFitToContents = true
        sheetBehavior?.isDraggable = true
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        findViewById<RelativeLayout>(R.id.mViewLineStat)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (sheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }

            }
        })
    }

    /**
     * The DEVICE_DATA cast is non-null, so an extras bundle without that key throws here. The
     * history request is sent only while a network is connected; otherwise a connection-failure
     * dialog is shown and nothing loads.
     */
    fun getIntData() {
        val intent = intent
        val bundle = intent.extras
        if (null != bundle) {
            startDate = bundle.getString("START_DATE")
            endDate = bundle.getString("END_DATE")
            mDeviceData = bundle.getSerializable("DEVICE_DATA") as GetPositionArrayData
            if (CommonMethods().isNetworkConnected(this))
                fectHistory()
            else
                FailedConnection.showDialog(this, "Connection", "Failure Detected")
        }
    }

    /**
     * The title is the localised headline, a space, and the device name.
     */
    private fun initManageToolbar() {
        mTitle = findViewById(R.id.mTitle)
        mTitle?.text = getString(
            R.string.history_deviceHistory_headline
        ) + " " + mDeviceData!!.name
        iv_back = findViewById(R.id.iv_back)
        mShowPoints = findViewById(R.id.iv_show_points)
        mShowLocation = findViewById(R.id.iv_show_location)
        mShowPoints!!.setOnClickListener(this)
        mShowLocation!!.setOnClickListener(this)
        iv_back?.setOnClickListener(this)
        findViewById<TextView>(R.id.mTvGetReport).setOnClickListener(this)
    }

    /**
     * The show-location button has a branch but does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                runOnUiThread { onBackPressed() }
            }

            R.id.iv_show_points -> {
                Log.d("isPointsShow", "prebious")
                // An empty markersList means the points were never built, so they are created.
                // After that, each tap flips every marker's visibility together and records the
                // new state.
                if (markersList.size > 0) {
                    if (isShowPoints) {
                        markersList.forEach { x -> x.isVisible = false }
                        Log.d("isPointsShow", "no")

                        isShowPoints = false
                    } else {
                        markersList.forEach { x -> x.isVisible = true }
                        Log.d("isPointsShow", "yes")

                        isShowPoints = true
                    }
                } else {
                    // showPoints leaves isShowPoints true, so the next tap hides the markers it
                    // added.
                    showPoints()
                }
            }

            R.id.iv_show_location -> {

            }

            // The helper receives this activity as its result listener. The export therefore
            // starts from onPermissionsGranted, not from here.
            R.id.mTvGetReport -> {
                permissionHelper?.checkAndRequestStoragePermission(this)
            }
        }
    }

    /**
     * Zooms to level 15 first; addPolyline later replaces this with a zoom of 12 on the route's
     * start. Returning true from the marker listener consumes the tap, so the map's default
     * handling is replaced by a one-second pan to the marker followed by its info window.
     */
    override fun onMapReady(map: GoogleMap?) {
        mMap = map
        mMap!!.animateCamera(CameraUpdateFactory.zoomTo(15F))
        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                val projection = mMap!!.projection
                val point = marker.position
                // Animating to the touched position
                mMap!!.animateCamera(CameraUpdateFactory.newLatLng(point), 1000, null)
                marker.showInfoWindow()
                return true
            }
        })
    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    override fun onConnectionSuspended(p0: Int) {

    }

    override fun onConnected(p0: Bundle?) {


    }

    override fun onLocationChanged(p0: Location?) {

    }

    /**
     * Not the listener the map uses. onMapReady installs its own anonymous one.
     */
    override fun onMarkerClick(p0: Marker?): Boolean {
        return true
    }

    /**
     * The non-null cast requires a SupportMapFragment with id map in the layout. getMapAsync
     * delivers the map later through onMapReady.
     */
    fun setMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Renders layout_marker off-screen into an ARGB_8888 bitmap for use as a marker icon. The name
     * is written into a text view that is set to GONE, so it never shows in the icon. The view is
     * given a 52-pixel layout width, measured and laid out against the display metrics, and the
     * bitmap takes its measured size.
     */
    fun createCustomMarker(
        drawable: Int,
        context: Context, _name: String?
    ): Bitmap {
        val markerLayout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_marker, null)
        val markerImage =
            markerLayout.findViewById<ImageView>(R.id.user_dp)
        markerImage.setImageResource(drawable)
        val txt_name =
            markerLayout.findViewById<TextView>(R.id.mTitle)
        txt_name.setVisibility(View.GONE)
        txt_name.setText(_name)
        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        markerLayout.setLayoutParams(
            ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        markerLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        markerLayout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        markerLayout.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }

    /**
     * Same off-screen rendering as createCustomMarker, but it draws a white circle tinted with
     * SRC_IN. A speed of 0 gives a red dot; any other value, such as 35, gives the primary colour,
     * so stops stand out on the route.
     */
    fun createCustomMarker2(
        context: Context,
        speed: Int
    ): Bitmap {
        val markerLayout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_marker_blue_dot, null)
        val markerImage =
            markerLayout.findViewById<ImageView>(R.id.mImgStatus)
        if (speed == 0) {
            markerImage.setImageResource(R.drawable.svg_circle_white)
            markerImage.setColorFilter(ContextCompat.getColor(context, R.color.red_color_ff2d55), PorterDuff.Mode.SRC_IN)
        } else {
            markerImage.setImageResource(R.drawable.svg_circle_white)
            markerImage.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        }
        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        markerLayout.setLayoutParams(
            ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        markerLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        markerLayout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        markerLayout.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }

    /**
     * Requires a non-empty list. With an empty list, the last-index lookup throws, and because
     * this runs inside onSuccess's try, the error dialog appears. With a single position, the
     * start and end pins share one spot. The end pin (svg_pin_local_history) is added before the
     * start pin (svg_pin_arrow_up).
     */
    fun addPolyline() {
        val EndMarkerOptions =
            MarkerOptions().position(LatLng(list!!.get(list!!.size - 1).latitude, list!!.get(list!!.size - 1).longitude))
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        createCustomMarker(
                            R.drawable.svg_pin_local_history,
                            this,
                            ""
                        )
                    )
                )
        mMap!!.addMarker(EndMarkerOptions)
        val StartMarkerOptions =
            MarkerOptions().position(LatLng(list!!.get(0).latitude, list!!.get(0).longitude))
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        createCustomMarker(
                            R.drawable.svg_pin_arrow_up,
                            this,
                            ""
                        )
                    )
                )

        mMap!!.addMarker(StartMarkerOptions)
        mMap!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    list!!.get(0).latitude, list!!.get(0).longitude
                ), 12F
            )
        )
        // The progress dialog closes here, before the route line is actually drawn.
        ProgressDialog.hideDialog()
        // The worker thread only posts the polyline back to the UI thread, because map objects
        // must be changed there. The line therefore appears after this call returns: black, 10
        // pixels wide, through every coordinate in list order.
        val thread: Thread = object : Thread() {
            override fun run() {
                Looper.prepare()
                runOnUiThread(Runnable {
                    mMap!!.addPolyline(
                        PolylineOptions()
                            .addAll(list!!)
                            .width(10f)
                            .color(Color.BLACK)
                            .visible(true)
                    )
                })

            }
        }
        thread.start()
    }

    /**
     * Adds a marker for every position after the first, because the start already has its own pin.
     * For example, with 4 positions, i runs 0 to 3, the guard skips i = 3, and markers land on
     * positions 1, 2 and 3. Icons are rendered on the worker thread, and each marker is added
     * through runOnUiThread.
     */
    fun showPoints() {
        // Points are marked after the route's start, so fewer than two positions have none.
        if ((list?.size ?: 0) < 2) return
        ProgressDialog.showDialog(this)
        val thread: Thread = object : Thread() {
            override fun run() {

                for (i in 0..list!!.size - 1) {
                    if (i < list!!.size - 1) {
                        Log.d("showPoints", "method")
                        val mark = MarkerOptions()
                            .position(LatLng(list!!.get(i + 1).latitude, list!!.get(i + 1).longitude))
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    createCustomMarker2(this@FetchDeviceHistoryActivity, fetchHistory.get(i + 1).speed)
                                )
                            )
                        runOnUiThread(Runnable {

                            mMap!!.setInfoWindowAdapter(
                                CustomInfoHistory(this@FetchDeviceHistoryActivity)
                            )
                            // The tag carries the matching FetchHistoryResponseModel, so the
                            // marker and its data stay linked for the info window adapter set just
                            // above.
                            mMap!!.addMarker(mark)!!.apply {
                                this.tag = this@FetchDeviceHistoryActivity.fetchHistory.get(i + 1)
                                markersList.add(this)
                                this.isVisible = true
                                isShowPoints = true
                                // Runnables posted to the UI thread run in posting order, so the
                                // one for i == size - 2 is the last marker added. In the
                                // 4-position example that is i = 2, and the dialog closes there.
                                if (i == list!!.size - 2)
                                    ProgressDialog.hideDialog()
                            }
                        })

                    }
                }
            }
        }
        thread.start()
    }

    /**
     * Sends the access token, the device id and the two dates. Each !! throws if that value is
     * missing. The reply arrives in responseCallback.
     */
    private fun fectHistory() {
        ProgressDialog.showDialog(this@FetchDeviceHistoryActivity)
        DeviceWebServices.fetchHistory(
            this,
            SharedPrefs.getString("ACCESS_TOKEN")!!, FetchHistoryData(
                mDeviceData!!.id, startDate!!, endDate!!
            ), responseCallback
        )
    }


    /**
     * The reply must be a JSON array string. The final element holds TotalDistance and TotalTime,
     * and every earlier element is one position. Any exception, such as a failed cast, a missing
     * key, bad number text or a failure inside addPolyline, hides the progress dialog and shows
     * the generic error.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            try {
                list = ArrayList()
                val apiResponse = response as String
                val entries = JSONArray(apiResponse)
                for (i in 0..entries.length() - 1) {
                    val jObj: JSONObject = entries.get(i) as JSONObject
                    if (i == entries.length() - 1) {
                        val fetchDistanceTime = FetchDistanceTime(
                            jObj.getString("TotalDistance"),
                            jObj.getString("TotalTime")
                        )
                        mTotalDistance = fetchDistanceTime.TotalDistance
                        mTotalTime = fetchDistanceTime.TotalTime

                        // The distance is treated as metres and truncated to whole kilometres. For
                        // example, "12345.6" becomes 12.3456, then "12", and is shown as "12
                        // kilometer".
                        mTotalDistance?.toFloat()?.div(1000).toString().substringBefore(".")
                            .also { findViewById<TextView>(R.id.mTvDistance)?.text = "$it kilometer" }


                        // For example, "Days: 1 Hours: 2 Minutes: 30 Seconds: 15" becomes "1
                        // Hours: 2 Minutes: 30 Seconds: 15" after the split, then "1d, 2h, 30m,
                        // 15" after the replacements, then "1d, 2h, 30" after cutting at "m", and
                        // "m" is added back to give "1d, 2h, 30m". Seconds are dropped. Text
                        // without "Days: " throws at [1], which is caught below.
                        val arr = mTotalTime!!.split("Days: ")[1]
                        val result = arr.replace(" Hours:", "d,").replace(" Minutes:", "h,")
                            .replace(" Seconds:", "m,").split("m")[0] + "m"

                        findViewById<TextView>(R.id.mTvTotalTime).text = result
                    } else {
                        val id = jObj.getInt("id")
                        val name = jObj.getString("name")
                        val address = jObj.getString("address")
                        val altitude = jObj.getInt("altitude")
                        val course = jObj.getInt("course")
                        val latitude = jObj.getDouble("latitude")
                        val longitude = jObj.getDouble("longitude")
                        val speed = jObj.getInt("speed")
                        val fixtime = jObj.getString("fixtime")
                        val obj = FetchHistoryResponseModel(
                            id,
                            name,
                            address,
                            altitude,
                            course,
                            latitude,
                            longitude,
                            speed,
                            fixtime
                        )
                        // Adding to both lists in the same branch keeps list and fetchHistory
                        // aligned index by index.
                        list!!.add(LatLng(jObj.getDouble("latitude"), jObj.getDouble("longitude")))
                        fetchHistory.add(obj)
                    }
                }
                // Drawing starts only after the whole array has parsed, so a bad entry shows the
                // error dialog instead of a partial route.
                addPolyline()
            } catch (e: Exception) {
                ProgressDialog.hideDialog()
                ErrorMessageDialog.showDialog(this@FetchDeviceHistoryActivity, getString(R.string.something_went_wrong))
            }
        }

        // A transport failure only closes the progress dialog and gives the user no message.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@FetchDeviceHistoryActivity, LocaliseStrings(this@FetchDeviceHistoryActivity,error))

        }
    }

    /**
     * Sends the same payload as fectHistory to the export call. It is reached only through
     * onPermissionsGranted, so the storage permission is in place before writing.
     */
    private fun exportHistory() {
        ProgressDialog.showDialog(this@FetchDeviceHistoryActivity)
        DeviceWebServices.exportHistory(
            this,
            SharedPrefs.getString("ACCESS_TOKEN")!!, FetchHistoryData(
                mDeviceData!!.id, startDate!!, endDate!!
            ), exportResponseCallback
        )
    }

    override fun onPermissionsGranted() {
        exportHistory()
    }

    override fun onPermissionsDenied() {
        ErrorMessageDialog.showDialog(this, "Please allow permission to download")
    }

    /**
     * Forwarding to the helper lets it resolve the request and report back through
     * onPermissionsGranted or onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The response is cast to a ResponseBody, and the toast reports whether writing it to disk
     * returned true.
     */
    val exportResponseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            res = response as ResponseBody?
            if (writeResponseBodyToDisk(res!!)) {
                Toast.makeText(this@FetchDeviceHistoryActivity, "downloaded", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@FetchDeviceHistoryActivity, "downloaded not ", Toast.LENGTH_LONG).show()
            }
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@FetchDeviceHistoryActivity, error)

        }
    }

    /**
     * Writes report_<current date>.xlsx into the public Documents directory, copying the body in
     * chunks of up to 15000 bytes until read returns -1. For example, a 40000-byte body may arrive
     * as 15000, 15000 and 10000 bytes, though read can return less. contentLength is only logged
     * and can be -1 when unknown. An IOException while opening, reading or writing returns false.
     * The finally block closes both streams either way, and an IOException from closing reaches
     * the outer catch, which also returns false.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        return try {
            val fileName =
                "report" + "_" + CommonMethods().getcurrentDate() + ".xlsx"
            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(15000)
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d("jhsbxhjs", "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()
                true
            } catch (e: IOException) {
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            Log.d("data", e.toString())
            false
        }
    }


}
