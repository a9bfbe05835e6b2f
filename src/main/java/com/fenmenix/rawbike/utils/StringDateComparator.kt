package com.fenmenix.rawbike.utils

import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import java.text.SimpleDateFormat
import java.util.Comparator

class StringDateComparator : Comparator<GetPositionArrayData> {
    var dateFormat: SimpleDateFormat

    init {
        // This format expects values such as "yyyy-MM-dd HH:mm:ss" with no fractional part.
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    override fun compare(lhs: GetPositionArrayData?, rhs: GetPositionArrayData?): Int {
        // Only lhs is checked. An empty lhs compares as equal, while an empty rhs reaches parse
        // and throws ParseException.
        return if (lhs!!.lastupdate != "" ) {
            // Fractional seconds after "." are dropped before parsing
            val firstDate = dateFormat.parse(lhs.lastupdate!!.split(".")[0])
            val secondDate = dateFormat.parse(rhs!!.lastupdate!!.split(".")[0])
            firstDate.compareTo(secondDate)
        }
        else{
            0
        }
    }
}
