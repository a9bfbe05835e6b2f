/*
 * Holds a message string and a Successful flag; both must be supplied.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class UserSignUpModel(
    var message: String,
    var Successful: Boolean
)
