package com.fenmenix.rawbike.view.widgets

import android.content.Context
import android.net.Uri
import android.util.Log

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Reads a history report, as DemoTest.readExcelNew does, into rows for a table.
 */
object ExcelUtil {

    /**
     * Reads the first sheet. Row 0 is the header and gives the number of columns; each later row
     * becomes a map from column index to cell value. The type comes from the extension of path
     * (".xls" or ".xlsx"); any other extension, or a file that cannot be read, gives null.
     */
    fun readExcelNew(context: Context, uri: Uri?, path: String?): ArrayList<Map<Int, Any>>? {
        if (uri == null || path == null || !path.contains(".")) {
            return null
        }
        val extension = path.substring(path.lastIndexOf("."))
        try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            inputStream.use { stream ->
                val wb: Workbook = when (extension) {
                    ".xls" -> HSSFWorkbook(stream)
                    ".xlsx" -> XSSFWorkbook(stream)
                    else -> return null
                }
                val list = ArrayList<Map<Int, Any>>()
                val sheet = wb.getSheetAt(0)
                val header = sheet.getRow(0)
                val columns = if (header != null) header.lastCellNum.toInt() else 0
                // A missing row (getRow returns null) adds nothing.
                for (i in 1..sheet.lastRowNum) {
                    val row = sheet.getRow(i) ?: continue
                    val map = HashMap<Int, Any>()
                    for (j in 0 until columns) {
                        map[j] = getCellFormatValue(row.getCell(j))
                    }
                    list.add(map)
                }
                wb.close()
                return list
            }
        } catch (e: Exception) {
            Log.d("ExcelUtil", e.toString())
            return null
        }
    }

    /**
     * A null cell or an unhandled type gives "". Numeric cells become strings, so 3 gives "3.0".
     * Date-formatted formula cells give a Date and booleans give a Boolean.
     */
    private fun getCellFormatValue(cell: Cell?): Any {
        var cellValue: Any = ""
        if (null != cell) {
            when (cell.cellType) {
                Cell.CELL_TYPE_NUMERIC -> cellValue = cell.numericCellValue.toString()
                Cell.CELL_TYPE_FORMULA -> if (DateUtil.isCellDateFormatted(cell)) {
                    cellValue = cell.dateCellValue
                } else {
                    cellValue = cell.numericCellValue.toString()
                }
                Cell.CELL_TYPE_STRING -> cellValue = cell.richStringCellValue.string
                Cell.CELL_TYPE_BOOLEAN -> cellValue = cell.booleanCellValue
                else -> {
                }
            }
        }
        return cellValue
    }
}
