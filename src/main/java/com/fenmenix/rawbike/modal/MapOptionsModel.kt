/*
 * Only isSwitchChecked can change; image, text and switchImage are fixed.
 */
package com.fenmenix.rawbike.modal

data class MapOptionsModel(
    val image: Int,
    val optionString: String,
    val switchImage: Int,
    var isSwitchChecked: Boolean
)
