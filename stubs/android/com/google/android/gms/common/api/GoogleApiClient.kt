// Stand-in for Play services' GoogleApiClient: connect() connects on the main looper (after the
// caller has returned, as the real client does) and tells the ConnectionCallbacks; it fails with
// ConnectionResult.API_UNAVAILABLE when an added API has no device service behind it (the
// location APIs need Android's LocationManager). disconnect() ends the connection, or drops one on
// its way.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationServices

class GoogleApiClient private constructor(
    val context: Context,
    private val apis: List<Api>,
    private val callbacks: List<ConnectionCallbacks>,
    private val failedListeners: List<OnConnectionFailedListener>
) {
    private val handler = Handler(Looper.getMainLooper())
    private var connecting = false
    /** Counts disconnect() calls, so that a connection under way when one comes never completes. */
    private var disconnects = 0

    var isConnected = false
        private set

    fun connect() {
        if (isConnected || connecting) return
        connecting = true
        val asked = disconnects
        handler.post {
            if (asked != disconnects) return@post
            connecting = false
            val needsLocation = apis.any { it === LocationServices.API }
            if (needsLocation && context.getSystemService(Context.LOCATION_SERVICE) == null) {
                val result = ConnectionResult(ConnectionResult.API_UNAVAILABLE)
                failedListeners.forEach { it.onConnectionFailed(result) }
            } else {
                isConnected = true
                callbacks.forEach { it.onConnected(null) }
            }
        }
    }

    /** Ends the connection, or the connecting still under way. */
    fun disconnect() {
        disconnects++
        isConnected = false
        connecting = false
    }

    fun reconnect() {
        isConnected = false
        connecting = false
        connect()
    }

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    fun interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        private val context = context.applicationContext ?: context
        private val apis = ArrayList<Api>()
        private val callbacks = ArrayList<ConnectionCallbacks>()
        private val failedListeners = ArrayList<OnConnectionFailedListener>()

        fun addApi(api: Api): Builder = apply { apis.add(api) }
        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder = apply { this.callbacks.add(callbacks) }
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder = apply { failedListeners.add(listener) }

        fun build(): GoogleApiClient {
            require(apis.isNotEmpty()) { "must call addApi() to add at least one API" }
            return GoogleApiClient(context, ArrayList(apis), ArrayList(callbacks), ArrayList(failedListeners))
        }
    }
}
