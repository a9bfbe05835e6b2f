/*
 * Holds four reassignable account strings: name, email, language and permission.
 */
package com.fenmenix.rawbike.modal.responsemodel

data class AccountData(
    var name: String,
    var email: String,
    var language: String,
    var permission: String
)
