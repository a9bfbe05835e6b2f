/*
 * Wraps a single languages string in a mutable data class.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class SendLanuage(
   var Languages:String
)
