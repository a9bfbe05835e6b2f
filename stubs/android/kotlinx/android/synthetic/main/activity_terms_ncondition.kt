// Stand-in for the Kotlin Android Extensions synthetic properties of activity_terms_ncondition.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_terms_ncondition

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvAccept: TextView get() = findViewById(R.id.mTvAccept)
val Activity.mTvDecline: TextView get() = findViewById(R.id.mTvDecline)
val Activity.mTvToolTitle: TextView get() = findViewById(R.id.mTvToolTitle)
