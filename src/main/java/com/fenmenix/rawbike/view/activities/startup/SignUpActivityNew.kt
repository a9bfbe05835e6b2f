/*
 * Runs a staged sign-up screen in which each text field reveals the next one only after its own
 * check passes. Every keystroke cancels the pending check, and the check is posted again once
 * typing pauses. IMEI values are typed in or returned by a scanner activity, and they go into one
 * list that backs a RecyclerView and is later sent with the request. The RecyclerView's height is
 * set from a per-row height callback. Pressing sign up re-checks the fields and opens a terms
 * screen, and only an agreed result sends the sign-up request. A success chains three server calls
 * in order: sign-up, the push-token upload using the token fetched in onCreate, and then the
 * language upload, which marks the user logged in and opens the main screen.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.ImeiInputData
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.modal.requestmodel.UserSignUpRequest
import com.fenmenix.rawbike.utils.AppConstant
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.adapter.SignUpNewAdpater
import com.fenmenix.rawbike.view.adapter.onViewHeght
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivityNew : BaseActivity(), View.OnClickListener, onViewHeght {
    // Stays null until the first IMEI is added, when setRecycler creates it. getImeiList and
    // onActivityResult use that null test to choose between creating the adapter and notifying it.
    private var signUpIMEIAdpater: SignUpNewAdpater? = null
    // Starts at 1 and grows by one for each typed IMEI that getImeiList adds.
    private var count = 1
    // Records which field changed last: 0 name, 1 email, 2 confirm email, 3 password, 4 confirm
    // password. input_finish_checker passes it to checkValidation, which has no branch for 0, so
    // the name field gets no live check.
    var currentField = 0
    // This single list instance is shared by the adapter, the height calculation in onViewHeight
    // and the sign-up request. Nothing rejects a repeated IMEI.
    private val mListImei = ArrayList<String>()
    private var fadeImeiList: Animation? = null
    // Holds the time in milliseconds of the latest non-empty edit. input_finish_checker compares
    // it with the current time.
    private var last_text_edit: Long = 0
    // Sets the pause in milliseconds before a field is checked. It drops to 1200 after the first
    // valid email and is never set back, so later fields are checked sooner.
    private var delay: Long = 2500
    // Built with no looper argument inside the activity, so it posts onto the main thread and the
    // checks can touch views.
    private val handler = Handler()
    private var inputTestResult: String? = null
    // Stays null until the asynchronous instance-id task succeeds. fcmPushTokenApi requires it to
    // be non-null.
    private var firebaseToken: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sign_up)
        // Started at creation so the asynchronous token can arrive while the user fills in the
        // form.
        getFirebaseToken(this)

        //Check Saved Instance of Activity. If it has value in Saved Instance Bundle
        checkSavedInstance(savedInstanceState)

        //Method to check text changed listener on email address and password edit text.
        onTextChangeEmailorPassword()
        // Runs after the watchers are attached, and checkSavedInstance runs before them, so
        // restored text posts no validation check.
        setClick()
    }

    // Attaches the same pattern to all five fields: onTextChanged cancels any pending check, and
    // afterTextChanged records the field and posts a new check.
    private fun onTextChangeEmailorPassword() {
        findViewById<EditText>(R.id.mEdtName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                currentField = 0
                addTextChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })
        //Add Text Change listener to Email EditText
        mEdtEmail?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                runOnUiThread(Runnable {
                    // Changing the email clears and hides the confirmation row, its ticks and the
                    // password row, so a new email has to be confirmed again.
                    mEdtConfrimEmail.setText("")
                    mRlConfrimEmail.visibility = View.GONE
                    mImgCheckConEmail.visibility = View.GONE
                    mImgCheckEmail.visibility = View.GONE
                    mRlPassword.visibility = View.GONE
                })
                // Must come after the block above. The setText call there fires the confirm-email
                // watcher, which sets currentField to 2 and posts nothing for empty text, and this
                // line then sets it back to 1.
                currentField = 1
                addTextChange(s)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })


        mEdtConfrimEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mImgCheckConEmail.visibility = View.GONE
                mRlPassword.visibility = View.GONE
                currentField = 2
                addTextChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })

        //Add Text change listener to password edit text and open validation dialog
        mEdtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mEdtConPassword.setText("")
                mRlConPassword.visibility = View.GONE
                mImgCheckConPass.visibility = View.GONE
                mImgCheckPass.visibility = View.GONE
                currentField = 3
                addTextChange(s)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })
        mEdtConPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mImgCheckConPass.visibility = View.GONE
                currentField = 4
                addTextChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })
    }

    // Posts a check only for non-empty text, so clearing a field never triggers an error dialog.
    // Because onTextChanged has already removed earlier posts, each keystroke leaves at most one
    // pending check.
    internal fun addTextChange(s: Editable?) {
        inputTestResult = s.toString().trim()
        if (s!!.isNotEmpty()) {
            last_text_edit = System.currentTimeMillis()
            handler.postDelayed(input_finish_checker, delay)
        }

    }

    internal fun removeHandler() {
        handler.removeCallbacks(input_finish_checker)

    }

    // Registers the activity itself as the click listener; onClick then branches on the view id.
    private fun setClick() {
        mTvAddIme.setOnClickListener(this)
        mTvAlready.setOnClickListener(this)
        mllText.setOnClickListener(this)
        mBtnSignUp.setOnClickListener(this)
        mllScanner.setOnClickListener(this)

    }

    // Passes the activity to the adapter as its onViewHeght listener. Nested scrolling is turned
    // off, and the list height is set explicitly in onViewHeight.
    private fun setRecycler() {
        mRecycler?.layoutManager = LinearLayoutManager(this)
        signUpIMEIAdpater = SignUpNewAdpater(this, mListImei, this)

        mRecycler?.adapter = signUpIMEIAdpater
        mRecycler.isNestedScrollingEnabled = false

    }

    // Both branches do the same thing: trimmed non-empty text is appended, and an empty field
    // shows the please-add-IMEI dialog. The list refresh and the fade animation run after either
    // result.
    fun getImeiList() {
        if (mListImei.size == 0) {
            val imeiText = mEdtTextImei.text.toString().trim()
            if (mEdtTextImei.text.toString().trim().length != 0) {
                Log.d("imeiText", imeiText)
                count += 1
                mListImei.add(imeiText)
            } else {
                val massage = getString(R.string.please_add_imei)
                ErrorMessageDialog.showDialog(this, massage)
            }
        } else {
            val imeiText = mEdtTextImei.text.toString().trim()
            if (mEdtTextImei.text.toString().trim().length != 0) {
                Log.d("imeiText", imeiText)
                val imeiModel = ImeiInputData(imeiText)
                mListImei.add(imeiText)
                count += 1
            } else {
                val massage = getString(R.string.please_add_imei)
                ErrorMessageDialog.showDialog(this, massage)
            }

        }

        // The first added entry builds the adapter over the same list instance, so any later
        // addition only needs notifyDataSetChanged.
        if (signUpIMEIAdpater != null) signUpIMEIAdpater?.notifyDataSetChanged()
        else setRecycler()
        // Loads a new animation on every call. fillAfter keeps the IMEI block in its final
        // animated state.
        fadeImeiList = AnimationUtils.loadAnimation(this, R.anim.anim_splash_logo)
        fadeImeiList?.fillAfter = true
        mllIMEI.startAnimation(fadeImeiList)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Expands the text-entry box to full width and hides the scanner option so the IMEI
            // can be typed.
            R.id.mllText -> {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                params.setMargins(0, 0, 0, 0)
                mllText.layoutParams = params
                mllScanner.visibility = View.GONE
                mImgText.visibility = View.GONE
                mView.visibility = View.VISIBLE
                mEdtTextImei.visibility = View.VISIBLE
            }
            R.id.mTvAlready -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            R.id.mTvAddIme -> {
                // Adds the typed IMEI first, then puts the text and scanner boxes back side by
                // side with 5-pixel inner margins and clears the entry field.
                getImeiList()
                var params1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params1.setMargins(5, 0, 0, 0)
                mllText.layoutParams = params1
                mllScanner.visibility = View.VISIBLE
                params1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params1.setMargins(0, 0, 5, 0)
                mllScanner.layoutParams = params1
                mEdtTextImei.setText("")
                mEdtTextImei.visibility = View.GONE
                mView.visibility = View.GONE
                mImgText.visibility = View.VISIBLE
                Handler().postDelayed(
                        {
                            // Guards the delayed re-show so it does not touch views if the
                            // activity was destroyed during the one-second wait.
                            if (!isDestroyed) {
                                mTvIMEI.visibility = View.VISIBLE
                                mllText.visibility = View.VISIBLE
                                mllScanner.visibility = View.VISIBLE
                                mllIMEI.visibility = View.VISIBLE
                            }
                        }, 1000
                )

            }
            R.id.mllScanner -> {
                // The scanned value comes back through onActivityResult under REQUEST_SCANNER.
                startActivityForResult(Intent(this, ScanQrCodeActivity::class.java), AppConstant.REQUEST_SCANNER)
            }
            R.id.mBtnSignUp -> {
                // The terms screen opens only after checkFeilds passes, and the request is sent
                // only from its result.
                if (checkFeilds()) {
                    startActivityForResult(Intent(this, AgreeToTermsActivity::class.java), AppConstant.REQUEST_TERMS_COMDITION)

                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches need a non-null data intent, and resultCode is not checked. The scanner
        // has to return its value in the "imei" string extra.
        if (requestCode == AppConstant.REQUEST_SCANNER && data != null) {
            val result = data.getStringExtra("imei") as String
            mListImei.add(result)

            if (signUpIMEIAdpater != null) signUpIMEIAdpater!!.notifyDataSetChanged()
            else setRecycler()
            // After a scan succeeds, the entry controls are hidden until mTvAddIme shows them
            // again.
            mTvIMEI.visibility = View.GONE
            mllText.visibility = View.GONE
            mllScanner.visibility = View.GONE
            mllIMEI.visibility = View.GONE

        } else if (requestCode == AppConstant.REQUEST_TERMS_COMDITION && data != null) {
            // A missing "terms" extra counts as false and leads to the must-agree dialog.
            val isCheck: Boolean = data.getBooleanExtra("terms", false)
            if (isCheck) {
                signUpApi()
            } else {
                val massage = getString(R.string.home_startupactivity_youhavetoagreeto)
                ErrorMessageDialog.showDialog(this, massage)
            }
        }
    }

    // Sizes the list as row height times entry count, so all rows show without internal scrolling.
    // For example, 120-pixel rows and 3 IMEIs give 360 pixels.
    override fun onViewHeight(height: Int) {
        val mLayoutParams = mRecycler.layoutParams
        mLayoutParams.height = height * mListImei.size
        mRecycler.layoutParams = mLayoutParams
    }

    //Check Saved Bundle instance and set data in edit text by getting from bundle
    private fun checkSavedInstance(savedInstanceState: Bundle?) {
        // Only name, email and password are restored. The confirm fields and the IMEI list start
        // empty again.
        if (savedInstanceState != null) {
            mEdtName.setText(savedInstanceState.getString("USER_NAME"))
            mEdtEmail?.setText(savedInstanceState.getString("USER_EMAIL"))
            mEdtPassword.setText(savedInstanceState.getString("USER_PASSWORD"))
        }
    }

    //Save data of EditText or input fields in to the saved instance bundle.
    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same three keys that checkSavedInstance reads back.
        outState.putString("USER_NAME", mEdtName.text.toString())
        outState.putString("USER_PASSWORD", mEdtPassword.text.toString())
        outState.putString("USER_EMAIL", mEdtEmail?.text.toString())
        super.onSaveInstanceState(outState)
    }

    // Validates the current field once the user has stopped typing
    private val input_finish_checker = Runnable {
        // Example with delay 2500 and the last edit at 10000: the check runs at about 12500, which
        // is later than 12000, so it proceeds. The runnable reads delay when it runs, while
        // postDelayed used the value current when it was posted.
        if (System.currentTimeMillis() > last_text_edit + delay - 500) {
            HideKeyboard(this@SignUpActivityNew)
            checkValidation(currentField)
        }
    }


    // The branch for field 1 also lowers delay to 1200. Branches 2 and 4 slide their confirmation
    // row away and show ticks once the animation ends. Any value other than 1 to 4 does nothing.
    fun checkValidation(pos: Int) {
        when (pos) {
            1 -> {
                val methods = CommonMethods()
                if (methods.isValidEmail(mEdtEmail?.text.toString().trim())) {
                    delay = 1200
                    val animation =
                        AnimationUtils.loadAnimation(this, R.anim.slide_edittext_top_bottom)
                    animation?.fillAfter = true
                    mRlConfrimEmail.visibility = View.VISIBLE
                    mRlPassword.visibility = View.VISIBLE
                    mRlConfrimEmail.startAnimation(animation)
                } else {
                    mImgCheckEmail.visibility = View.VISIBLE
                    mRlPassword.visibility = View.GONE
                    mImgCheckEmail.setImageResource(R.drawable.ic_svg_close)
                    val massage = getString(R.string.please_enter_valid_email)
                    ErrorMessageDialog.showDialog(this, massage)
                }
            }
            2 -> {

                val methods = CommonMethods()
                if (methods.isValidEmail(mEdtConfrimEmail.text.toString().trim())) {
                    if (mEdtEmail?.text.toString().trim() == mEdtConfrimEmail.text.toString().trim()
                    ) {
                        mImgCheckConEmail.visibility = View.VISIBLE
                        mImgCheckConEmail.setImageResource(R.drawable.ic_svg_tick_white)
                        mRlPassword.visibility = View.VISIBLE
                        val animation = AnimationUtils.loadAnimation(
                            this,
                            R.anim.anim_slide_editext_bottom_top
                        )
                        animation?.fillAfter = true
                        mRlConfrimEmail.startAnimation(animation)
                        animation?.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                mRlConfrimEmail.visibility = View.GONE
                                mImgCheckEmail.visibility = View.VISIBLE
                                mImgCheckEmail.setImageResource(R.drawable.ic_svg_tick_white)
                            }

                            override fun onAnimationStart(animation: Animation?) {

                            }
                        })

                    } else {
                        mImgCheckConEmail.visibility = View.VISIBLE
                        mImgCheckConEmail.setImageResource(R.drawable.ic_svg_close)
                        val massage = getString(R.string.email_not_match)
                        ErrorMessageDialog.showDialog(this, massage)
                    }
                } else {
                    mImgCheckConEmail.visibility = View.VISIBLE
                    mImgCheckConEmail.setImageResource(R.drawable.ic_svg_close)
                    val massage = getString(R.string.please_enter_valid_confirm_email)
                    ErrorMessageDialog.showDialog(this, massage)
                }
            }
            3 -> {
                if (mEdtPassword.text.toString().trim().isEmpty()) {
                    mImgCheckPass.visibility = View.VISIBLE
                    mImgCheckPass.setImageResource(R.drawable.ic_svg_close)
                    val massage = getString(R.string.please_enter_password)
                    ErrorMessageDialog.showDialog(this, massage)
                } else if (mEdtPassword.text.toString().trim().length < 6) {
                    mImgCheckPass.visibility = View.VISIBLE
                    mImgCheckPass.setImageResource(R.drawable.ic_svg_close)
                    val massage = getString(R.string.please_enter_max_6_pass)
                    ErrorMessageDialog.showDialog(this, massage)

                } else {
                    //OPEN PASSWORD
                    val animation =
                        AnimationUtils.loadAnimation(this, R.anim.slide_edittext_top_bottom)
                    animation?.fillAfter = true
                    mRlConPassword.visibility = View.VISIBLE
                    mRlConPassword.startAnimation(animation)
                }
            }
            4 -> {
                if (mEdtConPassword.text.toString().trim().isNotEmpty()) {
                    // Compares the trimmed password with the trimmed confirmation, so spaces at
                    // either end are ignored in the match.
                    if (mEdtPassword.text.toString().trim() == mEdtConPassword.text.toString()
                            .trim()
                    ) {
                        mImgCheckPass.visibility = View.VISIBLE
                        mImgCheckPass.setImageResource(R.drawable.ic_svg_tick_white)
                        val animation = AnimationUtils.loadAnimation(
                            this,
                            R.anim.anim_slide_editext_bottom_top
                        )
                        animation?.fillAfter = true
                        mRlConPassword.startAnimation(animation)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                mRlConPassword.visibility = View.GONE
                                mImgCheckConPass.visibility = View.VISIBLE
                                mImgCheckConPass.setImageResource(R.drawable.ic_svg_tick_white)
                            }

                            override fun onAnimationStart(animation: Animation?) {

                            }
                        })

                    } else {
                        mImgCheckConPass.visibility = View.VISIBLE
                        mImgCheckConPass.setImageResource(R.drawable.ic_svg_close)
                        val massage = getString(R.string.password_not_match)
                        ErrorMessageDialog.showDialog(this, massage)
                    }
                } else {
                    mImgCheckConPass.visibility = View.VISIBLE
                    mImgCheckConPass.setImageResource(R.drawable.ic_svg_close)
                    val massage = getString(R.string.please_enter_confirm_password)
                    ErrorMessageDialog.showDialog(this, massage)

                }
            }
        }
    }

    // Checks in order: name, email, empty password, password shorter than 6, then an empty IMEI
    // list. The first failure hides the keyboard, shows its dialog and returns false. Email format
    // and the confirmation fields are left to the live checks.
    fun checkFeilds(): Boolean {
        if (mEdtName!!.text.toString().trim().isEmpty()) {
            HideKeyboard(this)
            val massage = getString(R.string.please_enter_name)
            ErrorMessageDialog.showDialog(this, massage)
            return false
        }
        if (mEdtEmail!!.text.toString().trim().isEmpty()) {
            HideKeyboard(this)
            val massage = getString(R.string.please_enter_email)
            ErrorMessageDialog.showDialog(this, massage)
            return false
        }
        if (mEdtPassword!!.text.toString().trim().isEmpty()) {
            HideKeyboard(this)
            val massage = getString(R.string.please_enter_password)
            ErrorMessageDialog.showDialog(this, massage)
            return false
        }
        if (mEdtPassword!!.text.toString().trim().length < 6) {
            HideKeyboard(this)
            val massage = getString(R.string.please_enter_max_6_pass)
            ErrorMessageDialog.showDialog(this, massage)
            return false
        }
        // With an empty list but text in the entry field, that text is moved into the list and
        // false is still returned. The first press therefore only stores the IMEI, and a second
        // press passes.
        if (mListImei.size == 0) {
            if (mEdtTextImei.text.toString().trim().isEmpty()) {
                HideKeyboard(this)
                val massage = getString(R.string.please_add_imei)
                ErrorMessageDialog.showDialog(this, massage)
            } else {
                val imeiText = mEdtTextImei.text.toString().trim()
                mListImei.add(imeiText)
            }
            return false
        }
        return true
    }

    private fun signUpApi() {
        // The progress dialog stays up until one of the responseCallback branches hides it.
        ProgressDialog.showDialog(this)
        // Sends the trimmed field values and the live IMEI list. Any entry added before the call
        // completes is part of the same list object.
        val signUp = UserSignUpRequest(
            Email = mEdtEmail?.text.toString().trim(),
            Password = mEdtPassword.text.toString().trim(),
            Name = mEdtName.text.toString().trim(),
            IMEI = mListImei
        )
        LoginSignUpWebServices.userSignUp(this, signUp, responseCallback)
    }

    // A success shows a message, starts LoginActivity with "key" set to "success", and then begins
    // the token upload. This activity is not finished here but by the language callback.
    val responseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val massage = "SignUp Successfully"
            ErrorMessageDialog.showDialog(this@SignUpActivityNew, massage)

            startActivity(
                Intent(
                    this@SignUpActivityNew,
                    LoginActivity::class.java
                ).putExtra("key", "success")
            )
            fcmPushTokenApi()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            // Shows the throwable's string form directly, whereas onError first passes its text
            // through LocaliseStrings.
            ErrorMessageDialog.showDialog(this@SignUpActivityNew, throwable.toString())
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            val massage = LocaliseStrings(this@SignUpActivityNew, error)
            ErrorMessageDialog.showDialog(this@SignUpActivityNew, massage)

        }
    }

    private fun fcmPushTokenApi() {
        // Needs the Firebase token and an "ACCESS_TOKEN" entry in SharedPrefs. Both are asserted
        // non-null.
        val fcmRequest = SendTokenREquest(firebaseToken!!)
        val token: String = SharedPrefs.getString("ACCESS_TOKEN")!!
        LoginSignUpWebServices.setFcmToken(this, token, fcmRequest, fcmCallback)
    }

    fun getFirebaseToken(activity: Activity) {
        // Initialises FirebaseApp before asking for the instance id. A failed task returns
        // silently and leaves firebaseToken null.
        FirebaseApp.initializeApp(activity)
        var firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.getInstanceId().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            firebaseToken = task.result!!.token
        }

    }

    val fcmCallback = object : ResponseCallback {
        // Saves the token only after the server accepts it, then moves on to the language upload.
        override fun onSuccess(response: Any) {
            SharedPrefs.save("FIREBASE_TOKEN", firebaseToken)
            setUserLanguage()

        }

        override fun onFailure(throwable: Throwable) {
            // A failure ends the chain here: the dialog is hidden and there is no navigation or
            // message.
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
        }
    }

    private fun setUserLanguage() {
        // Reads "DEVICE_LANGUAGE" and "ACCESS_TOKEN" from SharedPrefs, and both are asserted
        // non-null.
        val deviceLanuage = SharedPrefs.getString("DEVICE_LANGUAGE")!!
        val sendlanguage = SendLanuage(deviceLanuage)
        val token: String = SharedPrefs.getString("ACCESS_TOKEN")!!
        LoginSignUpWebServices.setLanguage(this, token, sendlanguage, setUserLanguage)
    }

    val setUserLanguage = object : ResponseCallback {
        // Last step of the chain: it sets "IS_USER_LOGIN" to true, opens MainActivity2 and
        // finishes this activity. This happens after LoginActivity was already started in
        // responseCallback.
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()

            SharedPrefs.save("IS_USER_LOGIN", true)
            startActivity(Intent(this@SignUpActivityNew, MainActivity2::class.java))
            finish()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // Shows the server text as it is, without the LocaliseStrings step used in
            // responseCallback.
            ErrorMessageDialog.showDialog(this@SignUpActivityNew, error)
        }
    }


}
