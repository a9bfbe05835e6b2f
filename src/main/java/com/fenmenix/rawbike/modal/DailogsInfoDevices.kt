/*
 * Holds a title and sub-text pair; both strings can be reassigned.
 */
package com.fenmenix.rawbike.modal

data class DailogsInfoDevices(
    var title: String,
    var subText: String
)
