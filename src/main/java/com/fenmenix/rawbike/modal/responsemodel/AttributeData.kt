/*
 * Holds a speed limit as a string rather than a number.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class AttributeData(
    var speedLimit: String
)
