package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.ApiConstants
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRemoveRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceUpdateRequestModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Create, update and remove geofences. Same contract as DeviceWebServices: the raw body as a
 * String on 200, the server's message on 802, a generic message otherwise, onFailure when no
 * HTTP response came.
 */
object GeofenceWebservices {

    fun createGeofence(activity: Activity, token: String, data: GeofenceRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).createGeofence(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    if (response.code() == 802 && response.errorBody() != null) {
                        var gson = Gson()
                        val type = object : TypeToken<ErrorResponseModel>() {}.type
                        var errorResponse = gson.fromJson<ErrorResponseModel>(response.errorBody()!!.charStream(), type)
                        responseCallback.onError(errorResponse!!.message)
                    } else {
                        responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }

    fun updateGeofence(activity: Activity, token: String, data: GeofenceUpdateRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).updateGeofences(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    if (response.code() == 802 && response.errorBody() != null) {
                        var gson = Gson()
                        val type = object : TypeToken<ErrorResponseModel>() {}.type
                        var errorResponse = gson.fromJson<ErrorResponseModel>(response.errorBody()!!.charStream(), type)
                        responseCallback.onError(errorResponse!!.message)
                    } else {
                        responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }

    fun removeGeofence(activity: Activity, token: String, data: GeofenceRemoveRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).removeGeofence(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    if (response.code() == 802 && response.errorBody() != null) {
                        var gson = Gson()
                        val type = object : TypeToken<ErrorResponseModel>() {}.type
                        var errorResponse = gson.fromJson<ErrorResponseModel>(response.errorBody()!!.charStream(), type)
                        responseCallback.onError(errorResponse!!.message)
                    } else {
                        responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }
}
