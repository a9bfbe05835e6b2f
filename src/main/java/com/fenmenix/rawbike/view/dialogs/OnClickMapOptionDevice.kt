/*
 * Callback taking an item position, a type string and a boolean flag.
 */
package com.fenmenix.rawbike.view.dialogs

interface OnClickMapOptionDevice {
    fun onClickItems(pos: Int, type: String, isStatus: Boolean)
}
