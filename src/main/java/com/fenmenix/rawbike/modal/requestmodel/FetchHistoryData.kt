/*
 * Holds a device ID with FROM and TO bounds kept as strings.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class FetchHistoryData(
    var DeviceID: Int,
    var FROM: String,
    var TO: String
)
