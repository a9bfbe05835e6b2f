/*
 * Holds one recorded position of a tracked item: its coordinates, altitude, course, speed, address
 * text and fix time, with the time kept as a string.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

/**
 * Implements Serializable, so Java object serialization can write it, since every property is a
 * String, Int or Double.
 */
data class FetchHistoryResponseModel(var id:Int,
                                     var name:String,
                                     var address:String,
                                     var altitude:Int,
                                     var course:Int,
                                     var latitude:Double,
                                     var longitude:Double,
                                     var speed: Int,
                                     var fixtime:String): Serializable {
}
