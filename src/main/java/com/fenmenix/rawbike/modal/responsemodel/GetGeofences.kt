/*
 * Geofence record where radius and points are kept as strings, and deviceId holds a mutable list
 * of integers.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

data class GetGeofences (
    var id :  Int,
    var name :  String,
    var description :  String,
    var type :  String,
    var radius : String,
    var points : String,
    var deviceId :  ArrayList<Int>) : Serializable
