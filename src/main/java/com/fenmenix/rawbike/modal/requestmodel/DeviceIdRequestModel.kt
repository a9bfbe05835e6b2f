/*
 * Wraps a single integer device ID in a mutable data class.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class DeviceIdRequestModel(
    var DeviceID: Int
)
