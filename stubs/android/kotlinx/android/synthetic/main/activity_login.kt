// Stand-in for the Kotlin Android Extensions synthetic properties of activity_login.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.mBtnLogin: Button get() = findViewById(R.id.mBtnLogin)
val Activity.mEdtEmail: EditText get() = findViewById(R.id.mEdtEmail)
val Activity.mEdtPassword: EditText get() = findViewById(R.id.mEdtPassword)
val Activity.mTvDonAccount: TextView get() = findViewById(R.id.mTvDonAccount)
val Activity.mTvForgotPassword: TextView get() = findViewById(R.id.mTvForgotPassword)
