/*
 * Data holder for one receipt entry: link, date, type, month name and year.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class ReceiptListResponse(
    var receiptlink: String,
    var date: String,
    var type: String,
    var monthName: String,
    var year: String
)
