/*
 * Holds an AccessToken string and a message; neither may be null.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class UserResponseModel(
    var AccessToken: String,
    var message: String

)
