/*
 * Wraps one integer geofence ID in a mutable data class.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class GeofenceRemoveRequestModel(
    var GeofenceID: Int
)
