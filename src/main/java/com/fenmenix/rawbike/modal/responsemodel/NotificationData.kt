/*
 * Pairs a notification type string with an Int value named activate.
 */
package com.fenmenix.rawbike.modal.responsemodel

class NotificationData  (var type: String, var activate : Int)
