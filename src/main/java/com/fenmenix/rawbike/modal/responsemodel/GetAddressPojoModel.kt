/*
 * Wraps a results list of FormateAddress entries, each holding one formatted address string.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class GetAddressPojoModel(var results:List<FormateAddress>) {
}
