/*
 * A full-screen activity that fetches a device's history export for a date range, saves it as an
 * .xlsx file and shows the first sheet as a grid of TextViews. Control runs from onCreate to the
 * permission helper, then onPermissionsGranted, getIntData, exportHistory,
 * responseCallback.onSuccess, writeResponseBodyToDisk, importExcelDeal and finally readExcelNew.
 * Parsing runs on a background thread, and every view change is posted back to the UI thread. The
 * saved file is kept in the `file` field, which the share button needs. A progress dialog covers
 * the network call and then the import; the import hides it after reading the header row, or when
 * the parse fails.
 */
package com.fenmenix.rawbike.view.activities.demotest

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.PermissionHelper
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.adapter.ExcelAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class DemoTest : BaseActivity(), View.OnClickListener, PermissionHelper.OnRequestPermissionsResult {
    /**
     * Both dates come from the START_DATE and END_DATE extras and are unwrapped with `!!` in
     * exportHistory, so a missing extra throws there.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    private var deviceName: String? = ""

    /**
     * Assigned by writeResponseBodyToDisk; onClick shares the file only once this is non-null.
     */
    private var file: File? = null

    private var deviceId: Int = 0
    var permissionHelper: PermissionHelper? = null

    val ROWS = 50
    val COLUMNS = 5
    /**
     * Replaced with a fresh empty list at the start of each parse in readExcelNew.
     */
    var list: ArrayList<Map<Int, Any>> = ArrayList()
    private var readExcelList: ArrayList<Map<Int, Any>> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_demo_test)
        permissionHelper = PermissionHelper(this)
        // getIntData is called only from onPermissionsGranted, so no export is fetched and no
        // button listener is set until storage permission is granted.
        permissionHelper?.checkAndRequestStoragePermission(this)
        Log.d("onCreate", "started")
    }

    fun getIntData() {
        var mBundle = intent.extras

        // Without extras no export starts, but the share and close buttons still get their
        // listeners below.
        if (mBundle != null) {

            startDate = mBundle.getString("START_DATE")
            endDate = mBundle.getString("END_DATE")
            deviceId = mBundle.getInt("DEVICE_DATA")
            deviceName = mBundle.getString("DEVICE_NAME")
            findViewById<TextView>(R.id.mTvTitle)?.text = deviceName

            // When offline, only the failure dialog is shown and nothing is retried here.
            if ((CommonMethods().isNetworkConnected(this))) {
                exportHistory()
            } else {
                FailedConnection.showDialog(this, getString(R.string.connection), getString(R.string.failure_detection))
            }


        }
        // These listeners are set right after the request starts, without waiting for the
        // download.
        findViewById<LinearLayout>(R.id.mllSharee).setOnClickListener(this)
        findViewById<ImageView>(R.id.mImgClose).setOnClickListener(this)

    }

    /**
     * Builds a rows × cols grid of placeholder cells, each 300 px wide; createTable(2, 3) adds 2
     * rows of 3 cells labelled "R 0 C 0" through "R 1 C 2".
     */
    fun createTable(rows: Int, cols: Int) {
        for (i in 0 until rows) {
            val row = TableRow(this)
            row.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            for (j in 0 until cols) {
                val rowData = TextView(this)
                rowData.layoutParams = TableRow.LayoutParams(300, TableRow.LayoutParams.WRAP_CONTENT)
                rowData.setBackgroundResource(R.drawable.drawable_square_excel)
                rowData.text = "R $i C $j"
                row.addView(rowData)
            }
            findViewById<TableLayout>(R.id.tableLayout2).addView(row)
        }
    }

    private lateinit var adapterr: ExcelAdapter
    /**
     * Picks the parser from the text after the last dot in filePath: "report_x.xlsx" gives ".xlsx"
     * and XSSFWorkbook, and ".xls" gives HSSFWorkbook. Any other extension leaves wb null, and the
     * method returns without building anything. filePath must be non-null and contain a dot.
     */
    fun readExcelNew(context: Context, uri: Uri?, filePath: String?) {
        var wb: Workbook? = null
        var position = filePath!!.lastIndexOf(".")
        var extension = filePath.substring(position)
        val inputStream = context.contentResolver.openInputStream(uri!!)
        wb = if (".xls" == extension) {
            HSSFWorkbook(inputStream)
        } else if (".xlsx" == extension) {
            XSSFWorkbook(inputStream)
        } else {
            null
        }

        if (wb != null) {
            try {


                list = ArrayList()
                val sheet = wb.getSheetAt(0)
                val sheet1 = sheet as XSSFSheet
                // the first row holds the header
                var firstRow: Row? = null
                val rowIterator = sheet1.rowIterator()
                var e = 0
                var i = 0
                // With e starting at 0, the loop runs at most once, so firstRow is the sheet's
                // first row, which is the header. On an empty sheet it stays null.
                while (rowIterator.hasNext() && e == 0) {
                    e++
                    firstRow = rowIterator.next()
                }
                val cellLastNum = sheet1.physicalNumberOfRows
                // Maps each column index to its header value; it is used here only for the size
                // logged below.
                val mapp = HashMap<Any, Any>()
                while (i < cellLastNum) {
                    val cell = firstRow!!.getCell(i)
                    val cellValue = getCellFormatValue(cell)
                    val cellInfo = "header ; c:$i; v:$cellValue"
                    mapp[i] = cellValue
                    i++
                }

                // iterating rows
                val rowNum = sheet.physicalNumberOfRows
                Log.d("listrownum", "" + rowNum)




                Log.d("listcolnum", "" + mapp.size)
                // This method runs on importExcelDeal's worker thread, so dialog and view work
                // must be posted to the UI thread.
                runOnUiThread {
                    ProgressDialog.hideDialog()
                }


                // Starts at 1 to skip the header row. Rows that getRow returns as null add no
                // TableRow.
                for (i in 1..rowNum) {
                    val tableRow = TableRow(this)
                    val row1 = sheet1.getRow(i)
                    val map = HashMap<Any, Any>()

                    runOnUiThread {
                        tableRow.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        if (row1 != null) {
                            // Each shown row takes columns 0 to 5, and a missing cell shows as ""
                            // through getCellFormatValue.
                            for (j in 0..5) {

                                val cell2 = row1.getCell(j)
                                val cellValue = getCellFormatValue(cell2)
                                // This block already runs on the UI thread, where runOnUiThread
                                // runs its action at once. Each cell is therefore added before the
                                // row is put in the table at the end of the loop.
                                runOnUiThread {


                                    val rowData = TextView(this)
                                    // Columns 0 to 3 are 350 wide and columns 4 and 5 are 650
                                    // wide, all 80 high.
                                    if (j < 4) {
                                        rowData.layoutParams = TableRow.LayoutParams(350, 80)
                                    } else {
                                        rowData.layoutParams = TableRow.LayoutParams(650, 80)

                                    }
                                    rowData.setBackgroundResource(R.drawable.drawable_square_excel)
                                    rowData.setTextColor(Color.BLACK)
                                    rowData.setTextSize(11F)
                                    rowData.text = cellValue.toString()
                                    tableRow.addView(rowData)
                                }
                            }

                            findViewById<TableLayout>(R.id.tableLayout2).addView(tableRow)


                        }
                    }


                    if (i == rowNum) {
                        break
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
                // importExcelDeal, the one caller, ends the wait and reports it.
                throw e
            }
        }
    }

    /**
     * Runs the parse on a minimum-priority thread so the UI thread is not blocked while the
     * workbook loads. Any exception from readExcelNew ends the wait and shows the generic error
     * dialog.
     */
    private fun importExcelDeal(excelUri: Uri) {
        val thread = Thread {
            runOnUiThread {
                val message = "Importing please wait..."
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            try {
                // For the file URI built in onSuccess, path is the absolute file path, so it ends
                // in ".xlsx" and passes the extension check.
                readExcelNew(this, excelUri, excelUri.path)
            } catch (e: Exception) {
                // An error page or a cut-off body is no workbook; a sheet that cannot be read is
                // reported the same way.
                runOnUiThread {
                    ProgressDialog.hideDialog()
                    ErrorMessageDialog.showDialog(this, getString(R.string.something_went_wrong))
                }
            }
        }
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
    }

    /**
     * Shows the progress dialog, then sends the stored access token and a FetchHistoryData
     * request; the reply arrives in responseCallback. The `!!` unwraps mean a missing token or
     * date throws before any request is made.
     */
    private fun exportHistory() {
        ProgressDialog.showDialog(this)
        val accessToken = SharedPrefs.getString("ACCESS_TOKEN")!!
        val req = FetchHistoryData(deviceId, startDate!!, endDate!!)
        DeviceWebServices.exportHistory(this, accessToken, req, responseCallback)
    }


    /**
     * Holds the body from the latest successful reply, cast from the callback's Any.
     */
    private var res: ResponseBody? = null
    /**
     * A null cell or an unhandled type gives "". Numeric cells become strings, so 3 gives "3.0".
     * Formula cells that give text give that text, date-formatted ones a Date, and booleans give
     * a Boolean.
     */
    private fun getCellFormatValue(cell: Cell?): Any {
        var cellValue: Any = ""
        if (null != cell) {
            when (cell.cellType) {
                Cell.CELL_TYPE_NUMERIC -> cellValue = cell.numericCellValue.toString()
                // Formula cells are not re-evaluated; the cached result type decides whether the
                // text, a Date or the number is returned.
                Cell.CELL_TYPE_FORMULA -> if (cell.cachedFormulaResultType == Cell.CELL_TYPE_STRING) {
                    cellValue = cell.stringCellValue
                } else if (DateUtil.isCellDateFormatted(cell)) {
                    cellValue = cell.dateCellValue
                } else {
                    val numericValue = cell.numericCellValue
                    cellValue = numericValue.toString()

                }
                Cell.CELL_TYPE_STRING -> {
                    val st = cell.richStringCellValue
                    cellValue = st.string
                }
                Cell.CELL_TYPE_BOOLEAN -> cellValue = cell.booleanCellValue
                else -> {
                }
            }
        }
        return cellValue
    }
    /**
     * Interface responding to getting details from the server
     */
    val responseCallback = object : ResponseCallback {
        // Hides the network dialog, writes the body to disk, then reopens the dialog for the
        // import. The "downloaded" toast appears while parsing continues in the background.
        override fun onSuccess(response: Any) {

            ProgressDialog.hideDialog()

            res = response as ResponseBody?

            if (writeResponseBodyToDisk(res!!)) {
                ProgressDialog.showDialog(this@DemoTest)

                val uri: Uri = Uri.fromFile(file);

                importExcelDeal(uri);
                Toast.makeText(this@DemoTest, "downloaded", Toast.LENGTH_LONG).show()


            } else {
                Toast.makeText(this@DemoTest, "downloaded not ", Toast.LENGTH_LONG).show()

            }


        }

        // A failed call only closes the dialog and shows no message.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@DemoTest, error)
        }
    }


    override fun onClick(v: View?) {

        when (v?.id) {
            // Sends the saved file as a content URI with read permission granted to the receiving
            // app. getUriForFile throws IllegalArgumentException unless a FileProvider is
            // registered under packageName + ".provider" with paths that cover the Documents
            // folder.
            R.id.mllSharee -> {
                if (file != null) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Location history")
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file!!))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(Intent.createChooser(intent, "Share Location History"));
                } else {
                    Toast.makeText(this, "Please wait for download file", Toast.LENGTH_LONG).show()
                }


            }
            R.id.mImgClose -> onBackPressed()
        }

    }

    /**
     * Saves the body as report_<date>.xlsx in the public Documents folder, overwriting any file of
     * that name, and returns true only when the whole stream is copied and flushed. It copies in
     * chunks of up to 15000 bytes; for example, a 40000-byte body could take reads of 15000, 15000
     * and 10000, then -1 ends the loop. Any IOException returns false.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            val date = CommonMethods().getcurrentDate()
            val fileName = "report_$date.xlsx"

            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    fileName)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val fileReader = ByteArray(15000)

                // OkHttp returns -1 when the length is unknown; the value is only logged, so
                // copying does not depend on it.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                while (true) {
                    val read = inputStream!!.read(fileReader)

                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.d("jhsbxhjs", "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()

                return true
            } catch (e: IOException) {
                return false
            } finally {
                inputStream?.close()

                outputStream?.close()
            }
        } catch (e: IOException) {
            Log.d("data", e.toString())
            return false
        }

    }

    override fun onPermissionsGranted() {
        getIntData()
        Log.d("permission", "granted");
    }

    /**
     * Nothing happens on denial, so the screen stays empty and its buttons never get click
     * listeners.
     */
    override fun onPermissionsDenied() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The helper compares the result with its own request and then calls onPermissionsGranted
        // or onPermissionsDenied.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }
}
