/*
 * Shows the terms screen and reports the user's choice to the activity that started it. Accept,
 * Decline or the close icon sets isAccept and then goes through onBackPressed, which returns
 * RESULT_OK with the choice in the boolean extra "status".
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.fenmenix.rawbike.R

import kotlinx.android.synthetic.main.activity_terms_ncondition.*

class TermsNconditionActivity : BaseActivity(), View.OnClickListener {

    // This stays false unless Accept is tapped, so the system back button also reports a decline.
    var isAccept = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_ncondition)
        setClick()
    }

    fun setClick() {

        mTvToolTitle.text = getString(R.string.terms_of_usee)
        mImgClose.visibility = View.GONE
        mTvDecline.setOnClickListener(this)
        mTvAccept.setOnClickListener(this)
        mImgClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.mTvDecline -> {
                isAccept = false
                onBackPressed()
            }
            R.id.mTvAccept -> {
                isAccept = true
                onBackPressed()
            }
            R.id.mImgClose -> {
                isAccept = false
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {

        val intent = Intent()
        intent.putExtra("status", isAccept)
        // The result code is RESULT_OK for every choice, so callers must read the status extra.
        setResult(RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }
}
