// Stand-in for Google Maps' CameraUpdate: a change of camera position made by CameraUpdateFactory
// and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(private val change: (CameraPosition) -> CameraPosition) {
    /** The camera after this update, with the zoom kept in the range the map supports. */
    fun applyTo(camera: CameraPosition): CameraPosition {
        val next = change(camera)
        return next.copy(zoom = next.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
