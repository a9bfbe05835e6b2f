/*
 * Lets the user draw a closed shape on a map. Each long press drops a red marker and joins it to
 * the previous one with a black line. Tapping the first marker draws a blue closing line and fills
 * a polygon through every recorded point. onCreate inflates the layout and asks the map fragment
 * for the map asynchronously, and both listeners are registered only in onMapReady, so nothing is
 * drawn before the map exists. markersList and mLatLng grow together, one entry per long press, in
 * tap order, and the polygon takes its vertices from mLatLng in that order.
 */
package com.fenmenix.rawbike.view.activities.geofence

import android.graphics.Color
import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.view.activities.startup.BaseActivity

class GeofenceTestCreateActivity : BaseActivity(), OnMapReadyCallback{

    /**
     * Null until onMapReady; the listeners use it with !!, which holds because they are attached
     * only after it is set.
     */
    private var mMap: GoogleMap? = null
    /**
     * Markers in placement order: the last entry starts the line to the next long press, and the
     * first entry is the one whose tap closes the shape.
     */
    var markersList: ArrayList<Marker> = ArrayList()
    var mLatLng: ArrayList<LatLng> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geofence_test_create)
        setMap()
    }

    fun setMap(){
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap

        // Fixed point the camera animates to once the map is ready, at zoom 16.
        val startPoint = LatLng(60.65056853693956, 16.552502449218753)

        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 16f))


        mMap!!.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
            override fun onMapLongClick(latLng: LatLng?) {
                    val mMarker = mMap!!.addMarker(MarkerOptions()
                        .position(latLng!!)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))

                // The very first long press has no previous marker, so it only places a marker and
                // draws no line.
                if(markersList.isNotEmpty()) {
                    // Connect the previous marker to the new one
                    val polyline1 = mMap!!.addPolyline(
                        PolylineOptions()
                            .add(LatLng(markersList[markersList.size - 1].position.latitude, markersList[markersList.size - 1].position.longitude), LatLng(latLng.latitude, latLng.longitude))
                            .width(10F)
                            .color(Color.BLACK)
                            .visible(true)
                    )
                }

                // Both lists are appended only after the line is drawn, so the last markersList
                // entry read above is still the previous marker.
                mLatLng.add(LatLng(latLng.latitude, latLng.longitude))
                markersList.add((mMarker))
            }
        })

        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?) : Boolean {
                // Tapping the first marker closes the shape
                if(markersList[0] == marker){
                    val polyline1 = mMap!!.addPolyline(
                    PolylineOptions()
                        .add(LatLng(markersList[markersList.size - 1].position.latitude, markersList[markersList.size - 1].position.longitude), LatLng(markersList[0].position.latitude, markersList[0].position.longitude))
                        .width(10F)
                        .color(Color.BLUE)
                        .visible(true))
                    // The polygon joins all of mLatLng's vertices in tap order and closes its own
                    // outline; the blue polyline only shows the last edge.
                    mMap!!.addPolygon(PolygonOptions().addAll(mLatLng).fillColor(Color.parseColor("#FF000000")).strokeColor(Color.parseColor("#000000"))
                        .strokeWidth(4F))
                }
                // Returning true consumes the tap, so the map's default marker behaviour of
                // centring and opening an info window does not run.
                return true
            }
        })
    }




}
