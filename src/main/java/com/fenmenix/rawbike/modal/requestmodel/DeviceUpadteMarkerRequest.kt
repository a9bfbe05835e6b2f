/*
 * Pairs an integer device ID with a new marker string value.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class DeviceUpadteMarkerRequest(
    var DeviceID: Int,
    var newDeviceMarker: String
)
