/*
 * Queues a PDF download with the system DownloadManager into the public Downloads folder and
 * reports the outcome to a DownloadPdfListerner. downloadPdf builds and enqueues the request, then
 * starts a background thread that reads the download's row by its id and passes each status to
 * statusMessage. Only success or failure reaches the listener, posted to the main thread. Paused,
 * pending and running statuses only yield a message string.
 */
package com.fenmenix.rawbike.view.service

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.view.activities.receipt_data.DownloadPdfListerner
import java.io.File

object SavePdfUtil {

    /**
     * Used both as the name of the folder made at the start of downloadPdf and as the prefix of
     * every file name, so changing it changes both for later downloads.
     */
    var swetrack = "swetrack"
    fun downloadPdf(
        context: Activity,
        url: String,
        downloadPdfListerner: DownloadPdfListerner
    ) {
        // The file itself goes where setDestinationInExternalPublicDir below puts it, directly
        // under the public Downloads folder, not inside this folder.
        val direct = File(
            Environment.DIRECTORY_DOWNLOADS + "/" + swetrack + "/"
        )
        if (!direct.exists()) {
            direct.mkdirs()
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val date = CommonMethods().getcurrentDate()
        // The date is to the minute, so a nano time keeps the downloads of one minute apart.
        val fileName = "${swetrack}_${date}_${System.nanoTime()}.pdf"
        // Wi-Fi or mobile data are allowed but roaming is not. The title shown in the system UI is
        // the generated file name.
        val request = DownloadManager.Request(downloadUri).apply {
            setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        or DownloadManager.Request.NETWORK_MOBILE
            ).setAllowedOverRoaming(false).setTitle(fileName)
                .setDescription("")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // enqueue returns the download id, which the query below filters on so only this download
        // is read.
        val reference = manager.enqueue(request)
        val query = DownloadManager.Query().setFilterById(reference)
        // Polls the download status until the download has finished
        object : Thread() {
            override fun run() {
                var downloading = true
                while (downloading) {
                    val cursor: Cursor = manager.query(query)
                    // The query is filtered to the one enqueued id, so the first row is this
                    // download. No row is left once the download is cancelled or removed, which
                    // ends it as failed.
                    if (!cursor.moveToFirst()) {
                        cursor.close()
                        statusMessage(DownloadManager.STATUS_FAILED, File(fileName), downloadPdfListerner)
                        break
                    }
                    // A successful or failed status ends the loop after this pass, so the final
                    // status is still reported once below.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)).let {
                            it == DownloadManager.STATUS_SUCCESSFUL || it == DownloadManager.STATUS_FAILED
                        }) {
                        downloading = false
                    }
                    val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                    // This path matches the destination given to the request, so the listener gets
                    // the saved file's location.
                    val path = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        fileName
                    )
                    statusMessage(status, path, downloadPdfListerner)
                    cursor.close()
                }
            }
        }.start()
    }

    /**
     * Maps a DownloadManager status to a message. The thread calling it is not the main thread, so
     * listener callbacks are posted to the main looper.
     */
    private fun statusMessage(
        status: Int,
        path: File, listener: DownloadPdfListerner
    ): String {
        var message = ""
        when (status) {
            DownloadManager.STATUS_FAILED -> {
                Handler(Looper.getMainLooper()).post {
                    listener.onDownloadFail("Download has been failed, please try again")
                }

                message = "Download has been failed, please try again"
            }
            DownloadManager.STATUS_PAUSED -> message = "Paused"
            DownloadManager.STATUS_PENDING -> message = "Pending"
            DownloadManager.STATUS_RUNNING -> message = "Downloading..."
            DownloadManager.STATUS_SUCCESSFUL -> {
                Handler(Looper.getMainLooper()).post {
                    listener.onDownloadComplete("Download completed", path)
                }
                message = "Saved"
            }
            else -> message = "There's nothing to download"
        }
        return message
    }
}
