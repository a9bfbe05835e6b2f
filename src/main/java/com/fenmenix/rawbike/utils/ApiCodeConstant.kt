package com.fenmenix.rawbike.utils

/**
 * Messages the backend sends in an 802 error body that the app acts on rather than only shows.
 */
object ApiCodeConstant {
    const val INVALID_TOKEN = "Invalid Token"
    const val PAYMENT_REQUIRED = "Payment Required"
}
