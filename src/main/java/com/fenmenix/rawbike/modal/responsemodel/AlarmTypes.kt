/*
 * Pairs a type label with a request parameter and a mutable selection flag.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class AlarmTypes(
    var type: String,
    var isSelected: Boolean,
    var requestParam: String
)
