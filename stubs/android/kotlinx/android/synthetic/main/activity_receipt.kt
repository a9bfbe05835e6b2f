// Stand-in for the Kotlin Android Extensions synthetic properties of activity_receipt.xml: one property
// per view id the activity uses, looked up on the activity's content view.
package kotlinx.android.synthetic.main.activity_receipt

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R

val Activity.iv_back_as: ImageView get() = findViewById(R.id.iv_back_as)
val Activity.mBtnGetReceipts: Button get() = findViewById(R.id.mBtnGetReceipts)
val Activity.mRecyclerMonth: RecyclerView get() = findViewById(R.id.mRecyclerMonth)
val Activity.noReceipt: TextView get() = findViewById(R.id.noReceipt)
