// Stand-in for the Kotlin Android Extensions synthetic properties of activity_splash.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import com.fenmenix.rawbike.R

val Activity.mImgGlobe: ImageView get() = findViewById(R.id.mImgGlobe)
val Activity.mImgLogo: ImageView get() = findViewById(R.id.mImgLogo)
val Activity.mImgMarker: ImageView get() = findViewById(R.id.mImgMarker)
