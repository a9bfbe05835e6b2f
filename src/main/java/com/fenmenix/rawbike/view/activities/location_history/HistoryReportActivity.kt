/*
 * Downloads a device's location history for a date range as an xlsx report, saves it to the public
 * Documents folder, parses it on a background thread and opens DemoTest with the parsed rows.
 * Control runs from onCreate through getIntData to exportHistory, then into responseCallback,
 * which calls writeResponseBodyToDisk and then importExcelDeal. The progress dialog is shown
 * before the request, hidden in every callback, shown again for the import and hidden when the
 * import ends. The file field is shared by the download path and the share button, so sharing only
 * works after a download has set it.
 */
package com.fenmenix.rawbike.view.activities.location_history

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import android.widget.Toolbar

import androidx.core.content.FileProvider

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.activities.demotest.DemoTest
import com.fenmenix.rawbike.view.adapter.ExcelAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.widgets.ExcelUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_history_report.*

import okhttp3.ResponseBody

/**
 * Used only to log the IOException caught in writeResponseBodyToDisk.
 */
private const val TAG = "data"

class HistoryReportActivity : BaseActivity(), View.OnClickListener,
    PermissionHelper.OnRequestPermissionsResult {
    private var startDate: String? = null
    private var endDate: String? = null
    private var mDeviceData: GetPositionArrayData? = null
    private var res: ResponseBody? = null
    /**
     * Assigned in writeResponseBodyToDisk before any bytes are written, and stays null until then.
     */
    private var file: File?=null
    private var adapterr: ExcelAdapter? = null
    /**
     * Replaced by the rows parsed from the downloaded sheet, each row a map keyed by Int.
     */
    var readExcelList: ArrayList<Map<Int, Any>>? = ArrayList()

    var permissionHelper: PermissionHelper?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_report)
        // The request starts here, before the permission result arrives, and both permission
        // callbacks are empty, so the download goes ahead whatever the user answers.
        getIntData()
        permissionHelper = PermissionHelper(this)
        permissionHelper?.checkAndRequestStoragePermission(this)
        onClick()
    }


    /**
     * This no-argument overload only registers the listeners; the clicks themselves are handled by
     * onClick(View).
     */
    fun onClick() {
        mllShare.setOnClickListener(this)
        mImgClose.setOnClickListener(this)
    }


    override fun onPermissionsGranted() {

    }

    override fun onPermissionsDenied() {

    }
    fun getIntData() {
        val intent = intent
        val bundle = intent.extras
        // Without extras nothing is loaded and no request is made.
        if (bundle != null) {
            val toolbar = findViewById<View>(R.id.mRlToolbar) as Toolbar
            startDate = bundle.getString("START_DATE")
            endDate = bundle.getString("END_DATE")
            // The intent must carry a GetPositionArrayData under this key, because a missing entry
            // makes the non-null cast throw.
            mDeviceData =
                bundle.getSerializable("DEVICE_DATA") as GetPositionArrayData
            mTvTitle?.let {
                it.text = mDeviceData?.name
            }
            // When offline, only the failure dialog is shown and the request is skipped.
            if (CommonMethods().isNetworkConnected(this)
            ) {
                exportHistory()
            } else {

                FailedConnection.showDialog(this,
                    getString(
                        R.string.connection
                    ), getString(R.string.failure_detection))
            }

        }
    }

    /**
     * Parses the saved file off the main thread and posts every toast and the navigation back to
     * the UI thread. Both branches hide the progress dialog that the caller showed.
     */
    private fun importExcelDeal(uri: Uri) {
        Thread(Runnable {
            runOnUiThread(Runnable {
                Toast.makeText(this, "Importing...", Toast.LENGTH_SHORT).show()
            })
            val list = ExcelUtil.readExcelNew(this, uri, uri.path)
            // A null or empty result counts as no data, and DemoTest is not opened.
            if (list != null && list!!.size > 0) {
                if (readExcelList != null)
                    // The old rows are cleared before the reference is swapped to the new list.
                    readExcelList!!.clear()

                readExcelList = list

                runOnUiThread {
                    val intend = Intent(this@HistoryReportActivity,DemoTest::class.java)
                    // The cast works because readExcelList is an ArrayList, which is Serializable.
                    // DemoTest builds its table from the period and device it is handed.
                    intend.putExtra("sheet",readExcelList as Serializable)
                    intend.putExtra("START_DATE", startDate).putExtra("END_DATE", endDate)
                    // The DEVICE_DATA sent on carries only the device id, not the object this
                    // activity received.
                    intend.putExtra("DEVICE_DATA", mDeviceData!!.id).putExtra("DEVICE_NAME", mDeviceData!!.name)
                    this@HistoryReportActivity.startActivity(intend)
                    ProgressDialog.hideDialog()
                    Toast.makeText(
                        this,
                        "successfully imported",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } else
                runOnUiThread {
                    ProgressDialog.hideDialog()
                    Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show()
                }
        }).start()


    }


    /**
     * Throws if the dates, the device or the stored ACCESS_TOKEN are null, because each one is
     * force-unwrapped.
     */
    private fun exportHistory() {
        ProgressDialog.showDialog(this);
        DeviceWebServices.exportHistory(
            this, SharedPrefs.getString(
                "ACCESS_TOKEN"
            )!!, FetchHistoryData(
                mDeviceData!!.id,
                startDate!!, endDate!!
            ), responseCallback
        );
    }

    /**
     * A property initializer runs at construction, so the callback exists before onCreate calls
     * exportHistory.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {


        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog();
            // The success payload is expected to be a ResponseBody.
            res = response as ResponseBody
            if (writeResponseBodyToDisk(res!!)) {
                // The dialog is reopened for the parse and closed by importExcelDeal, so the
                // "downloaded" toast appears while parsing is still running.
                ProgressDialog.showDialog(this@HistoryReportActivity)
                importExcelDeal(Uri.fromFile(file))
                Toast.makeText(this@HistoryReportActivity, "downloaded", Toast.LENGTH_LONG).show()


            } else {
                Toast.makeText(this@HistoryReportActivity, "downloaded not ", Toast.LENGTH_LONG).show()
            }


        }

        // A failure only closes the dialog and shows no message.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog();
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog();
            ErrorMessageDialog.showDialog(this@HistoryReportActivity, error)
        }


    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == mllShare.id) {
            file?.let {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "*/*"
                share.putExtra(Intent.EXTRA_SUBJECT, "Location history")
                // The content URI uses the authority formed from the package name plus
                // ".provider", and the read-grant flag lets the chosen app open it.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", it))
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(share, "Share Location History"))
            } ?: kotlin.run { Toast.makeText(this, "Please wait for download file", Toast.LENGTH_LONG).show() }
        } else if (id == mImgClose.id) {
            finish()
        }
    }

    // Saves the downloaded report into the public Documents folder.
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {

            // The name depends only on the current date string, so two downloads with the same
            // string write to the same file.
            val path: String = "report_" + CommonMethods().getcurrentDate() + ".xlsx"
            file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                path
            )

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Copies the body in chunks of up to 15000 bytes until read returns -1. For
                // example, a 40000-byte body takes reads of 15000, 15000 and 10000.
                val fileReader = ByteArray(15000)

                // Used only in the progress log, and it can be -1 when the server sends no length.
                val fileSize: Long = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                while (true) {
                    val read: Int = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read
                    Log.d("jhsbxhjs", "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()
                // Returning from inside the try still runs the finally block, which closes both
                // streams.
                return true
            } catch (e: IOException) {
                return false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            // Logs IOExceptions from the outer block, while a failed copy is already turned into
            // false by the inner catch.
            Log.d(TAG, e.toString());
            return false
        }
    }

    /**
     * Refreshes the adapter on the UI thread, but only when rows exist and an adapter has been
     * set.
     */
    private fun updateUI() {
        runOnUiThread {
            if (readExcelList != null && readExcelList!!.size > 0) {
                if (adapterr != null) adapterr!!.notifyDataSetChanged()
            }
        }
    }

}
