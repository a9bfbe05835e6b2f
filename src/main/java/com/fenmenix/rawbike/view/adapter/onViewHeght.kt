/*
 * Declares one callback that receives an integer height from its caller.
 */
package com.fenmenix.rawbike.view.adapter

interface onViewHeght {
    fun onViewHeight(height:Int)
}
