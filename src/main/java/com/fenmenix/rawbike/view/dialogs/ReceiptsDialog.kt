/*
 * Shows a list of receipts in a vertical RecyclerView inside a full-width dialog with no title
 * bar. Back presses and outside taps do not close it. The ReceiptsDailogAdapter gets the list and
 * the caller's download callback, so actions on a row reach that listener. Each showDialog call
 * replaces the shared dialog field, so isDialogShow and hideDialog act only on the latest dialog.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.ReceiptDialogList
import com.fenmenix.rawbike.view.adapter.ReceiptsDailogAdapter
import java.util.ArrayList

object ReceiptsDialog {
    var dialog: Dialog? = null
    fun showDialog(
        activity: Activity,
        list: ArrayList<ReceiptDialogList>,
        onClickDownloadReceipt: ReceiptsDailogAdapter.OnClickDownloadReceipt
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false) 
        dialog?.setContentView(R.layout.layout_receipts_dialog)
        val mRecyclerView: RecyclerView? = dialog?.findViewById(R.id.mRecyclerView)
        val iv: ImageView? = dialog?.findViewById(R.id.mIvClose)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.adapter =  ReceiptsDailogAdapter(list,onClickDownloadReceipt)
        // The close icon is the way to dismiss, since the dialog is not cancelable.
        iv?.setOnClickListener {
            hideDialog();
        }
        // The transparent background leaves only the layout's own drawing visible; width matches
        // the parent and height wraps the list.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }
    fun isDialogShow(): Boolean = dialog?.isShowing == true

    fun hideDialog() {
        dialog?.dismiss()
    }
}
