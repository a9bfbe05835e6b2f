/*
 * Holds one device's position record as a mutable data class, combining identity, location, speed,
 * power and status fields with the isPostioned, isSelected and isSwipe flags.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

/**
 * Serializable makes instances writable by Java serialization, but every field's runtime value
 * must be serializable too, so anything stored in ignition, charge or neverconnect that is not
 * serializable makes writing fail.
 */
data class GetPositionArrayData(

    var id: Int,
    var name: String,
    var uniqueid: String,
    var description: String,
    var attributes: String,
    var positiontime: String,
    var category: String,
    var lastupdate: String?,
    var latitude: Double,
    var longitude: Double,
    var speed: Int,
    var positionsattributes: String,
    var model: String?,
    var currentpowersavingmode: String?,
    var newpowersavingmode: String,
    var status: String,
    var speedLimit: Int,
    var battery: Boolean,
    var ignition: Any?,
    var charge: Any?,
    var neverconnect: Any,
    var isPostioned: Boolean,
    var isSelected: Boolean,
    var isSwipe: Boolean?,
    var currentpowerswich: String

): Serializable
