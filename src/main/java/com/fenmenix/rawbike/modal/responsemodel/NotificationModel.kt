/*
 * Data class with generated equality and copying over name, selection flag and type.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class NotificationModel(var name :String, var isSelected : Boolean,var type : String) {
}
