/*
 * Declares one callback, getTextOnDone, with no arguments and no result.
 */
package com.fenmenix.rawbike.view.adapter

interface onTextInput {
    fun getTextOnDone()
}
