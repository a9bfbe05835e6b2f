/*
 * Shows a PDF file in a full-width dialog with no title bar and a transparent window background.
 * Back presses and outside taps do not close it; the close icon calls hideDialog. showDialog
 * builds the dialog, finds the PDF view and close icon in the layout, passes the file to
 * showPdfFromFile, then sizes and shows the window. Each call overwrites the shared dialog field,
 * so isDialogShow and hideDialog only see the latest dialog.
 */
package com.fenmenix.rawbike.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.github.barteksc.pdfviewer.PDFView
import com.fenmenix.rawbike.R
import java.io.File

object ReceiptViewerDialog {
    var dialog: Dialog? = null
    fun showDialog(
        activity: Activity,
        filePath: File,
    ) {
        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false) 
        dialog?.setContentView(R.layout.layout_receipt_viewer)
        Log.d("filePath",filePath.toString())
        val pdfView :PDFView?  = dialog?.findViewById(R.id.pdfView)
        val iv: ImageView? = dialog?.findViewById(R.id.mIvClose)
        // The !! throws if the layout has no view with id pdfView.
        showPdfFromFile(filePath,pdfView!!)
        iv?.setOnClickListener {
            hideDialog()
        }
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()
    }

    private fun showPdfFromFile(file: File, pdfView: PDFView) {
        // Opens the first page with vertical swiping and double-tap on; page errors are only
        // logged.
        pdfView.fromFile(file)
            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError { _, _ ->
                Log.d("Error","sbxhsbchd")
            }
            .load()
    }
    /**
     * False when no dialog has been created yet.
     */
    fun isDialogShow(): Boolean = dialog?.isShowing == true

    fun hideDialog() {
        dialog?.dismiss()
    }
}
