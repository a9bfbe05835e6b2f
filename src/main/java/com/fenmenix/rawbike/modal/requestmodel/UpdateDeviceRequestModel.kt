/*
 * Groups a device ID with its new name, description and marker, plus a speed limit held as text.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class UpdateDeviceRequestModel(
    var DeviceID:Int,
    var newName:String,
    var newDescription:String,
    var newDeviceSpeedLimit:String,
    var newDeviceMarker:String

)
