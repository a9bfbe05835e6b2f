/*
 * Wraps a single non-null Name string in a mutable data class.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class UpdateName(
    var Name: String
)
