/*
 * Holds an untyped list named Notifications, so element types go unchecked at compile time.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class NotificationRequestModel(
    val Notifications: ArrayList<Any>
)
