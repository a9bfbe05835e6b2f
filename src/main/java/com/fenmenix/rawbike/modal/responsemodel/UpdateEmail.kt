/*
 * Wraps a single non-null Email string in a mutable data class.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class UpdateEmail(
    var Email: String
)
