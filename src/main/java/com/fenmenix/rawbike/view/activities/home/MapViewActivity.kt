/*
 * Shows a screen with a bottom sheet of vehicles whose close icon and divider line hide while the
 * sheet is fully expanded and reappear when it collapses. onCreate loads the layout, configures
 * the sheet and registers a callback that forwards those two states to manageViewVisibility.
 * Tapping the choose text only shows a short toast.
 */
package com.fenmenix.rawbike.view.activities.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenmenix.rawbike.R

class MapViewActivity : AppCompatActivity() {

    /**
     * Null until onCreate looks it up from the bottom_sheet_vehicles view, hence the safe calls
     * below.
     */
    var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)

        // The sheet's behavior is the one its layout gives it.
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_vehicles))
        // With fit-to-contents the expanded height is the content height, so there is no
        // half-expanded stop between collapsed and expanded.
        sheetBehavior?.isFitToContents = true
        sheetBehavior?.isDraggable = true

        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging, settling and any other intermediate state leave the two views as they
                // are.
                when (newState) {

                    BottomSheetBehavior.STATE_COLLAPSED -> { manageViewVisibility(false) }

                    BottomSheetBehavior.STATE_EXPANDED -> { manageViewVisibility(true) }

                    else -> {}
                }
            }


            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        })


        findViewById<TextView>(R.id.mTvChoose).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                Toast.makeText(this@MapViewActivity,getString(R.string.home_mapViewActivity_choosevehicle),Toast.LENGTH_SHORT).show()
            }

        })







    }

    /**
     * Looks both views up by id on each call; GONE removes them from the layout so they take no
     * space, and VISIBLE restores them.
     */
    private fun manageViewVisibility(isExpand: Boolean) {
        if (isExpand) {
            findViewById<ImageView>(R.id.mImgClose).visibility =View.GONE
            findViewById<View>(R.id.mViewLine).visibility = View.GONE

        } else {
            findViewById<ImageView>(R.id.mImgClose).visibility =View.VISIBLE
            findViewById<View>(R.id.mViewLine).visibility = View.VISIBLE

        }
    }
}
