/*
 * Turns a geofence reply, a JSON array of fence objects, into GetGeofences entries in the map
 * fragment's shared geofencesList, then starts follow-up work on that fragment. Each success
 * rebuilds the list from scratch. When the list ends up non-empty, location permission decides
 * whether the location client is built, and the saved SHOW_GEOFENCE flag decides whether the
 * fences are drawn. Failures and errors are ignored, so the previous list stays in place.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.utils.SharedPrefs
import org.json.JSONArray

class GeoFencesResponseCallback(private val fragment: MapFragment) : ResponseCallback {
    override fun onSuccess(response: Any) {
        // Parsing and list changes run in one UI-thread task, so the list is never seen half
        // filled. A reply that lands once the fragment is detached is dropped.
        fragment.activity?.runOnUiThread {
            val jsonArray = JSONArray(response as String)
            // Clearing first makes each reply replace the list instead of appending to it, so a
            // repeated fetch adds no duplicates.
            fragment.geofencesList.clear()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                val list = ArrayList<Int>()
                val deviceIds = jsonObject.getJSONArray("deviceId")
                for (j in 0 until deviceIds.length()) {
                    // Each deviceId element must already be an integer; a string or any other type
                    // throws ClassCastException.
                    list.add(deviceIds.get(j) as Int)
                }

                val id = jsonObject.getInt("id")
                val name = jsonObject.getString("name")
                val description = jsonObject.getString("description")
                val type = jsonObject.getString("type")
                // Radius and points are read as strings and passed on without parsing.
                val radius = jsonObject.getString("radius")
                val points = jsonObject.getString("points")
                val getFence = GetGeofences(id, name, description, type, radius, points, list)
                fragment.geofencesList.add(getFence)
            }
            if (fragment.geofencesList.size > 0 && fragment.activity != null) {
                // Below Android M no runtime permission check is made, and the client is not built
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            fragment.requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        fragment.buildGoogleApiClient()
                    }
                }
                if (SharedPrefs.getBoolean("SHOW_GEOFENCE")) {
                    fragment.showGeoFences()
                }
            }
        }
    }

    /**
     * Nothing is cleared or reported on failure or error, so the fragment keeps the fences it last
     * parsed.
     */
    override fun onFailure(throwable: Throwable) {}
    override fun onError(error: String) {}
}
