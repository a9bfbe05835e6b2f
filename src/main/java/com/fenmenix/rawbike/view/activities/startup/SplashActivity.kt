package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.LoginSignUpWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import kotlinx.android.synthetic.main.activity_splash.*

/**
 * Purpose : Display when user launch application in custom view.
 * We show here custom animations for that application, check app day / night mode,
 * set the user language and check whether the user is logged in.
 */
class SplashActivity : BaseActivity() {

    private var rotation: Animation? = null
    private var rotationSlideTopBott: Animation? = null
    private var fadelogo: Animation? = null
    private var height: Int = 0
    private var width: Int = 0
    private var lpdata: LinearLayout.LayoutParams? = null

    /**
     * This method is used to called when activity first display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Useful to display splash animation
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws.
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)


        // This must run first because the marker and logo margins below read height; before it
        // runs, height is 0 and those margins would be 0.
        getScreenSize()
        setAnimation()
        // The globe and marker animate together. The marker's end starts the logo, the logo's end
        // sends the language request, and only that request's callback leaves this screen.
        setAnimationToMarker()
    }

    /**
     * This method is used to show animation to globe thumb
     */
    private fun setAnimation() {
        rotation = AnimationUtils.loadAnimation(this@SplashActivity, R.anim.anim_splash)
        rotation?.fillAfter = true
        mImgGlobe.startAnimation(rotation)
    }

    /**
     * This method is used to show animation to marker thumb
     */
    private fun setAnimationToMarker() {

        mImgMarker.setImageResource(R.drawable.img_marker_splash)
        lpdata = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT)

        // The bottom margin is a sixth of the screen height, for example 1920 / 6 = 320 px.
        lpdata?.setMargins(0, 0, 0, height / 6)
        mImgMarker.layoutParams = lpdata


        // The day-mode preference picks which slide animation the marker uses.
        if (SharedPrefs.getBoolean("app_day_mode")) {
            rotationSlideTopBott = AnimationUtils.loadAnimation(this, R.anim.anim_splash_slide_bottom)
        } else {
            rotationSlideTopBott = AnimationUtils.loadAnimation(this, R.anim.anim_splash_bootom_nigth)
        }


        // fillAfter keeps the marker at its final frame instead of snapping back when the
        // animation ends.
        rotationSlideTopBott?.fillAfter = true
        mImgMarker.startAnimation(rotationSlideTopBott)
        rotationSlideTopBott?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                setAnimationToLogo()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

    }

    /**
     * This method is used to show animation to logo thumb
     */
    private fun setAnimationToLogo() {

        mImgLogo.setImageResource(R.drawable.img_logo_login)
        val lpdata = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT)

        // The negative bottom margin is a third of the height, for example -1920 / 3 = -640 px.
        lpdata.setMargins(0, 0, 0, -height / 3)
        mImgLogo.layoutParams = lpdata

        fadelogo = AnimationUtils.loadAnimation(this@SplashActivity, R.anim.anim_splash_logo)
        fadelogo?.fillAfter = true
        mImgLogo.startAnimation(fadelogo)
        fadelogo?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
              // Navigation waits for the language request, not for this animation.
              setUserLanguage()

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
    }

    /**
     * This method is used to find current screen size and set globe thumb width
     * and height
     */
    private fun getScreenSize() {

        mImgGlobe.setImageResource(R.drawable.img_globe)
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        height = displaymetrics.heightPixels
        width = displaymetrics.widthPixels

        mImgGlobe.layoutParams.height = width
        mImgGlobe.layoutParams.width = width * 4
        val lpdata = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)

        // The globe overhangs each side by 150 px and is pushed down by twice the screen width,
        // for example -2160 px on a 1080 px wide screen.
        lpdata.setMargins(-150, 0, -150, -(width * 2))
        mImgGlobe.layoutParams = lpdata
    }

    /**
     * This method is used to check user is login or not.
     */
    private fun goToNextScreen() {

        // Both branches call finish, so Back from the next screen never returns to the splash.
        if (SharedPrefs.getBoolean("IS_USER_LOGIN")) {
            val intent = Intent(this@SplashActivity, MainActivity2::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
            finish() //Finish current screen
        } else {
            val intent = Intent(this@SplashActivity, LoginSignUpActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
            finish() //Finish current screen
        }
    }

    private fun setUserLanguage(){
        val language = SharedPrefs.getString("DEVICE_LANGUAGE")
        // A value that is not stored reads as "", so the `!!` never throw; without an
        // ACCESS_TOKEN the server answers with an error, and onError opens the login screen.
        val sendLanuage = SendLanuage(language!!)
        LoginSignUpWebServices.setLanguage(
                this@SplashActivity,
                SharedPrefs.getString("ACCESS_TOKEN")!!,
                sendLanuage,
                setUserLanguage)
    }

    // onError always opens the login screen. onSuccess and onFailure (no reply, such as when
    // offline) go on by IS_USER_LOGIN.
    val setUserLanguage: ResponseCallback = object : ResponseCallback {
        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            val intent = Intent(this@SplashActivity, LoginSignUpActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
            finish() //Finish current screen

        }

        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            goToNextScreen()

        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            goToNextScreen()
        }

    }
}
