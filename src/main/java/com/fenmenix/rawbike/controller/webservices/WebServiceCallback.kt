package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The reply handling of MapWebServices and GeofenceWebservices, as in DeviceWebServices: [body] of
 * a 200 reply goes to onSuccess, the server's message of an 802 to onError, a generic message of
 * anything else to onError, and a transport error to onFailure.
 */
internal class WebServiceCallback<T>(
    private val activity: Activity,
    private val responseCallback: ResponseCallback,
    private val body: (T) -> Any
) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.code() == 200 && response.body() != null) {
            responseCallback.onSuccess(body(response.body()!!))
        } else if (response.code() == 802 && response.errorBody() != null) {
            val errorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponseModel::class.java)
            responseCallback.onError(errorResponse!!.message)
        } else {
            responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        responseCallback.onFailure(t)
    }
}
