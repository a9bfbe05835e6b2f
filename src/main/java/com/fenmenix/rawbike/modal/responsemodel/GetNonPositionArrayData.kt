/*
 * Holds one record of fifteen mutable properties, with value equality, copy and Java serialization
 * derived from all of them.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

/**
 * Fields typed Any? need casts before use, while neverconnect, typed Any, rejects null.
 */
data class GetNonPositionArrayData(
    var id: Int,
    var name: String,
    var uniqueid: String,
    var description: String,
    var attributes: String,
    var category: String,
    var lastupdate: String,
    var model: Any?,
    var currentpowersavingmode: Any?,
    var status: String,
    var speedLimit: Int,
    var battery: String,
    var ignition: Any?,
    var charge: Any?,
    var neverconnect: Any
) : Serializable
