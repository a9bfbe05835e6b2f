/*
 * Shows the user's receipts grouped by month and downloads the chosen ones as PDFs. On create it
 * asks for storage permission, wires the buttons and requests the receipt list. The success
 * callback parses the JSON array into listReceipts, getData groups it into monthGroups, and
 * setRecycler sorts those groups and hands them to the month adapter. Receipt taps come back
 * through onClickReceiptsYear, which toggles links in selectedLinks. The download button copies
 * that selection into list and starts one SavePdfUtil download per link, and onDownloadComplete
 * collects the files and opens ReceiptPdfViewActivity once all have arrived.
 */
package com.fenmenix.rawbike.view.activities.receipt_data

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.ReceiptData
import com.fenmenix.rawbike.modal.responsemodel.ReceiptListResponse
import com.fenmenix.rawbike.modal.responsemodel.ReceiptSubList
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.adapter.MonthAdapterReceipt
import com.fenmenix.rawbike.view.adapter.YearAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.service.SavePdfUtil
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Collections
import kotlinx.android.synthetic.main.activity_receipt.*
import org.json.JSONArray
import org.json.JSONObject

class ReceiptActivity : BaseActivity(), YearAdapter.OnClickReceipt, PermissionHelper.OnRequestPermissionsResult,
        DownloadPdfListerner {
    var permissionHelper: PermissionHelper? = null

    var selectedLink: String? = null
    /**
     * Receipts parsed from the server response, in the order of the JSON array; getData reads them
     * to build the groups.
     */
    var listReceipts: ArrayList<ReceiptListResponse> = ArrayList()
    /**
     * Month names in the order their runs start; until setRecycler sorts, the group for
     * titleList[i] sits at monthGroups[i].
     */
    var titleList: ArrayList<String> = ArrayList()
    /**
     * Groups handed to MonthAdapterReceipt; getData fills them and setRecycler orders them by
     * month.
     */
    val monthGroups: ArrayList<ReceiptSubList> = ArrayList()
    /**
     * Receipts of the month run being built; it is cleared and reused for each new run, so a
     * finished group takes a copy.
     */
    val subcatList: ArrayList<ReceiptData> = ArrayList()
    var tempsubcatList: ArrayList<ReceiptData> = ArrayList()
    /**
     * Files finished in the current download batch, in callback order; its size is compared with
     * list to detect the end of the batch.
     */
    var listFilePath: ArrayList<File> = ArrayList()

    /**
     * Snapshot of selectedLinks taken on the download tap, so the batch size stays fixed even if
     * the selection changes during the downloads.
     */
    var list = ArrayList<String>()
    /**
     * Links toggled by receipt taps; each link is held at most once.
     */
    val selectedLinks = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)
        permissionHelper = PermissionHelper(this)

        if (permissionHelper != null) {
            permissionHelper!!.checkAndRequestStoragePermission(this)
        }
        setClick()
        getReceiptsData()
    }

    fun setClick() {
        iv_back_as.setOnClickListener {
            onBackPressed()
        }
        mBtnGetReceipts.setOnClickListener {

            // Permission is checked at click time because the permission callbacks do nothing;
            // from Android 11 on it is not needed (see PermissionHelper).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Each tap downloads the current selection as a new batch.
                list.clear()
                list.addAll(selectedLinks)
                listFilePath.clear()
                if (list.size > 0) {
                    // One dialog covers the whole batch; every download reports back to this
                    // activity, which hides it on the last success or on any failure.
                    if (!ProgressDialog.isDialogShowing())
                        ProgressDialog.showDialog(this)
                    for (i in list.indices) {


                        SavePdfUtil.downloadPdf(this, list[i], this)
                    }
                } else {
                    val msg = this.getString(R.string.home_receiptdate_pleaseslectitemtodwpdf)

                    com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog.showDialog(this, msg)
                }
            } else {
                val msg = this.getString(R.string.home_receiptdate_permissiondeniedpleaseallow)

                com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog.showDialog(this, msg)
            }
        }
    }

    fun setRecycler() {
        // Each title is parsed as a full month name in the default locale, giving a date in that
        // month, so groups follow calendar order from January to December whatever their year.
        Collections.sort(monthGroups, object : Comparator<ReceiptSubList> {
            override fun compare(o1: ReceiptSubList, o2: ReceiptSubList): Int {
                val sdf = SimpleDateFormat("MMMM")
                return sdf.parse(o1.title).compareTo(sdf.parse(o2.title))
            }
        })
        mRecyclerMonth.layoutManager = LinearLayoutManager(this@ReceiptActivity)
        // The activity itself is passed as the third argument; it implements
        // YearAdapter.OnClickReceipt, whose onClickReceiptsYear keeps the selection.
        mRecyclerMonth.adapter = MonthAdapterReceipt(this@ReceiptActivity, monthGroups, this)
    }

    fun getReceiptsData() {
        // Each of the three callback methods hides this dialog again.
        ProgressDialog.showDialog(this@ReceiptActivity)
        SettingWebServices.getReceiptsData(
                this@ReceiptActivity,
                SharedPrefs.getString("ACCESS_TOKEN")!!,
                responseCallback
        )
    }

    /**
     * Handles the receipt list request: success parses and displays the receipts, failure only
     * closes the progress dialog, and an error string is shown in a dialog.
     */
    val responseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The response must be the raw text of a JSON array whose elements carry date,
            // receiptlink and type.
            val responseReceipt = response as String
            val jsonArraysTrip = JSONArray(responseReceipt)
            for (i in 0 until jsonArraysTrip.length()) {
                val jsonObjectTrip = jsonArraysTrip[i] as JSONObject
                // A value shaped like yyyy-MM-ddTHH:mm:ss.SSS splits into date yyyy-MM-dd and time
                // HH:mm:ss, with the fraction after the dot dropped; both are rejoined with a
                // space for fullDate and for the month and year lookups.
                val date = jsonObjectTrip.getString("date").split("T")[0]
                val time = jsonObjectTrip.getString("date").split("T")[1].split(".")[0]
                val url = jsonObjectTrip.getString("receiptlink")
                val fullDate: String = date + " " + time
                val type = jsonObjectTrip.getString("type")
                val monthName = CommonMethods().getMonthame(this@ReceiptActivity, date + " " + time)
                val year = CommonMethods().getYear(this@ReceiptActivity, date + " " + time)

                val listResponse = ReceiptListResponse(url, fullDate, type, monthName, year)
                listReceipts.add(listResponse)
            }
            // getData builds on titleList, subcatList and monthGroups as they stand.
            getData()
            noReceipt()
        }

        override fun onFailure(throwable: Throwable) {
            // No message is shown here and the list stays as it was.
            ProgressDialog.hideDialog()

        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog.showDialog(this@ReceiptActivity, error)
        }

    }

    private fun noReceipt() {
        // The placeholder is hidden only when at least one receipt was parsed; with none it keeps
        // its layout visibility.
        if (listReceipts.size > 0) {
            noReceipt?.visibility = View.GONE
        }
    }

    // Groups the receipts into one sub list per month and fills monthGroups
    fun getData() {
        // Receipts are grouped by runs of the same monthName. When a new month starts, the
        // finished group is copied and inserted at its title's index. For example, May, May, June
        // gives May with two items and June with one. A month seen earlier (another year) joins
        // its own group.
        for (i in listReceipts.indices) {
            if (!titleList.contains(listReceipts[i].monthName)) {

                // The first receipt has no finished run to close, so only later month changes
                // store a group.
                if (titleList.isNotEmpty()) {
                    tempsubcatList = ArrayList()
                    // A copy is stored because subcatList is cleared just below and reused for the
                    // next month.
                    tempsubcatList.addAll(subcatList)
                    val temptitle: String = titleList[titleList.size - 1]
                    val exp: ReceiptData = ReceiptData(listReceipts[i].year, listReceipts[i].type, listReceipts[i].receiptlink, false)
                    val exp2: ReceiptSubList = ReceiptSubList(temptitle, tempsubcatList, false)
                    // Here titleList.size - 1 equals the current size of monthGroups, so the
                    // finished group is appended in run order.
                    monthGroups.add(titleList.size - 1, exp2)
                }
                subcatList.clear()
                titleList.add(listReceipts[i].monthName)
                subcatList.add(ReceiptData(listReceipts[i].year, listReceipts[i].type, listReceipts[i].receiptlink, false))

            } else {
                val receipt = ReceiptData(listReceipts[i].year, listReceipts[i].type, listReceipts[i].receiptlink, false)
                // A repeated month either continues the current run or is added to the group
                // already stored under that title.
                if (titleList.last() == listReceipts[i].monthName) subcatList.add(receipt)
                else monthGroups.first { it.title == listReceipts[i].monthName }.list.add(receipt)
            }

            // On the last receipt the open run is closed the same way, since no later month change
            // would store it.
            if (i == listReceipts.size - 1 && titleList.isNotEmpty()) {
                tempsubcatList = ArrayList()
                tempsubcatList.addAll(subcatList)
                val temptitle: String = titleList[titleList.size - 1]
                val exp2: ReceiptSubList = ReceiptSubList(temptitle, tempsubcatList, false)
                // The title is matched by lower-case month name and replaced with that month's
                // string resource, e.g. a title containing march becomes R.string.march; a title
                // matching none keeps its text.
                if (exp2.title.contains("january")) {
                    exp2.title = (this.getString(R.string.january))
                } else if (exp2.title.contains("february")) {
                    exp2.title = (this.getString(R.string.february))
                } else if (exp2.title.contains("march")) {
                    exp2.title = (this.getString(R.string.march))
                } else if (exp2.title.contains("april")) {
                    exp2.title = (this.getString(R.string.april))
                } else if (exp2.title.contains("may")) {
                    exp2.title = (this.getString(R.string.may))
                } else if (exp2.title.contains("june")) {
                    exp2.title = (this.getString(R.string.june))
                } else if (exp2.title.contains("july")) {
                    exp2.title = (this.getString(R.string.july))
                } else if (exp2.title.contains("august")) {
                    exp2.title = (this.getString(R.string.august))
                } else if (exp2.title.contains("september")) {
                    exp2.title = (this.getString(R.string.september))
                } else if (exp2.title.contains("october")) {
                    exp2.title = (this.getString(R.string.october))
                } else if (exp2.title.contains("november")) {
                    exp2.title = (this.getString(R.string.november))
                } else if (exp2.title.contains("december")) {
                    exp2.title = (this.getString(R.string.december))
                }
                monthGroups.add(titleList.size - 1, exp2)
            }
        }
        // Sorting and adapter setup also run when listReceipts is empty, which gives an empty
        // list.
        setRecycler()

    }

    override fun onClickReceiptsYear(position: Int, link: String) {
        // A second tap on the same link deselects it.
        if (selectedLinks.contains(link)) {
            selectedLinks.remove(link)
        } else {
            selectedLinks.add(link)
        }
        // The download button is shown only while something is selected.
        if (selectedLinks.size > 0) {
            mBtnGetReceipts.visibility = View.VISIBLE
        } else {
            mBtnGetReceipts.visibility = View.GONE

        }

    }

    override fun onPermissionsDenied() {

    }

    override fun onPermissionsGranted() {
    }

    override fun onDownloadComplete(msg: String, filePath: File) {
        listFilePath.add(filePath)
        // The viewer opens once as many files as batch links have arrived, e.g. on the third
        // success for three links; if a download reports a failure instead, the count stays short
        // and the viewer does not open for that batch.
        if (listFilePath.size == list.size) {
            if (ProgressDialog.isDialogShowing())
                ProgressDialog.hideDialog()

            val viewPDF = Intent(this, ReceiptPdfViewActivity::class.java)
            // The ArrayList of files goes under FILE_PATH as a Serializable, in the order the
            // downloads finished.
            viewPDF.putExtra("FILE_PATH", listFilePath as Serializable)
            startActivity(viewPDF)
        }
    }

    override fun onDownloadFail(msg: String) {
        if (ProgressDialog.isDialogShowing())
            ProgressDialog.hideDialog()
        // Several failures in one batch show a single error dialog, because another is skipped
        // while one is showing.
        if (!ErrorMessageDialog.isDialogShow())
            ErrorMessageDialog.showDialog(this, msg)
    }
}
