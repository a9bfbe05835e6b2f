/*
 * Carries alarm filter criteria: type names, a From–To range as strings, and numeric device ids.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.util.ArrayList

data class FilterAlarmRequestModel(
    var Types:ArrayList<String>,
    var From: String,
    var To: String,
    var Devices:ArrayList<Int>)
