/*
 * Data holder with three strings: a date, a size and a link.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class ReceiptDialogList(var date: String, var size: String, var link: String)
