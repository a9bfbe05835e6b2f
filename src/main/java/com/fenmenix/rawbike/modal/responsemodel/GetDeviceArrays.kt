/*
 * Bundles two separate lists of GetPositionArrayData, named first and second, in one object.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class GetDeviceArrays(var first: List<GetPositionArrayData>, var second: List<GetPositionArrayData>) {
}
