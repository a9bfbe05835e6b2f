/*
 * Callback with one method that receives a type string for a delete click.
 */
package com.fenmenix.rawbike.view.dialogs

interface onDeleteDevice {
    fun onDeletDEviceClick(type : String)
}
