/*
 * Mutable data holder pairing a receipt's year, type and link with a selection flag.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class ReceiptData(
    var year: String,
    var type: String,
    var receiptlink: String,
    var isSelected: Boolean
)
