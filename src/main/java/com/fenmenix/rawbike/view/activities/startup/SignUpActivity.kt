/*
 * Drives the sign-up screen. The user enters a name, an email and a password, each with a
 * confirmation field, and adds one or more IMEI values by typing or through a scanner activity.
 * Each text field's watcher records which field changed and posts a debounced runnable on a shared
 * Handler. When typing pauses, checkValidation runs that field's rule and shows or hides the
 * matching confirmation row with animations. IMEIs collect in mListImei, shown by a RecyclerView
 * whose height follows row-height callbacks. The sign-up request starts only in onActivityResult,
 * after the terms screen returns its flag.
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
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.ImeiInputData
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.modal.requestmodel.UserSignUpRequest
import com.fenmenix.rawbike.utils.AppConstant
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.adapter.SignUpNewAdpater
import com.fenmenix.rawbike.view.adapter.onViewHeght
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : BaseActivity(), View.OnClickListener, onViewHeght {

    private var signUpIMEIAdpater: SignUpNewAdpater? = null
    private var count: Int = 1
    // Passed to the adapter and refreshed with notifyDataSetChanged after each add; it is filled
    // from typed text, scan results and checkFeilds.
    private var mListImei: ArrayList<String> = ArrayList()
    private var fadeImeiList: Animation? = null
    // Time of the last non-empty edit in milliseconds; input_finish_checker compares it with delay
    // to decide whether typing has paused.
    private var last_text_edit: Long = 0
    // Debounce wait in milliseconds. It starts at 1500 and is lowered to 1200 once a valid email
    // passes checkValidation, and that applies to every field afterwards.
    private var delay: Long = 1500
    // One handler is shared by every watcher, so removeHandler cancels whichever check is pending,
    // no matter which field posted it.
    private var handler: Handler = Handler()
    private var inputTestResult: String? = null
    // Index of the field whose watcher fired last: 0 name, 1 email, 2 confirm email, 3 password, 4
    // confirm password. checkValidation has no branch for 0.
    private var currentField: Int = 0
    private var firebaseToken: String? = null

    // Validation runs only if more than delay − 500 ms have passed since the last edit. With delay
    // 1500 and an edit at t = 0, the run at about t = 1500 is past 1000, so it validates. Every
    // keystroke removes and reposts this runnable, so only the last post normally reaches this
    // check.
    private val input_finish_checker = object : Runnable {
        override fun run() {
            if (System.currentTimeMillis() > last_text_edit + delay - 500) {
                // Hides the keyboard before checkValidation, which may show an error dialog.
                HideKeyboard(this@SignUpActivity)
                checkValidation(currentField)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must be called before content is set, so it runs before
        // setContentView; the full-screen flags follow.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        //Using this method to show/handle activity in full screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sign_up)
        // Starts the asynchronous token fetch; firebaseToken stays null until its listener
        // succeeds.
        getFirebaseToken(this)
        // Saved text is restored before the watchers are attached, so the restored values do not
        // post any validation runs.
        checkSavedInstance(savedInstanceState)
        onTextChangeEmailorPassword()
        setClick()
    }

    // Attaches one watcher per field. Each onTextChanged cancels the pending check, and each
    // afterTextChanged sets currentField and reposts the check through addTextChange. Email and
    // password edits also hide their confirmation rows and result icons, so each pair is checked
    // again.
    private fun onTextChangeEmailorPassword() {
        mEdtName.addTextChangedListener(object : TextWatcher {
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
        mEdtEmail?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mRlConfrimEmail.visibility = View.GONE
                mImgCheckConEmail.visibility = View.GONE
                mImgCheckEmail.visibility = View.GONE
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
                currentField = 2
                addTextChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeHandler()
            }
        })

        mEdtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the confirm password fires that field's own watcher first. That watcher
                // sets currentField to 4 and posts nothing, because the text is empty. The
                // assignment of 3 below runs after it, so the password check is the one scheduled.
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

    // Stores the trimmed text and, for non-empty text only, stamps the edit time and posts the
    // checker after delay ms. Emptying a field therefore schedules nothing, and the onTextChanged
    // call just before has already removed any earlier post. s is dereferenced with !!, so it must
    // be non-null.
    private fun addTextChange(s: Editable?) {
        inputTestResult = s.toString().trim()
        if (s!!.isNotEmpty()) {
            last_text_edit = System.currentTimeMillis()
            handler.postDelayed(input_finish_checker, delay)
        }
    }

    private fun removeHandler() {
        handler.removeCallbacks(input_finish_checker)
    }

    private fun setClick() {
        mTvAddIme.setOnClickListener((this))
        mTvAlready.setOnClickListener((this))
        mllText.setOnClickListener((this))
        mBtnSignUp.setOnClickListener((this))
        mllScanner.setOnClickListener((this))
    }

    // Builds the list view on first use. The adapter receives mListImei and this activity as its
    // height listener, so onViewHeight later sizes the RecyclerView. Nested scrolling is turned
    // off, and the height is set explicitly instead.
    private fun setRecycler() {
        mRecycler?.layoutManager = LinearLayoutManager(this)
        signUpIMEIAdpater = SignUpNewAdpater(this, mListImei,this)
        mRecycler?.adapter = signUpIMEIAdpater
        mRecycler.isNestedScrollingEnabled=false
    }


    // Adds the trimmed text of mEdtTextImei to mListImei if it is non-empty; otherwise it shows
    // the add-IMEI error. Both branches add the value the same way, and count rises by one per
    // added value. The adapter refresh (or first creation) and the fade animation on mllIMEI run
    // either way, even when nothing was added.
    fun getImeiList() {
        if(mListImei.size==0){
            // save imei and add it in list
            val imeiText = mEdtTextImei.text.toString().trim()
            if (mEdtTextImei.text.toString().trim().isNotEmpty()) {
                Log.d("imeiText", imeiText)
                count += 1
                mListImei.add(imeiText)
            } else {
                ErrorMessageDialog.showDialog(this, getString(R.string.please_add_imei))
            }
        }else{
            // save imei and add it in list
            val imeiText = mEdtTextImei.text.toString().trim()
            if (mEdtTextImei.text.toString().trim().isNotEmpty()) {
                Log.d("imeiText", imeiText)
                ImeiInputData(imeiText)
                mListImei.add(imeiText)
                count += 1
            } else {
                ErrorMessageDialog.showDialog(this, getString(R.string.please_add_imei))
            }
        }

        // set adapter
        if (signUpIMEIAdpater != null) {
            signUpIMEIAdpater?.notifyDataSetChanged()
        } else {
            setRecycler()
        }

        fadeImeiList = AnimationUtils.loadAnimation(this, R.anim.anim_splash_logo)
        // fillAfter keeps the final animated state on mllIMEI after the animation ends.
        fadeImeiList?.fillAfter = true
        mllIMEI.startAnimation(fadeImeiList)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            // Switches to the login screen and removes this one from the back stack.
            R.id.mTvAlready -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            // Adds the typed IMEI, then splits the row into two equal-weight halves for the type
            // and scan options, with a 5 px gap on each inner side. It then clears and hides the
            // text input.
            R.id.mTvAddIme -> {
                getImeiList()
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params.setMargins(5, 0, 0, 0)
                mllText.layoutParams = params
                mllScanner.visibility = View.VISIBLE
                val params1 =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params1.setMargins(0, 0, 5, 0)
                mllScanner.layoutParams = params1
                //clear and text and show scan option
                mEdtTextImei.setText("")
                mEdtTextImei.visibility = View.GONE
                mView.visibility = View.GONE
                mImgText.visibility = View.VISIBLE
                // A separate Handler instance is used, so removeHandler does not cancel this.
                // After one second it shows the IMEI entry rows again, unless the activity has
                // been destroyed in the meantime.
                Handler().postDelayed({
                    if (!isDestroyed) {
                        mTvIMEI.visibility = View.VISIBLE
                        mllText.visibility = View.VISIBLE
                        mllScanner.visibility = View.VISIBLE
                        mllIMEI.visibility = View.VISIBLE
                    }
                }, 1000)
            }

            // Chooses typing: the text option takes the full row with no margins, the scanner
            // option and placeholder image are hidden, and the IMEI input is shown.
            R.id.mllText -> {

                val params1 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                params1.setMargins(0, 0, 0, 0)
                mllText.layoutParams = params1
                mllScanner.visibility = View.GONE
                mImgText.visibility = View.GONE
                mView.visibility = View.VISIBLE
                mEdtTextImei.visibility = View.VISIBLE

            }

            R.id.mllScanner -> {
                // The scanned value comes back through onActivityResult under REQUEST_SCANNER.
                startActivityForResult(Intent(this, ScanQrCodeActivity::class.java), AppConstant.REQUEST_SCANNER)
            }
            R.id.mBtnSignUp -> {
                // The terms screen opens only when checkFeilds passes; sign-up itself waits for
                // that screen's result.
                if (checkFeilds()) {
                    startActivityForResult(
                        Intent(
                            this,
                            AgreeToTermsActivity::class.java
                        ), AppConstant.REQUEST_TERMS_COMDITION
                    )
                }

            }

        }
    }

    // Routes results by request code. A null data intent, such as when the other screen finishes
    // without returning one, is ignored for both codes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_SCANNER) {
            if (data != null) {
                //get data from scanner activty and add it to list
                val qrDetails = data.getStringExtra("imei") as String
                // The scanned IMEI is added without the empty-text check that typed values get.
                mListImei.add(qrDetails)
                // set adapter
                if (signUpIMEIAdpater != null) {
                    signUpIMEIAdpater!!.notifyDataSetChanged()
                } else {
                    setRecycler()
                }

                // After a scan the IMEI entry rows are hidden; the delayed block in the add-IMEI
                // click shows them again.
                mTvIMEI.visibility = View.GONE
                mllText.visibility = View.GONE
                mllScanner.visibility = View.GONE
                mllIMEI.visibility = View.GONE

            }
        } else if (requestCode == AppConstant.REQUEST_TERMS_COMDITION) {
            if (data != null) {
                // sign up only after the terms were accepted
                if (data.getBooleanExtra("terms", false)) {
                    signUpApi()
                }else{
                    ErrorMessageDialog.showDialog(
                        this, getString(R.string.home_startupactivity_youhavetoagreeto)
                    )

                }


            }
        }

    }


    // Sizes the RecyclerView to row height times item count. For example, a reported height of 120
    // px with 3 IMEIs gives 360 px, so every row fits in the set height.
    override fun onViewHeight(height: Int) {

        val params = mRecycler.layoutParams
        params.height = (height * mListImei.size )
        mRecycler.layoutParams = params

    }


    // Only name, email and password are restored; the confirmation fields and the IMEI list start
    // empty after recreation.
    private fun checkSavedInstance(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mEdtName.setText(savedInstanceState.getString("USER_NAME"))
            mEdtEmail?.setText(savedInstanceState.getString("USER_EMAIL"))
            mEdtPassword.setText(savedInstanceState.getString("USER_PASSWORD"))
        }
    }

    // Writes the same three keys that checkSavedInstance reads back.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("USER_NAME", mEdtName.text.toString())
        outState.putString("USER_PASSWORD", mEdtPassword.text.toString())
        outState.putString("USER_EMAIL", mEdtEmail?.text.toString())
        super.onSaveInstanceState(outState)
    }

    // Runs the rule for the field index set by the watcher that posted the check. A pass either
    // shows the next confirmation row with a top-to-bottom slide or, for a matching confirmation,
    // slides the row back up and marks the pair with ticks. A failure shows a close icon and an
    // error dialog. Index 0 and values outside 1 to 4 do nothing.
    fun checkValidation(pos: Int) {
        when (pos) {
            1 -> {
                if (CommonMethods().isValidEmail(mEdtEmail?.text.toString().trim()))
                {
                    // Nothing resets this lower delay, so it stays for every later debounce on all
                    // fields.
                    delay=1200
                    val animation = AnimationUtils.loadAnimation(this, R.anim.slide_edittext_top_bottom)
                    animation?.fillAfter = true
                    mRlConfrimEmail.visibility = View.VISIBLE
                    mRlConfrimEmail.startAnimation(animation)

                }

                else {
                    mImgCheckEmail.visibility = View.VISIBLE
                    mImgCheckEmail.setImageResource(R.drawable.ic_svg_close)
                    ErrorMessageDialog.showDialog(
                        this, getString(R.string.please_enter_valid_email)
                    )

                }
            } 2 -> {
            if (!CommonMethods().isValidEmail(mEdtConfrimEmail.text.toString().trim()))
            {
                mImgCheckConEmail.visibility = View.VISIBLE
                mImgCheckConEmail.setImageResource(R.drawable.ic_svg_close)
                ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_valid_confirm_email))
            }else{
                // Both emails are trimmed before comparing, so surrounding spaces do not cause a
                // mismatch; the comparison is still case-sensitive.
                if(mEdtEmail?.text.toString().trim()==mEdtConfrimEmail.text.toString().trim() )
                {
                    mImgCheckConEmail.visibility = View.VISIBLE
                    mImgCheckConEmail.setImageResource(R.drawable.ic_svg_tick_white)
                    val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_editext_bottom_top)
                    animation?.fillAfter = true
                    mRlConfrimEmail.startAnimation(animation)
                    animation?.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {

                        }
                        // The row is hidden only when the slide-up finishes, and the tick moves to
                        // the main email icon at that point.
                        override fun onAnimationEnd(animation: Animation?) {
                            mRlConfrimEmail.visibility = View.GONE
                            mImgCheckEmail.visibility = View.VISIBLE
                            mImgCheckEmail.setImageResource(R.drawable.ic_svg_tick_white)
                        }
                        override fun onAnimationRepeat(animation: Animation?) {

                        }
                    })
                }else{
                    mImgCheckConEmail.visibility = View.VISIBLE
                    mImgCheckConEmail.setImageResource(R.drawable.ic_svg_close)
                    ErrorMessageDialog.showDialog(
                        this,
                        getString(R.string.email_not_match)
                    )

                }
            }

        }
            3 -> {
                // Empty is tested before length, so blank input gets the enter-password message
                // rather than the length one. For example, "abc12" is 5 characters after trimming
                // and fails the second test.
                if (mEdtPassword.text.toString().trim().isEmpty()) {
                    mImgCheckPass.visibility = View.VISIBLE
                    mImgCheckPass.setImageResource(R.drawable.ic_svg_close)
                    //show error message
                    ErrorMessageDialog.showDialog(
                        this, getString(R.string.please_enter_password)
                    )

                } else if (mEdtPassword.text.toString().trim().length < 6) {
                    mImgCheckPass.visibility = View.VISIBLE
                    mImgCheckPass.setImageResource(R.drawable.ic_svg_close)

                    //show error message
                    ErrorMessageDialog.showDialog(
                        this, getString(R.string.please_enter_max_6_pass)
                    )

                } else {
                    val animation = AnimationUtils.loadAnimation(this, R.anim.slide_edittext_top_bottom)
                    animation?.fillAfter = true
                    mRlConPassword.visibility = View.VISIBLE
                    mRlConPassword.startAnimation(animation)

                }

            }
            4 -> {
                if (mEdtConPassword.text.toString().trim().isEmpty()) {
                    mImgCheckConPass.visibility = View.VISIBLE
                    mImgCheckConPass.setImageResource(R.drawable.ic_svg_close)

                    //show error message
                    ErrorMessageDialog.showDialog(
                        this, getString(R.string.please_enter_confirm_password)
                    )

                } else {
                    // Exact, trimmed comparison. On a match the confirm row slides up and is
                    // hidden in onAnimationEnd, while its tick stays shown.
                    if (mEdtPassword.text.toString().trim() == mEdtConPassword.text.toString().trim()) {

                        mImgCheckConPass.visibility = View.VISIBLE
                        mImgCheckConPass.setImageResource(R.drawable.ic_svg_tick_white)
                        val animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_editext_bottom_top)
                        animation?.fillAfter = true
                        mRlConPassword.startAnimation(animation)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {

                            }
                            override fun onAnimationEnd(animation: Animation?) {
                                mRlConPassword.visibility = View.GONE
                                mImgCheckConPass.visibility = View.VISIBLE
                                mImgCheckConPass.setImageResource(R.drawable.ic_svg_tick_white)
                            }
                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                    } else {
                        mImgCheckConPass.visibility = View.VISIBLE
                        mImgCheckConPass.setImageResource(R.drawable.ic_svg_close)
                        ErrorMessageDialog.showDialog(
                            this,
                            getString(R.string.password_not_match)
                        )

                    }

                }
            }
        }
    }


    // Final gate before the terms screen; it returns at the first failure and shows a dialog.
    // Name, email and password must be non-empty after trimming, the password must be at least 6
    // characters, and at least one IMEI must be present. Email format and the two confirmations
    // are judged only by checkValidation.
    fun checkFeilds(): Boolean {
        if (mEdtName!!.text.toString().trim().isEmpty()) {
            HideKeyboard(this)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_name))
            return false
        } else if (mEdtEmail!!.text.toString().trim().isEmpty()) {
            HideKeyboard(this)

            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_email))
            return false
        } else if (mEdtPassword.text.toString().trim().isEmpty()) {
            HideKeyboard(this)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_password))
            return false
        } else if (mEdtPassword.text.toString().trim().length < 6) {

            HideKeyboard(this)
            ErrorMessageDialog.showDialog(this, getString(R.string.please_enter_max_6_pass))
            return false
        } else if (mListImei.size == 0) {
            //show error message
            if(mEdtTextImei.text.toString().trim().isEmpty()){
                HideKeyboard(this)
                ErrorMessageDialog.showDialog(this, getString(R.string.please_add_imei))
            }else{
                //add Imei to list
                mListImei.add(mEdtTextImei.text.toString().trim())
            }

            // Returns false even after adding the typed IMEI, so the button must be tapped again.
            // With the list now holding one value, that second tap passes this check.
            return false

        }

        return true
    }
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
        }

        // Failure and error both close the progress dialog opened by signUpApi and show the
        // message; for a Throwable, its toString text is shown.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@SignUpActivity, throwable.toString())
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@SignUpActivity, error)
        }
    }

    // Opens the progress dialog that the callbacks close, then sends the trimmed email, password
    // and name together with the IMEI list as gathered so far.
    private fun signUpApi() {
        ProgressDialog.showDialog(this)
        var signUpModal = UserSignUpRequest(mEdtEmail?.text.toString().trim(), mEdtPassword.text.toString().trim(), mEdtName.text.toString().trim(), mListImei)
        LoginSignUpWebServices.userSignUp(this, signUpModal, responseCallback)
    }

    // On success, stores the token that was sent and chains into the language request, which keeps
    // the progress dialog open until its own callback. Failure closes the dialog silently; error
    // also shows the message.
    val fcmCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            SharedPrefs.save("FIREBASE_TOKEN", firebaseToken)
            setUserLanguage()

        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()

        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@SignUpActivity, error)

        }
    }

    // Shares its name with the setUserLanguage function: passing setUserLanguage as an argument
    // resolves to this property, while setUserLanguage() calls the function. Success marks the
    // user as logged in and replaces this screen with MainActivity2.
    val setUserLanguage: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            SharedPrefs.save("IS_USER_LOGIN", true)
            startActivity(Intent(this@SignUpActivity, MainActivity2::class.java))
            finish()
        }
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()

        }
        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@SignUpActivity, error)
        }
    }


    private fun fcmPushTokenApi() {
        val sendToken = SendTokenREquest(firebaseToken!!)
        val userToken = SharedPrefs.getString("ACCESS_TOKEN")!!
        LoginSignUpWebServices.setFcmToken(this, userToken, sendToken, fcmCallback)
    }

    // Initializes Firebase for the activity and requests the instance ID asynchronously. On
    // failure firebaseToken keeps its current value; on success it holds the new token for later
    // requests.
    fun getFirebaseToken(activity: Activity) {
        FirebaseApp.initializeApp(activity)
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) {
                        return
                    }
                    firebaseToken = task.getResult()!!.getToken()
                }
            })
    }

    // Sends a fixed "en" language with the stored access token; the !! throws if no ACCESS_TOKEN
    // is saved.
    private fun setUserLanguage() {
        val sendLanguage = SendLanuage("en")
        val userToken = SharedPrefs.getString("ACCESS_TOKEN")!!
        LoginSignUpWebServices.setLanguage(this, userToken, sendLanguage, setUserLanguage)
    }

}
