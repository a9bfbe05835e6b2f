/*
 * Pairs an error code string with a message; both are mutable.
 */
package com.fenmenix.rawbike.modal

data class ErrorResponseModel(
    var errorCode: String,
    var message: String
)
