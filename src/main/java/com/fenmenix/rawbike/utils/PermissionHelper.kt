package com.fenmenix.rawbike.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks and asks for the location and storage permissions. A listener is called at once when the
 * permission is already held; otherwise the activity is asked and the listener waits, by request
 * code, in the companion. The answer reaches the activity's onRequestPermissionsResult, which
 * hands it to its own helper, so a fragment may ask through a fresh helper of its own.
 */
class PermissionHelper(private val context: Context) {

    interface OnRequestPermissionsResult {
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }

    fun checkAndRequestLocationPermission(listener: OnRequestPermissionsResult) {
        checkAndRequest(LOCATION_PERMISSIONS, REQUEST_LOCATION, listener)
    }

    /**
     * From Android 11 on the app writes its own files into the shared folders without this
     * permission, and the system no longer grants it, so the listener is called at once there.
     */
    fun checkAndRequestStoragePermission(listener: OnRequestPermissionsResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            listener.onPermissionsGranted()
            return
        }
        checkAndRequest(STORAGE_PERMISSIONS, REQUEST_STORAGE, listener)
    }

    /**
     * Asks for location with no listener of its own; the caller checks the grant again later.
     */
    fun requestPermissionLocation() {
        if (!isGranted(LOCATION_PERMISSIONS)) {
            request(LOCATION_PERMISSIONS, REQUEST_LOCATION)
        }
    }

    /**
     * Called from the activity's onRequestPermissionsResult. Codes this helper did not use are
     * ignored. An empty result (the request was interrupted) counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION && requestCode != REQUEST_STORAGE) return
        val listener = pendingListeners.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onPermissionsGranted()
        } else {
            listener.onPermissionsDenied()
        }
    }

    private fun checkAndRequest(permissions: Array<String>, requestCode: Int, listener: OnRequestPermissionsResult) {
        if (isGranted(permissions)) {
            listener.onPermissionsGranted()
        } else {
            pendingListeners[requestCode] = listener
            request(permissions, requestCode)
        }
    }

    private fun isGranted(permissions: Array<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun request(permissions: Array<String>, requestCode: Int) {
        if (context is Activity) {
            ActivityCompat.requestPermissions(context, permissions, requestCode)
        }
    }

    companion object {
        const val REQUEST_LOCATION = 201
        const val REQUEST_STORAGE = 202

        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        private val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Shared by every helper, so the helper of the activity that gets the answer finds the
        // listener that a fragment's helper left here.
        private val pendingListeners = HashMap<Int, OnRequestPermissionsResult>()
    }
}
