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
        // An empty timestamp sorts before every date, and two empty ones compare as equal.
        return if (lhs!!.lastupdate != "" && rhs!!.lastupdate != "") {
            // Fractional seconds after "." are dropped before parsing
            val firstDate = dateFormat.parse(lhs.lastupdate!!.split(".")[0])
            val secondDate = dateFormat.parse(rhs!!.lastupdate!!.split(".")[0])
            firstDate.compareTo(secondDate)
        }
        else{
            compareValues(lhs.lastupdate != "", rhs!!.lastupdate != "")
        }
    }
}
