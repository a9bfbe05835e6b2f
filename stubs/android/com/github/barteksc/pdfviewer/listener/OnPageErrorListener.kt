// Stand-in for android-pdf-viewer's OnPageErrorListener: told when a page cannot be loaded.
package com.github.barteksc.pdfviewer.listener

fun interface OnPageErrorListener {
    fun onPageError(page: Int, t: Throwable?)
}
