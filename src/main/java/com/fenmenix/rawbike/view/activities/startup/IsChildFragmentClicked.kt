/*
 * Lets a child fragment report a click with a boolean value.
 */
package com.fenmenix.rawbike.view.activities.startup

interface IsChildFragmentClicked {
    fun onClickChildFragment(value: Boolean)
}
