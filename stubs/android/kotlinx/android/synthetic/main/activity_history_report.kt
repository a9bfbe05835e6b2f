// Stand-in for the Kotlin Android Extensions synthetic properties of activity_history_report.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_history_report

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvTitle: TextView get() = findViewById(R.id.mTvTitle)
val Activity.mllShare: LinearLayout get() = findViewById(R.id.mllShare)
