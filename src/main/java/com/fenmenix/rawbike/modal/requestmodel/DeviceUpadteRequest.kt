/*
 * Holds a device ID plus a new name and integer speed limit.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class DeviceUpadteRequest(
    var DeviceID: Int,
    var newName: String,
    var newDeviceSpeedLimit: Int
)
