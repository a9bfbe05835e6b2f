// Stand-in for the Kotlin Android Extensions synthetic properties of activity_my_motor_cycle.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_my_motor_cycle

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmenix.rawbike.R

val Activity.iv_arrow: ImageView get() = findViewById(R.id.iv_arrow)
val Activity.iv_settings: ImageView get() = findViewById(R.id.iv_settings)
val Activity.mImgClose: ImageView get() = findViewById(R.id.mImgClose)
val Activity.mTvAddress: TextView get() = findViewById(R.id.mTvAddress)
val Activity.mTvCoordinats: TextView get() = findViewById(R.id.mTvCoordinats)
val Activity.mTvLastConnection: TextView get() = findViewById(R.id.mTvLastConnection)
val Activity.mTvPositionTime: TextView get() = findViewById(R.id.mTvPositionTime)
val Activity.mTvSpeed: TextView get() = findViewById(R.id.mTvSpeed)
val Activity.mTvTitle: TextView get() = findViewById(R.id.mTvTitle)
val Activity.mllShare: LinearLayout get() = findViewById(R.id.mllShare)
