/*
 * Pairs a device ID with an integer external power range value.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class ExternalVoltageRange(
    var DeviceID: Int,
    var external_power_range: Int
)
