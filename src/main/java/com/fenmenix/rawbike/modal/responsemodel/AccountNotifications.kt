/*
 * Wraps a single event type string in a mutable data class.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class AccountNotifications(
    var eventtype: String
)
