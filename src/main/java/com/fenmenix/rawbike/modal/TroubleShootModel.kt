/*
 * Immutable pair of an Int image value and item text.
 */
package com.fenmenix.rawbike.modal

data class TroubleShootModel(
    val img: Int, val itemText: String
)
