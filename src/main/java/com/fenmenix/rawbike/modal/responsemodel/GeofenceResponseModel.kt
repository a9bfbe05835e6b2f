/*
 * Pairs a total distance with a total time, both kept as unparsed strings.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class GeofenceResponseModel(var TotalDistance: String, var TotalTime: String) {
}
