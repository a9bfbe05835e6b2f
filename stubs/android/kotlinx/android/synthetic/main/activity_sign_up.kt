// Stand-in for the Kotlin Android Extensions synthetic properties of activity_sign_up.xml: one property
// per view id the activity uses, looked up on the activity's content view. The IMEI rows of mRecycler
// reuse four ids of mllIMEI; the plugin cached the views it found first, mllIMEI's, so those four
// are looked up inside mllIMEI.
package kotlinx.android.synthetic.main.activity_sign_up

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R

val Activity.mBtnSignUp: Button get() = findViewById(R.id.mBtnSignUp)
val Activity.mEdtConPassword: EditText get() = findViewById(R.id.mEdtConPassword)
val Activity.mEdtConfrimEmail: EditText get() = findViewById(R.id.mEdtConfrimEmail)
val Activity.mEdtEmail: EditText get() = findViewById(R.id.mEdtEmail)
val Activity.mEdtName: EditText get() = findViewById(R.id.mEdtName)
val Activity.mEdtPassword: EditText get() = findViewById(R.id.mEdtPassword)
val Activity.mEdtTextImei: EditText get() = findViewById(R.id.mEdtTextImei)
val Activity.mImgCheckConEmail: ImageView get() = findViewById(R.id.mImgCheckConEmail)
val Activity.mImgCheckConPass: ImageView get() = findViewById(R.id.mImgCheckConPass)
val Activity.mImgCheckEmail: ImageView get() = findViewById(R.id.mImgCheckEmail)
val Activity.mImgCheckPass: ImageView get() = findViewById(R.id.mImgCheckPass)
val Activity.mImgText: ImageView get() = mllIMEI.findViewById(R.id.mImgText)
val Activity.mRecycler: RecyclerView get() = findViewById(R.id.mRecycler)
val Activity.mRlConPassword: RelativeLayout get() = findViewById(R.id.mRlConPassword)
val Activity.mRlConfrimEmail: RelativeLayout get() = findViewById(R.id.mRlConfrimEmail)
val Activity.mRlPassword: RelativeLayout get() = findViewById(R.id.mRlPassword)
val Activity.mTvAddIme: TextView get() = findViewById(R.id.mTvAddIme)
val Activity.mTvAlready: TextView get() = findViewById(R.id.mTvAlready)
val Activity.mTvIMEI: TextView get() = findViewById(R.id.mTvIMEI)
val Activity.mView: View get() = mllIMEI.findViewById(R.id.mView)
val Activity.mllIMEI: LinearLayout get() = findViewById(R.id.mllIMEI)
val Activity.mllScanner: LinearLayout get() = mllIMEI.findViewById(R.id.mllScanner)
val Activity.mllText: LinearLayout get() = mllIMEI.findViewById(R.id.mllText)
