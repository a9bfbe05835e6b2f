/*
 * Pairs an integer color value with its name in one mutable record.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class IconsColorDataRequest(
    var color:Int,
    var colorName:String
)
