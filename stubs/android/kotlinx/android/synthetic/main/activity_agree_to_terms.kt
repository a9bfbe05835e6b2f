// Stand-in for the Kotlin Android Extensions synthetic properties of activity_agree_to_terms.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_agree_to_terms

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.mBtnCreateAccount: Button get() = findViewById(R.id.mBtnCreateAccount)
val Activity.mImgCheck: ImageView get() = findViewById(R.id.mImgCheck)
val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvToolTitle: TextView get() = findViewById(R.id.mTvToolTitle)
