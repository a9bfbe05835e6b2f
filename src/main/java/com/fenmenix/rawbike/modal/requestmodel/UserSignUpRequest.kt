/*
 * Bundles email, password, name and an ArrayList of IMEI strings, all reassignable.
 */
package com.fenmenix.rawbike.modal.requestmodel

import java.util.ArrayList

data class UserSignUpRequest(
    var Email: String,
    var Password: String,
    var Name: String,
    var IMEI: ArrayList<String>
)
