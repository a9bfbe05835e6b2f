/*
 * Sends three alarm requests through RetroClient to one fixed base address and turns each
 * asynchronous Retrofit reply into a call on the caller's ResponseCallback. Each method builds its
 * call, enqueues it, and sorts the reply in onResponse. Status 200 with a body sends the raw body
 * text to onSuccess. Status 802 with an error body is parsed by Gson into ErrorResponseModel, and
 * its message goes to onError. Any other reply sends a string resource to onError, and transport
 * failures reach onFailure with the Throwable.
 */
package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.responsemodel.FilterAlarmRequestModel
import com.fenmenix.rawbike.modal.responsemodel.RemoveEventRequestModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object AlarmWebservices {
    private var instance: AlarmWebservices? = null

    /**
     * creating instance
     */
    fun instance(): AlarmWebservices {
        // The first call stores the object itself, so every call returns the same singleton that
        // direct calls on AlarmWebservices already use.
        if (instance == null) {
            instance = this
        }
        return instance as AlarmWebservices
    }

    fun eventAlarm(
        activity: Activity, token: String,
        responseCallback: ResponseCallback
    ) {
        // The token is the only argument to alarmEvent, and the reply body is read as a plain
        // ResponseBody rather than a typed model, so parsing is left to the callback.
        RetroClient.getClient("https://api.example/rawbike/").alarmEvent(
           token
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Both checks must hold; a 200 reply with a null body falls through to the generic
                // error branch below.
                if (response.code() == 200 && response.body() != null) {
                    // string() reads the whole body into memory and consumes it, so the body can
                    // be read only once.
                    val resp = response.body()!!.string()
                    responseCallback.onSuccess(resp)
                } else if (response.code() == 802 && response.errorBody() != null) {
                    val gson = Gson()
                    // The TypeToken gives Gson the full target type for reading the error body as
                    // an ErrorResponseModel.
                    val type = object : TypeToken<ErrorResponseModel?>() {}.type
                    val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    // The Activity is used only to look up this message; a 404 or 500 reply, or an
                    // 802 reply without an error body, ends up here.
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            // Reached when no HTTP reply arrives, for example on a timeout or a lost connection;
            // the Throwable is passed on unchanged.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }

    fun removeEvent(
        activity: Activity, token: String,
        data: RemoveEventRequestModel,
        responseCallback: ResponseCallback
    ) {
        // The token and the RemoveEventRequestModel are handed to removeEvents; the reply is
        // sorted by the same three checks as in eventAlarm.
        RetroClient.getClient("https://api.example/rawbike/").removeEvents(
            token, data
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200 && response.body() != null) {
                    val resp = response.body()!!.string()
                    responseCallback.onSuccess(resp)
                } else if (response.code() == 802 && response.errorBody() != null) {
                    val gson = Gson()
                    val type = object : TypeToken<ErrorResponseModel?>() {}.type
                    val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }

    fun filterAlarmEvents(
        activity: Activity, token: String,
        data: FilterAlarmRequestModel,
        responseCallback: ResponseCallback
    ) {
        // The FilterAlarmRequestModel goes with the token, and the caller receives the filtered
        // events as the raw body string in onSuccess.
        RetroClient.getClient("https://api.example/rawbike/").filterAlarmEvents(
            token, data
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.code() == 200 && response.body() != null) {
                    val resp = response.body()!!.string()
                    responseCallback.onSuccess(resp)
                } else if (response.code() == 802 && response.errorBody() != null) {
                    val gson = Gson()
                    val type = object : TypeToken<ErrorResponseModel?>() {}.type
                    val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }
}
