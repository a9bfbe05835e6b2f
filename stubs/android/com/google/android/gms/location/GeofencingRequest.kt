// Stand-in for Play services' GeofencingRequest: the geofences to add and which transition to
// report at once when the device already is inside (or outside) one.
package com.google.android.gms.location

class GeofencingRequest private constructor(val geofences: List<Geofence>, val initialTrigger: Int) {
    class Builder {
        private val geofences = ArrayList<Geofence>()
        private var initialTrigger = INITIAL_TRIGGER_ENTER or INITIAL_TRIGGER_EXIT

        fun addGeofence(geofence: Geofence): Builder = apply { geofences.add(geofence) }
        fun setInitialTrigger(initialTrigger: Int): Builder = apply { this.initialTrigger = initialTrigger }

        fun build(): GeofencingRequest {
            require(geofences.isNotEmpty()) { "No geofence has been added to this request." }
            return GeofencingRequest(ArrayList(geofences), initialTrigger)
        }
    }

    companion object {
        const val INITIAL_TRIGGER_ENTER = 1
        const val INITIAL_TRIGGER_EXIT = 2
    }
}
