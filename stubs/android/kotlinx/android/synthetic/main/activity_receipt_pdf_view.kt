// Stand-in for the Kotlin Android Extensions synthetic properties of activity_receipt_pdf_view.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_receipt_pdf_view

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R

val Activity.iv_back_as: ImageView get() = findViewById(R.id.iv_back_as)
val Activity.mImgDownload: ImageView get() = findViewById(R.id.mImgDownload)
val Activity.mRecyclerPdf: RecyclerView get() = findViewById(R.id.mRecyclerPdf)
