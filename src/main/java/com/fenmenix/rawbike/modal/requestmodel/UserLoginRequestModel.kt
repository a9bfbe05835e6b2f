/*
 * Pairs a mutable email and password string, compared by value as a data class.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class UserLoginRequestModel(
    var Email: String,
    var Password: String
)
