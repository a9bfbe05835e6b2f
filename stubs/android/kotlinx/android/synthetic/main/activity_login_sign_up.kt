// Stand-in for the Kotlin Android Extensions synthetic properties of activity_login_sign_up.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_login_sign_up

import android.app.Activity
import android.widget.Button
import android.widget.VideoView
import com.fenmenix.rawbike.R

val Activity.mBtnLogin: Button get() = findViewById(R.id.mBtnLogin)
val Activity.mBtnSignUp: Button get() = findViewById(R.id.mBtnSignUp)
val Activity.videoView1: VideoView get() = findViewById(R.id.videoView1)
