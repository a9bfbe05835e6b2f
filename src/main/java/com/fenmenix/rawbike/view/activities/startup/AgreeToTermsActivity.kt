/*
 * Asks the user to accept the terms before creating an account and reports that choice back to the
 * screen that started it. Tapping the check icon toggles a local flag, and checking it also opens
 * TermsNconditionActivity, whose "status" result then sets or clears the same flag. The
 * create-account button finishes with "terms" true only while the flag is set and otherwise shows
 * an error dialog. Going back finishes with "terms" false.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.utils.AppConstant
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog

import kotlinx.android.synthetic.main.activity_agree_to_terms.*

class AgreeToTermsActivity : BaseActivity(), View.OnClickListener {
    // Mirrors the check icon's state and is the only thing the create-account button looks at.
    private var isCheck = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_agree_to_terms)
        onsetClick()
    }

    fun onsetClick() {
        mTvToolTitle.text = ""
        mImgCheck.setOnClickListener(this)
        mBtnCreateAccount.setOnClickListener(this)
        mImgClose?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mImgClose -> {
                onBackPressed()
            }
            R.id.mImgCheck -> {
                if (isCheck) {
                    isCheck = false
                    mImgCheck.setImageResource(R.drawable.ic_svg_uncheck_blue)
                } else {
                    isCheck = true
                    mImgCheck.setImageResource(R.drawable.svg_circle_white)
                    // The white circle drawable is tinted with the primary colour to show the
                    // checked state.
                    mImgCheck.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )
                    // The icon is marked checked at once, but the terms screen's result can still
                    // clear it again in onActivityResult.
                    startActivityForResult(
                        Intent(
                            this,
                            TermsNconditionActivity::class.java
                        ), AppConstant.IS_AGREE_TERMS_REQUEST
                    )
                }
            }
            R.id.mBtnCreateAccount -> {
                if (isCheck) {
                    // A "terms" value of true tells the caller the user accepted.
                    var intent = Intent()
                    intent.putExtra("terms", true)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    ErrorMessageDialog.showDialog(
                        this@AgreeToTermsActivity,
                        getString(R.string.home_startup_agreetotermsactivity_pleaseagreetoterms)
                    )
                }
            }
        }
    }

    // Callers tell acceptance from refusal by the "terms" extra, since both exits set RESULT_OK.
    // The result is set before super finishes the screen, which is when it is handed back.
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("terms", false)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // With no result data, for example when the terms screen closes without setting one, the
        // check state stays as it was.
        if (requestCode == AppConstant.IS_AGREE_TERMS_REQUEST && data != null) {
            // A missing "status" extra counts as declined and unchecks the icon.
            if (data.getBooleanExtra("status", false)) {
                isCheck = true
                mImgCheck.setImageResource(R.drawable.svg_circle_white)
                mImgCheck.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                isCheck = false
                mImgCheck.setImageResource(R.drawable.ic_svg_uncheck_blue)
            }

        }
    }
}
