/*
 * Pairs OldPassword with Password; both are required, non-null constructor values.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class UpdatePassword(
    var OldPassword: String,
    var Password: String
)
