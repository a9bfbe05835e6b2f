/*
 * Holds one device record as a mutable data class, with identity, coordinates and speed,
 * power-saving and battery state, and payment fields. The properties are only stored, since no
 * code here reads or changes them, and because the class implements java.io.Serializable, Java
 * object serialization can write the whole record.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

/**
 * All 24 properties are constructor parameters, so the generated equals, hashCode and copy cover
 * every field. The String? fields and the Any? fields may hold null, but neverconnect is a
 * non-null Any.
 */
data class ExtendDeviceData(var id: Int,
                            var name: String,
                            var uniqueid: String,
                            var description: String,
                            var attributes: String,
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
                            var battery: String,
                            var ignition: Any?,
                            var charge: Any?,
                            var neverconnect: Any,
                            var paymentmethod: String,
                            var validdate: String,
                            var externalpowerpercent: Any?,
                            var externalpowervolt: Any?): Serializable
