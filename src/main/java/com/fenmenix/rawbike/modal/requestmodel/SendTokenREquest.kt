/*
 * Wraps a single token string, held in the FCMToken property.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class SendTokenREquest(
    var FCMToken:String
)
