/*
 * Callback with one method that receives the position of a tapped item.
 */
package com.fenmenix.rawbike.view.dialogs

interface onClickDialogItem {
    fun onClickItem(pos : Int)
}
