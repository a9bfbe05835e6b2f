/*
 * Holds a mutable type string, a fixed count and a mutable subtype.
 */
package com.fenmenix.rawbike.modal

data class MapTypeModal(
    var type: String,
    val typeCount: Int,
    var subtype: Int
)
