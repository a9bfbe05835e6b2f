/*
 * Pairs an Int name with a selection flag; equality compares both fields.
 */
package com.fenmenix.rawbike.modal

data class ExternalVoltageList(
    var name: Int,
    var isSelected: Boolean
)
