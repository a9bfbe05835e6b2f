/*
 * Device record holding identity, position, status and speed limit; it implements
 * java.io.Serializable so it can be serialized whole.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

/**
 * Only model may be null; every other property is required.
 */
data class GetDevicesData    (
    var id:Int,
    var name:String,
    var lastupdate:String,
    var uniqueid:String,
    var speedLimit:Int,
    var isPostioned:Boolean,
    var status:String,
    var latitude:Double,
    var longitude:Double,
    var category:String,
    var model:String?,
    var isSelected:Boolean
)  : Serializable
