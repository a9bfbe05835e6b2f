/*
 * Data holder with five strings: client model, operating system, date, time and country/city.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class SecurityResponseModel(
    var client_model: String,
    var operating_system: String,
    var date: String,
    var time: String,
    var country_city: String
)
