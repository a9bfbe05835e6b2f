/*
 * Pairs one device ID with a mode string, where PowerSwitchMode takes a list of IDs.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class UpdatePowerSaveMode(
    var DeviceID:Int,
    var Mode:String
)
