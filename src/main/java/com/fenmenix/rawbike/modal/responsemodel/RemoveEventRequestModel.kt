/*
 * Carries a mutable list of integer IDs in the single AlarmID property.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.util.ArrayList

data class RemoveEventRequestModel(var AlarmID: ArrayList<Int>)
