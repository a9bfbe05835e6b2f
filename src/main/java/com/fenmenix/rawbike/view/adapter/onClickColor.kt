/*
 * Callback for a colour icon tap by position, and a reported view width.
 */
package com.fenmenix.rawbike.view.adapter

interface onClickColor {
    fun onClcikColorIcon(pos: Int)
    fun onViewWidthColor(width: Int)
}
