/*
 * Contract through which a PDF download reports its saved file or a failure message.
 */
package com.fenmenix.rawbike.view.activities.receipt_data

import java.io.File

interface DownloadPdfListerner {


    fun onDownloadComplete(msg: String, filePath: File)
    fun onDownloadFail(msg: String)
}
