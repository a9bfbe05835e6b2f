/*
 * A start screen that plays a looping video from the app's raw resources behind two buttons. The
 * login button opens LoginActivity and the sign-up button opens SignUpActivityNew, and either one
 * finishes this screen. The video and the animation are set up again in every onResume.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.fenmenix.rawbike.R
import kotlinx.android.synthetic.main.activity_login_sign_up.*

class LoginSignUpActivity : BaseActivity(), View.OnClickListener {
    var rotation: Animation?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_login_sign_up)
        getScreenSize()
        setClick()

    }

    private fun configureVideoView(){
        // The android.resource URI combines the package name with the raw resource id, so
        // VideoView loads the file bundled in the APK.
        videoView1.setVideoPath("android.resource://com.fenmenix.rawbike/" + R.raw.fuelsreel2_1)
        // Looping is set on the MediaPlayer in the prepared callback, because the player is only
        // handed out once the video is prepared.
        videoView1.setOnPreparedListener { mp -> mp.isLooping = true }
        videoView1.start()
    }

    override fun onResume() {
        super.onResume()
        setAnimation()
        // Running this on every resume restarts playback each time the screen comes back to the
        // foreground.
        configureVideoView()
    }

    fun setAnimation(){
        rotation = AnimationUtils.loadAnimation(this, R.anim.anim_login)
        // fillAfter keeps the animation's final transformation after it ends instead of snapping
        // back.
        rotation?.fillAfter= true
    }

    fun getScreenSize(){
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels
        val width = metrics.widthPixels
        val linLoginWidth = width*2
        val linLoginHeight = height*3


        // This is a third of the screen height; for example, a height of 1920 logs 640.
        val heightCal = height/3
        Log.d("data",width.toString())
        Log.d("databomargin",heightCal.toString())

        val linLoginParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        linLoginParams.setMargins(-linLoginWidth/2, 0, 0, -linLoginHeight/2)
    }

    fun setClick(){
        mBtnLogin.setOnClickListener(this)
        mBtnSignUp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mBtnLogin->{
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }
            R.id.mBtnSignUp->{
                startActivity(Intent(this,SignUpActivityNew::class.java))
                finish()
            }
        }
    }

}
