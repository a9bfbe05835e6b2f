/*
 * Sends a password-reset request for the entered email and reports the outcome in dialogs. A
 * "call_from" extra equal to "from_update" shows the close button and blanks the login and sign-up
 * link texts, and on success it also clears all stored preferences. The send button checks that
 * the email is not blank, then shows a progress dialog and calls
 * LoginSignUpWebServices.forgotPassword with responseCallback. Every callback branch hides that
 * dialog. Errors are lowercased and passed through LocaliseStrings before being shown. The login
 * and sign-up links open their screens and finish this one.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.UserForgotPassword
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ForgotPassDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_forgot_password)
        getBundleData()
        setClick()

    }

    fun getBundleData() {
        if (intent!!.extras!!.containsKey("call_from")) {
            // Any other "call_from" value keeps the default layout with the close button left as
            // the layout defines it.
            if (intent!!.extras!!.get("call_from")!! == "from_update") {
                mImgClose.visibility = View.VISIBLE
                mTvDonAccount.text = ""
                mTvAlready.text = ""
            }
        }
    }

    fun setClick() {
        mTvAlready.setOnClickListener(this)
        mTvDonAccount.setOnClickListener(this)
        mBtnSend.setOnClickListener(this)
        mImgClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mBtnSend -> {
                if (validateFields())
                    forgotPassword()

            }
            R.id.mTvAlready -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            R.id.mTvDonAccount -> {
                // Finishing here means Back from the next screen does not return to this one.
                startActivity(Intent(this, SignUpActivityNew::class.java))
                finish()
            }
            R.id.mImgClose -> {
                finish()
            }
        }
    }

    fun validateFields(): Boolean {
        val email = mEdtEmail!!.text.toString()
        // A whitespace-only entry counts as empty, matching the trim applied when the request is
        // built.
        if (email.trim().isEmpty()) {
            HideKeyboard()
            ErrorMessageDialog.showDialog(this@ForgotPasswordActivity, getString(R.string.please_enter_email))
            return false
        } else {
            return true
        }
    }

    private fun forgotPassword() {
        /**
         * show loader
         */
        ProgressDialog.showDialog(this@ForgotPasswordActivity)
        // The trimmed email is sent, so leading or trailing spaces typed by the user never reach
        // the request.
        val forgotPasswordRequest = UserForgotPassword(mEdtEmail.text.toString().trim())
        LoginSignUpWebServices.forgotPassword(
            this@ForgotPasswordActivity,
            forgotPasswordRequest,
            responseCallback
        )
    }

    /**
     * On response get success or failure
     */
    val responseCallback = object : ResponseCallback {
        // Runs only after forgotPassword, so the progress dialog shown there is always up when
        // this hides it.
        override fun onSuccess(response: Any) {
            /**
             * hide loader
             */
            ProgressDialog.hideDialog()
            if(intent!!.extras!!.containsKey("call_from"))
            {
                if(intent!!.extras!!.get("call_from")!! == "from_update") {
                    // Removes every stored preference, not only login data, including the day-mode
                    // flag and saved device language read by BaseActivity.
                    SharedPrefs.clear()
                }
            }

            ForgotPassDialog.showDialog(this@ForgotPasswordActivity)

        }

        // A failure only hides the loader; the user gets no message in this case.
        override fun onFailure(throwable: Throwable) {
            /**
             * hide loader
             */
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            /**
             * hide loader
             */
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(
                this@ForgotPasswordActivity,
                LocaliseStrings(this@ForgotPasswordActivity, error.toLowerCase())
            )

        }
    }
}
