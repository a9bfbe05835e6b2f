package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.ApiConstants
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.controller.retrofit.RetroClientGoogleMap
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.responsemodel.GetAddressPojoModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Calls behind the map: devices, geofences and the address of a position. Same contract as
 * DeviceWebServices: onSuccess on 200 with a body, onError with the server's message on 802 (so
 * ApiCodeConstant.INVALID_TOKEN and PAYMENT_REQUIRED reach the caller as that text) or a generic
 * message otherwise, onFailure when no HTTP response came.
 */
object MapWebServices {

    /**
     * The raw body, `[[positioned devices], [devices without position]]`, goes to onSuccess as a
     * String.
     */
    fun getDevices(activity: Activity, token: String, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).getDevices(token).enqueue(object : Callback<ResponseBody> {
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

    /**
     * The raw body, an array of geofence objects, goes to onSuccess as a String.
     */
    fun getGeofences(activity: Activity, token: String, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).getGeofences(token).enqueue(object : Callback<ResponseBody> {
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

    /**
     * url is the geocoding path and query, resolved against BASE_URL_MAPS. The parsed
     * GetAddressPojoModel goes to onSuccess.
     */
    fun getAddress(activity: Activity, url: String, responseCallback: ResponseCallback) {
        RetroClientGoogleMap.getClient(ApiConstants.BASE_URL_MAPS).getAddressFromGoogle(url).enqueue(object : Callback<GetAddressPojoModel> {
            override fun onResponse(call: Call<GetAddressPojoModel>, response: Response<GetAddressPojoModel>) {
                if (response.code() == 200 && response.body() != null) {
                    responseCallback.onSuccess(response.body()!!)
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

            override fun onFailure(call: Call<GetAddressPojoModel>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }
}
