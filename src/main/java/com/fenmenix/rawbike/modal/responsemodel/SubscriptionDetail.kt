/*
 * Holds one device's subscription record in mutable, non-null fields, with data-class equality and
 * java.io.Serializable support.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.io.Serializable

data class SubscriptionDetail(
    var deviceid: Int,
    var imei: String,
    var devicename: String,
    var renewal_expiry_date: String,
    var paymentmethod: String,
    var simstatus: Int
):Serializable
