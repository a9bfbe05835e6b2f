package com.fenmenix.rawbike.view.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.fenmenix.rawbike.R
import java.io.File

/**
 * Shows one PDF file per row, each in its own PDFView.
 */
class PdfViewAdapter(
    var context: Activity,
    var arrayList: ArrayList<File>,
) :
    RecyclerView.Adapter<PdfViewAdapter.ViewHolder>() {
    var list: ArrayList<String> = ArrayList()
    private var pos: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PdfViewAdapter.ViewHolder {
        // in this method we are inflating the layout
        // on below line we are creating a variable for
        // our layout inflater and passing our context to it.
        val layoutInflater = LayoutInflater.from(parent.context)
        // on below line we are inflating our layout
        // file for our recycler view items.
        val listItem = layoutInflater.inflate(R.layout.layout_receipt_viewer, parent, false)

        return PdfViewAdapter.ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pdfView = itemView.findViewById<PDFView>(R.id.pdfView)

    }

    override fun onBindViewHolder(
        holder: PdfViewAdapter.ViewHolder, @SuppressLint("RecyclerView") position: Int
    ) {

        // The file is loaded again on every bind, including when a holder is recycled for another
        // row.
        showPdfFromFile(arrayList[position],holder.pdfView)

    }

    private fun showPdfFromFile(file: File, pdfView: PDFView) {

        // Opens with no password on page 0, scrolling vertically, with swipe and double-tap
        // enabled. Page errors are only logged.
        pdfView.fromFile(file)

            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError(OnPageErrorListener { page, t -> Log.d("Error","sbxhsbchd") })
            .load()

    }

}
