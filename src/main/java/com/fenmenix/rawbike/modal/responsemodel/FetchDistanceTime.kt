/*
 * Pairs a total distance with a total time, both kept as strings.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class FetchDistanceTime (var  TotalDistance:String,var  TotalTime:String)
