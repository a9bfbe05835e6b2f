/*
 * Bottom-sheet callback whose slide and state-change handlers are both empty, so attaching it
 * changes nothing.
 */
package com.fenmenix.rawbike.view.activities.geofence

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ManageSheetBehaivourCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {

    }
}
