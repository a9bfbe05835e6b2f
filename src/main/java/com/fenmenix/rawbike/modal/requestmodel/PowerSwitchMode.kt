/*
 * Pairs a list of device IDs with one shared mode string.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class PowerSwitchMode(
    var DeviceID:ArrayList<Int>,
    var Mode:String
)
