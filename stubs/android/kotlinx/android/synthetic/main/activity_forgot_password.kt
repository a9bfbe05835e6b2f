// Stand-in for the Kotlin Android Extensions synthetic properties of activity_forgot_password.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_forgot_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.mBtnSend: Button get() = findViewById(R.id.mBtnSend)
val Activity.mEdtEmail: EditText get() = findViewById(R.id.mEdtEmail)
val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvAlready: TextView get() = findViewById(R.id.mTvAlready)
val Activity.mTvDonAccount: TextView get() = findViewById(R.id.mTvDonAccount)
