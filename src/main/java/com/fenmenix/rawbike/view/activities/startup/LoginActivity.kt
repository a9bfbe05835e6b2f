/*
 * Signs a user in by email and password, then registers the device's push token and language with
 * the server before opening MainActivity2. onCreate starts an asynchronous fetch of the Firebase
 * instance token into firebaseToken, and the login button runs validateFields and then loginApi.
 * The server calls are chained through callbacks: responseCallback saves the access token and
 * calls fcmPushTokenApi, which leads through fcmCallback or directly to setUserLanguage, whose
 * callback marks the user logged in. Each onFailure only hides the progress dialog, so the user
 * stays on this screen.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.modal.requestmodel.UserLoginRequestModel
import com.fenmenix.rawbike.modal.responsemodel.UserResponseModel
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Filled in by the token fetch started in onCreate. It stays null until that fetch succeeds,
    // which may be after login has already finished.
    private var firebaseToken: String? = null
    var keyExtra: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature has to be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_login)
        // This runs after setContentView because the synthetic view references only resolve once
        // the layout is inflated.
        checkSavedInstance(savedInstanceState)
        FirebaseApp.initializeApp(this)
        val firebaseInstanceId = FirebaseInstanceId.getInstance()

        firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return
                }

                // This only stores the token. Whether it is ever sent depends on it being set by
                // the time fcmPushTokenApi runs.
                firebaseToken = task.result!!.token
            }

        })
        setClick()
        keyExtra = intent.getStringExtra("key")
        // The "key" extra lets the activity that opens this screen have a success dialog shown on
        // arrival.
        if (keyExtra == "success"){
            ErrorMessageDialog.showDialog(this, getString(R.string.success))
        }else if (keyExtra == "lol"){
        }


    }

    fun setClick() {
        mTvForgotPassword.setOnClickListener(this)
        mTvDonAccount.setOnClickListener(this)
        mBtnLogin.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both fields are saved as typed, untrimmed, and checkSavedInstance puts them back after
        // the activity is recreated.
        outState.putString("USER_EMAIL", mEdtEmail.text.toString())
        outState.putString("USER_PASSWORD", mEdtPassword.text.toString())
        super.onSaveInstanceState(outState)
    }

    fun checkSavedInstance(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mEdtEmail.setText(savedInstanceState.getString("USER_EMAIL"))
            mEdtPassword.setText(savedInstanceState.getString("USER_PASSWORD"))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mBtnLogin -> {
                if (validateFields()) {
                    loginApi()
                }
            }

            R.id.mTvDonAccount -> {
                // Sign-up finishes this screen, while forgot-password below does not, so Back from
                // that screen returns here.
                startActivity(Intent(this@LoginActivity, SignUpActivityNew::class.java))
                finish()
            }
            R.id.mTvForgotPassword -> {
                var intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
                intent.putExtra("call_from", "from_login")
                startActivity(intent)
            }
        }
    }

    // The checks run in order and stop at the first failure, so only one dialog ever shows. For
    // example, "   " fails the empty check before the email format check is reached. The password
    // is only checked for being non-blank.
    fun validateFields(): Boolean {
        val user_email = mEdtEmail.text.toString()
        if (user_email.trim().length == 0) {
            HideKeyboard(this@LoginActivity)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_email))
            return false
        } else if (!CommonMethods().isValidEmail(mEdtEmail.text.toString().trim())) {
            HideKeyboard(this@LoginActivity)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_valid_email))
            return false
        }
        val user_pass = mEdtPassword.text.toString()
        if (user_pass.trim().length == 0) {
            HideKeyboard(this@LoginActivity)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_password))
            return false
        }
        return true
    }

    /**
     * call Login api
     */
    private fun loginApi() {
        ProgressDialog.showDialog(this@LoginActivity)
        val email = mEdtEmail.text.toString().trim()
        // The password is trimmed here, so " abc " is sent as "abc".
        val password = mEdtPassword.text.toString().trim()
        val loginRequest = UserLoginRequestModel(email, password)
        // The progress dialog opened above stays up through the whole callback chain until a
        // callback hides it.
        LoginSignUpWebServices.userlogin(this@LoginActivity, loginRequest, responseCallback)
    }

    /**
     * Login response callback
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // The server's error text is lowercased and given to LocaliseStrings, and the dialog
            // shows whatever that gives back.
            ErrorMessageDialog.showDialog(this@LoginActivity, LocaliseStrings(this@LoginActivity, error.toLowerCase()))
        }

        override fun onSuccess(response: Any) {
            // This expects userlogin to deliver a UserResponseModel on success; any other type
            // would throw ClassCastException.
            val userResponse = response as UserResponseModel
            // Both map settings are reset to 1 on every successful login.
            SharedPrefs.save("MAP_TYPE", 1)
            SharedPrefs.save("MAP_TYPE_REGULAR",1)
            // This must be saved before the next calls, because fcmPushTokenApi and
            // setUserLanguage read ACCESS_TOKEN back with !!.
            SharedPrefs.save("ACCESS_TOKEN", userResponse.AccessToken)
            fcmPushTokenApi()
        }

        override fun onFailure(throwable: Throwable) {
            // No message is shown here, unlike onError, so the user is left on the form.
            ProgressDialog.hideDialog()
        }
    }


    /**
     * fcm push token
     */
    private fun fcmPushTokenApi() {
        // If the token has not arrived yet or could not be fetched, login goes straight on to the
        // language call; MainActivity2 sends the token once it has one.
        if (firebaseToken != null) {
            val pushTokenRequest = SendTokenREquest(FCMToken = firebaseToken!!)

            // The access token comes from SharedPrefs rather than the response object, and it
            // relies on the save in responseCallback.onSuccess.
            LoginSignUpWebServices.setFcmToken(this@LoginActivity,SharedPrefs.getString("ACCESS_TOKEN")!!, pushTokenRequest, fcmCallback)
        } else {
            setUserLanguage()
        }
    }

    /**
     * Gives the token known so far, or null until a fetch has delivered one; this call's own
     * fetch arrives later, on the main thread.
     */
    fun getFirebaseToken(activity: Context): String? {
        FirebaseApp.initializeApp(activity)
        val firebaseInstanceId = FirebaseInstanceId.getInstance()

        firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return
                }

                firebaseToken = task.result!!.token
            }

        })
        return firebaseToken
    }

    /**
     * Fcm token callback
     */
    val fcmCallback: ResponseCallback = object : ResponseCallback {

        override fun onError(error: String) {
            ProgressDialog.hideDialog()

            // A failed token upload does not stop login; the language call still follows.
            setUserLanguage()
        }

        override fun onSuccess(response: Any) {
            // The saved value is the token that was just sent, as read at the moment this callback
            // runs.
            SharedPrefs.save("FIREBASE_TOKEN", firebaseToken)
            setUserLanguage()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }
    }


    /**
     * Language API
     */
    private fun setUserLanguage() {
        // DEVICE_LANGUAGE must already be stored, or the !! throws NullPointerException.
        val lang = SendLanuage(SharedPrefs.getString("DEVICE_LANGUAGE")!!)
        LoginSignUpWebServices.setLanguage(this@LoginActivity,SharedPrefs.getString("ACCESS_TOKEN")!!, lang, setUserLanguage)
    }

    /**
     * Language callback
     */
    val setUserLanguage: ResponseCallback = object : ResponseCallback {

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // A language error is shown, but login still completes: the user is marked logged in
            // and MainActivity2 opens, just as in onSuccess.
            ErrorMessageDialog.showDialog(this@LoginActivity, error)
            SharedPrefs.save("IS_USER_LOGIN", true)
            startActivity(Intent(this@LoginActivity, MainActivity2::class.java))
            finish()
        }

        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            SharedPrefs.save("IS_USER_LOGIN", true)
            startActivity(Intent(this@LoginActivity, MainActivity2::class.java))
            finish()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }
    }
}
