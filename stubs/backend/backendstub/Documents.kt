// Stand-in for the files and look-ups the tracker backend and Google's geocoder produce: the
// Excel history report, the PDF receipt and a street-like address, all made here from the data.
package backendstub

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.abs

object Documents {

    /** An .xlsx workbook (the app saves it as .xlsx and reads it back with XSSF): header row, then rows. */
    fun xlsx(header: List<String>, rows: List<List<String>>): ByteArray {
        val wb = XSSFWorkbook()
        val sheet = wb.createSheet("History")
        (listOf(header) + rows).forEachIndexed { r, values ->
            val row = sheet.createRow(r)
            values.forEachIndexed { c, v -> row.createCell(c).setCellValue(v) }
        }
        val out = ByteArrayOutputStream()
        wb.write(out)
        wb.close()
        return out.toByteArray()
    }

    /** A one-page PDF with the lines in Helvetica, written object by object with its xref table. */
    fun pdf(lines: List<String>): ByteArray {
        val text = StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n")
        for (line in lines) {
            val safe = line.map { if (it.code in 32..126) it else '?' }.joinToString("")
                .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            text.append("($safe) Tj T*\n")
        }
        text.append("ET")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " +
                    "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream"
        )
        val out = ByteArrayOutputStream()
        fun write(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o ->
            out.size().also { write("${i + 1} 0 obj\n$o\nendobj\n") }
        }
        val xref = out.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write(String.format(Locale.US, "%010d 00000 n \n", it)) }
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    /** A street-like address made from the coordinates themselves. */
    fun address(lat: Double, lng: Double): String {
        val number = (abs(lat * 1000).toLong() + abs(lng * 1000).toLong()) % 199 + 1
        val street = if (lat >= 0) "North Grid Road" else "South Grid Road"
        return String.format(Locale.US, "%d %s, %.5f, %.5f", number, street, lat, lng)
    }
}
