// Stand-in for the Kotlin Android Extensions synthetic properties of activity_create_geofence.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_create_geofence

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenmenix.rawbike.R

/**
 * Each property here calls findViewById on every read, unlike Kotlin Android Extensions, which by
 * default caches each view in the activity after its first lookup.
 */
val Activity.iv_arrow: ImageView get() = findViewById(R.id.iv_arrow)
val Activity.iv_lock: ImageView get() = findViewById(R.id.iv_lock)
val Activity.iv_settings: ImageView get() = findViewById(R.id.iv_settings)
val Activity.iv_vehicles: ImageView get() = findViewById(R.id.iv_vehicles)
val Activity.mImgBack: ImageView get() = findViewById(R.id.mImgBack)
val Activity.mImgChooseV: ImageView get() = findViewById(R.id.mImgChooseV)
val Activity.mImgCollspe: ImageView get() = findViewById(R.id.mImgCollspe)
val Activity.mImgDefault: ImageView get() = findViewById(R.id.mImgDefault)
val Activity.mImgDraw: ImageView get() = findViewById(R.id.mImgDraw)
val Activity.mImgExpand: ImageView get() = findViewById(R.id.mImgExpand)
val Activity.mImgSelectAll: ImageView get() = findViewById(R.id.mImgSelectAll)
val Activity.mRlViewLine: RelativeLayout get() = findViewById(R.id.mRlViewLine)
val Activity.mTvGeoName: TextView get() = findViewById(R.id.mTvGeoName)
val Activity.mTvSaveGeo: TextView get() = findViewById(R.id.mTvSaveGeo)
val Activity.mTvTitle: TextView get() = findViewById(R.id.mTvTitle)
val Activity.mllChooseVe: LinearLayout get() = findViewById(R.id.mllChooseVe)
val Activity.mllDefault: LinearLayout get() = findViewById(R.id.mllDefault)
val Activity.mllDraw: LinearLayout get() = findViewById(R.id.mllDraw)
val Activity.mllExpandCol: LinearLayout get() = findViewById(R.id.mllExpandCol)
val Activity.mllSelectVe: LinearLayout get() = findViewById(R.id.mllSelectVe)
val Activity.mllUpdateName: LinearLayout get() = findViewById(R.id.mllUpdateName)
