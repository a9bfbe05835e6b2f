/*
 * Groups a geofence's name, description, type and radius with its device IDs and untyped
 * coordinates.
 */
package com.fenmenix.rawbike.modal.requestmodel

import java.util.ArrayList

data class GeofenceRequestModel(
    var Name: String,
    var Description: String,
    var Type: String,
    var Radius:Int,
    var Devices: ArrayList<Int>,
    var Coordinate: ArrayList<Any>)
