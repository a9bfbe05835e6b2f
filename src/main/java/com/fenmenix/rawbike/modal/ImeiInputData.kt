/*
 * Wraps a single input string, which may be null.
 */
package com.fenmenix.rawbike.modal

data class ImeiInputData(
    var inputText: String?
)
