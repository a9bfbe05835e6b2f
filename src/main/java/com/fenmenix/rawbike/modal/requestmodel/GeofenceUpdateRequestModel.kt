/*
 * Groups a geofence ID with its new name, description, type, device IDs, coordinates and radius.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class GeofenceUpdateRequestModel(
    var GeofenceID:Int,
    var newName:String,
    var newDescription:String,
    var newType:String,
    var newDevices:ArrayList<Int>,
    var newCoordinate:ArrayList<Any>,
    var newRadius:Int
)
