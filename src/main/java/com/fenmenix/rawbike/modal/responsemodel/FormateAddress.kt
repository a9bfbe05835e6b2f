/*
 * Holds one address string, used as each entry of GetAddressPojoModel's results list.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class FormateAddress(var formatted_address:String) {
}
