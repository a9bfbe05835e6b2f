// Stand-in for the Kotlin Android Extensions synthetic properties of activity_alarm_detail.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_alarm_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.iv_arrow: ImageView get() = findViewById(R.id.iv_arrow)
val Activity.iv_settings: ImageView get() = findViewById(R.id.iv_settings)
val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvAlarmTime: TextView get() = findViewById(R.id.mTvAlarmTime)
val Activity.mTvAlert: TextView get() = findViewById(R.id.mTvAlert)
val Activity.mTvDeviceName: TextView get() = findViewById(R.id.mTvDeviceName)
val Activity.mTvTitle: TextView get() = findViewById(R.id.mTvTitle)
val Activity.mllShare: LinearLayout get() = findViewById(R.id.mllShare)
