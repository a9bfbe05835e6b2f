/*
 * Callback for a symbol icon tap by position, and a reported view width.
 */
package com.fenmenix.rawbike.view.adapter

interface onClickSymbol {
    fun onClickSymBolIcon(pos: Int)
    fun onViewWidthSymbol(width:Int)
}
