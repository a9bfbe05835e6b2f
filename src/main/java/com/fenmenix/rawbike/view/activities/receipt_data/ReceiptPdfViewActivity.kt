/*
 * Shows a list of PDF files handed in by the launching screen and lets the user share all of them
 * at once. The file list arrives as a serializable extra under "FILE_PATH" and is given to
 * PdfViewAdapter, which fills a vertical RecyclerView. The download icon turns each file into a
 * content URI through the app's FileProvider and sends them together in one ACTION_SEND_MULTIPLE
 * chooser.
 */
package com.fenmenix.rawbike.view.activities.receipt_data

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.barteksc.pdfviewer.PDFView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.view.adapter.PdfViewAdapter

import kotlinx.android.synthetic.main.activity_receipt_pdf_view.*

import java.io.File

class ReceiptPdfViewActivity : AppCompatActivity() {
    /**
     * Holds every file that is both displayed and shared; onCreate replaces it with the intent's
     * list before setRecyclerView reads it.
     */
    var filePath: ArrayList<File> = ArrayList()
    var adapter: PdfViewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_pdf_view)
        // The launching screen must put the files under "FILE_PATH" as a serializable ArrayList of
        // File.
        filePath = intent.extras?.getSerializable("FILE_PATH") as ArrayList<File>

        setRecyclerView()

        mImgDownload.setOnClickListener {
            val intentShareFile = Intent()
            intentShareFile.action = Intent.ACTION_SEND_MULTIPLE
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.")
            // A wildcard MIME type lets the chooser offer any app that accepts multiple streams.
            intentShareFile.type = "*/*"

            val uriArrayList: ArrayList<Uri> = ArrayList()
            for (file in filePath) {
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider authority declared for the app, or getUriForFile throws.
                uriArrayList.add(
                    FileProvider.getUriForFile(
                        this,
                        applicationContext.packageName + ".provider",

                        file
                    )
                )
            }

            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList)
            startActivity(Intent.createChooser(intentShareFile, "Share Location"))
        }

        iv_back_as.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Loads one file into the given PDFView from its first page, scrolling vertically, with swipe
     * and double-tap zoom; page errors are only logged.
     */
    private fun showPdfFromFile(file: File?, pdfView: PDFView, pageNumber: Int) {
        pdfView.fromFile(file)
            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError { page, error ->
                Log.d(
                    "Error",
                    "error"
                )
            }
            .load()
    }

    fun setRecyclerView() {
        mRecyclerPdf.layoutManager = LinearLayoutManager(this)
        adapter = PdfViewAdapter(this, filePath)
        mRecyclerPdf.adapter = adapter
    }


}
