/*
 * Carries one mutable email string; being a data class, it compares by value.
 */
package com.fenmenix.rawbike.modal.requestmodel

data class UserForgotPassword(
    var Email: String
)
