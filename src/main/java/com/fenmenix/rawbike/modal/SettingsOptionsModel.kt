/*
 * Immutable pair of an Int image value and option text.
 */
package com.fenmenix.rawbike.modal

data class SettingsOptionsModel(
    val image: Int,
    val optionString: String
)
