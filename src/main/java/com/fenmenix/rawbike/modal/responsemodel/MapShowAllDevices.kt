package com.fenmenix.rawbike.modal.responsemodel

/**
 * The two device lists of a getDevices reply: those with a position and those without.
 */
class MapShowAllDevices(
    private var first: ArrayList<GetPositionArrayData> = ArrayList(),
    private var second: ArrayList<GetNonPositionArrayData> = ArrayList()
) {
    fun getPositionArrayData(): ArrayList<GetPositionArrayData> = first

    fun getNonPositionArrayData(): ArrayList<GetNonPositionArrayData> = second
}
