package com.fenmenix.rawbike.controller.webservices

/**
 * Result of one web service call: onSuccess gets the body (a String, a ResponseBody or a parsed
 * model, as the service method says), onError a message to show, onFailure a transport error.
 */
interface ResponseCallback {
    fun onSuccess(response: Any)
    fun onError(error: String)
    fun onFailure(throwable: Throwable)
}
