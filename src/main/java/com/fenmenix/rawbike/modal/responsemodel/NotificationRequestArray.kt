/*
 * Wraps a mutable list of NotificationData entries in one object.
 */
package com.fenmenix.rawbike.modal.responsemodel

class NotificationRequestArray (var data : ArrayList<NotificationData>){
}
