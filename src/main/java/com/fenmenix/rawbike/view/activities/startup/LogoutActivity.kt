/*
 * Ends the session on entry according to the "logout_type" extra, then waits for the user to go to
 * login or sign-up. getIntentData picks one of three server calls. Each call shows a progress
 * dialog and reports to logoutCallback, which only hides the dialog. Device rows and shared
 * preferences are wiped right after each call starts, so each call must read its tokens from
 * SharedPrefs before that wipe.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.database.AppDatabase
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

class LogoutActivity : BaseActivity(), View.OnClickListener {
    private var db: AppDatabase? = null
    private var rotation: Animation? = null
    private var width = 0
    private var height = 0
    private var logoutType: String? = null
    private var firebaseToken: String? = null
    /**
     * Shared by all three server calls; success, failure and error are handled alike, so the
     * screen's text and buttons never depend on the server's answer.
     */
    val logoutCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_logout)
        // Set before getIntentData, which dereferences db with !! in every branch.
        db = AppDatabase.getInstance(this)
        getIntentData()
        setClick()
    }

    fun getIntentData() {
        val bundle = intent.extras
        // With no extras, or no "logout_type" string, nothing is cleared and no call is made; only
        // the two buttons work.
        if (bundle != null) {
            if (bundle.getString("logout_type") != null) {
                logoutType = bundle.getString("logout_type")
                if (logoutType.equals("logout_all")) {
                    findViewById<TextView>(R.id.mTvTitle).text =
                        getString(R.string.you_have_been_logged_out)
                    db!!.deviceDao().deleteAll()
                    // removeAllDevices reads ACCESS_TOKEN while building the request, so it must
                    // run before SharedPrefs.clear below; the !! there throws if the token is
                    // absent.
                    removeAllDevices()
                    SharedPrefs.clear()
                } else if (logoutType.equals("logout_this")) {
                    db!!.deviceDao().deleteAll()
                    removeTHisDevices()
                    SharedPrefs.clear()
                } else if (logoutType.equals("account_delete")) {
                    removeAccount()
                    db!!.deviceDao().deleteAll()
                    SharedPrefs.clear()
                    findViewById<TextView>(R.id.mTvTitle).text =
                        getString(R.string.your_account_deleted)
                    findViewById<TextView>(R.id.mTvSubTitle).text = getString(R.string.please_log_in_again)
                    // Only this branch makes the sign-up button visible; the other branches leave
                    // it as the layout defines it.
                    findViewById<Button>(R.id.mBtnSignUp).visibility = View.VISIBLE
                } else {
                    // Any other value, for example "logout_xyz", is handled the same as
                    // "logout_this".
                    db!!.deviceDao().deleteAll()
                    removeTHisDevices()
                    SharedPrefs.clear()
                }
            }
        }


    }

    fun setClick() {
        findViewById<Button>(R.id.mBtnLogin).setOnClickListener(this)
        findViewById<Button>(R.id.mBtnSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The branch values are the ids of the found views, compared at run time with the
            // clicked view's id.
            findViewById<Button>(R.id.mBtnLogin).id -> {
                startActivity(
                    Intent(
                        this,
                        LoginActivity::class.java
                    )
                )
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return to the logged-out message.
                finish()
            }
            findViewById<Button>(R.id.mBtnSignUp).id -> {
                startActivity(
                    Intent(
                        this, SignUpActivityNew::class.java
                    )
                )
                finish()
            }
        }
    }

    fun setAnimationToMarker() {
    }

    /***
     * Logs out from this device only
     */
    private fun removeTHisDevices() {
        ProgressDialog.showDialog(this)
        // FIREBASE_TOKEN must be stored, because the !! on the next line throws on null before any
        // request is sent.
        val firebaseToken = SharedPrefs.getString("FIREBASE_TOKEN")
        val sendFirebaseToken = SendTokenREquest(firebaseToken!!)
        LoginSignUpWebServices.logoutFromThisDevice(
            this, SharedPrefs.getString(
                "ACCESS_TOKEN"
            )!!, sendFirebaseToken, logoutCallback
        )
    }

    /**
     * Logs out from all devices
     */
    private fun removeAllDevices() {
        ProgressDialog.showDialog(this)
        LoginSignUpWebServices.logoutFromAllDevices(
            this, SharedPrefs.getString(
                "ACCESS_TOKEN"
            )!!, logoutCallback
        )
    }

    /**
     * Deletes the user's account*/
    private fun removeAccount() {
        ProgressDialog.showDialog(this)
        LoginSignUpWebServices.removeAccount(
            this, SharedPrefs.getString(
                "ACCESS_TOKEN"
            )!!, logoutCallback
        )
    }
}
