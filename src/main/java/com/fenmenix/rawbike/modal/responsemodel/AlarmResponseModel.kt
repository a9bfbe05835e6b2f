/*
 * Holds one event's id, type, date, time, position, device ids and name; Serializable since every
 * field type is.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable
import java.util.ArrayList

data class AlarmResponseModel(
    var eventid: Int,
    var eventtype: String,
    var date: String,
    var time: String,
    var latitude: Double,
    var longitude: Double,
    var deviceid: ArrayList<Int>,
    var devicename: String,
    var isSelected: Boolean
): Serializable
