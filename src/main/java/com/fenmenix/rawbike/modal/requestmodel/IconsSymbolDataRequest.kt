/*
 * Pairs an integer symbol value with its name in one mutable record.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class IconsSymbolDataRequest(
    var symbol:Int,
    var symbolName:String
)
