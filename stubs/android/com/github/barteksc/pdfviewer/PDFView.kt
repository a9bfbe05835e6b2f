// Stand-in for android-pdf-viewer's PDFView: a FrameLayout with the configurator chain the app
// calls. load() reads the page count with Android's PdfRenderer and shows the default page
// through it; where PdfRenderer cannot run, the count comes from the file's page objects (1 if
// none are readable) and nothing is drawn. A missing file or one that is no PDF goes to
// onPageError. Swipe and double-tap settings are kept for reading; the view shows one page.
// No custom XML attributes.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class PDFView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val pageView = ImageView(context).apply { adjustViewBounds = true }

    /** Pages of the loaded document; 0 before load() or after a failed one. */
    var pageCount = 0
        private set
    var currentPage = 0
        private set
    var file: File? = null
        private set
    var isSwipeEnabled = true
        private set
    var isSwipeHorizontal = false
        private set
    var isDoubletapEnabled = true
        private set

    init {
        addView(pageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun fromFile(file: File?): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File?) {
        private var defaultPage = 0
        private var swipe = true
        private var horizontal = false
        private var doubletap = true
        private var onPageError: OnPageErrorListener? = null

        /** PdfRenderer opens no encrypted files, so a password changes nothing here. */
        fun password(password: String?): Configurator = this
        fun defaultPage(page: Int): Configurator = apply { defaultPage = page }
        fun enableSwipe(enable: Boolean): Configurator = apply { swipe = enable }
        fun swipeHorizontal(horizontal: Boolean): Configurator = apply { this.horizontal = horizontal }
        fun enableDoubletap(enable: Boolean): Configurator = apply { doubletap = enable }
        fun onPageError(listener: OnPageErrorListener?): Configurator = apply { onPageError = listener }

        fun load() {
            this@PDFView.file = file
            isSwipeEnabled = swipe
            isSwipeHorizontal = horizontal
            isDoubletapEnabled = doubletap
            pageView.setImageDrawable(null)
            try {
                if (file == null || !file.canRead()) throw FileNotFoundException(file?.path ?: "no file")
                val head = ByteArray(5)
                val read = file.inputStream().use { it.read(head) }
                if (read < 5 || String(head, Charsets.ISO_8859_1) != "%PDF-") throw IOException("not a PDF: ${file.path}")
                pageCount = render(file) ?: countPages(file)
                currentPage = defaultPage.coerceIn(0, pageCount - 1)
            } catch (e: Exception) {
                pageCount = 0
                currentPage = 0
                onPageError?.onPageError(defaultPage, e)
            }
        }

        /** The page count, with the default page drawn, or null when PdfRenderer cannot run here. */
        private fun render(file: File): Int? = try {
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                val count = renderer.pageCount
                if (count > 0) {
                    renderer.openPage(defaultPage.coerceIn(0, count - 1)).use { page ->
                        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        pageView.setImageBitmap(bitmap)
                    }
                }
                count
            }
        } catch (e: Throwable) {
            if (e is SecurityException) throw e
            null
        }

        /** Counts the page objects ("/Type /Page", not "/Pages") of the file. */
        private fun countPages(file: File): Int {
            val text = String(file.readBytes(), Charsets.ISO_8859_1)
            return Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count().coerceAtLeast(1)
        }
    }
}
