/*
 * Pairs a device name with an IMEI typed Any, accepting any object.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class AddNewDeviceRequest(
    var DeviceName: String,
    var DeviceIMEI: Any
)
