/*
 * Shows the first troubleshooting guide screen with a back arrow and an open link, and one click
 * listener handles both. Back pops the activity's back stack. Open adds TroubleshootItemsFragment
 * into the container and records that transaction on the back stack, so pressing back returns to
 * this screen.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenmenix.rawbike.R

class TroubleshootGuide1Fragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_troubleshoot_guide1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_ts).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_open).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Finds which view was clicked by comparing it with the views looked up by id. A click
        // from any other view does nothing.
        if (v == requireView().findViewById<ImageView>(R.id.iv_back_ts)) {
            requireActivity().supportFragmentManager.popBackStack()
        } else if (v == requireView().findViewById<TextView>(R.id.tv_open)) {
            // add rather than replace leaves this fragment in the container under the items list.
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, TroubleshootItemsFragment())
                .addToBackStack(null)
                .commit()
        }
    }

}
