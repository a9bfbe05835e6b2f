/*
 * Single callback with no arguments, declared by onConfrimOKClick's implementers.
 */
package com.fenmenix.rawbike.view.dialogs

interface OnConfirmClick {
    fun onConfrimOKClick()
}
