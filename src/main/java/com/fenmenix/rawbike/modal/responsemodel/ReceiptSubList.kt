/*
 * Groups ReceiptData items under a title, with a separate selection flag for that title.
 */
package com.fenmenix.rawbike.modal.responsemodel

import java.util.ArrayList

data class ReceiptSubList(var title: String, var list: ArrayList<ReceiptData>, var isSelectedTitle: Boolean)
