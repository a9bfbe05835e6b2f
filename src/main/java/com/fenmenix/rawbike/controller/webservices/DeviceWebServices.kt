/*
 * Sends device-related requests to the backend and turns each reply into one of three callback
 * outcomes: success text, an error message, or a failure throwable. Every public method gets a
 * client for the same base URL from RetroClient and calls one service endpoint with the token and
 * a request model. It then enqueues the call, so the method returns at once and the result arrives
 * later through the callback. The methods share no state and can be called in any order. The
 * Activity is used only to look up a fallback message. exportHistory differs from the rest by
 * handing over the raw response body.
 */
package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.requestmodel.AddNewDeviceRequest
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteMarkerRequest
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteRequest
import com.fenmenix.rawbike.modal.requestmodel.ExternalVoltageRange
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.modal.requestmodel.PowerSwitchMode
import com.fenmenix.rawbike.modal.requestmodel.UpdatePowerSaveMode
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * As a Kotlin object this has exactly one instance, created on first access, so callers use
 * DeviceWebServices directly without constructing anything.
 */
object DeviceWebServices{

    /**
     * Stays null until the first instance() call, then holds this same object.
     */
    private var instance: DeviceWebServices? = null
    /**
     * The first call stores `this` in the field and later calls return that stored reference, so
     * the result is always the DeviceWebServices object itself.
     */
    fun instance(): DeviceWebServices {
        if (instance == null)
            instance = this
        return instance as DeviceWebServices
    }

    /**
     * Asks for extended information on the device named by data. The token is handed unchanged to
     * the service method, and RetroClient's interface decides how it is sent.
     */
    fun getExtendedInfo(activity : Activity,token: String, data: DeviceIdRequestModel, responseCallback: ResponseCallback) {
        // enqueue does not block. Nothing is known about the outcome when this method returns, and
        // the caller learns it only through responseCallback.
        RetroClient.getClient("https://backend.example/rawbike/").getExtendedDevices(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only status 200 with a body counts as success. Other 2xx codes such as 201 or
                // 204, and a 200 with no body, fall through to the else branch and end with the
                // generic fallback message.
                if (response.code() == 200 && response.body() != null) {
                    // string() reads the entire body into memory as text and closes it, so the
                    // body cannot be read a second time.
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    // 802 is a non-standard status that this code treats as carrying a JSON error
                    // object. It is the only status for which the server's own message reaches the
                    // caller.
                    if (response.code() == 802 && response.errorBody() != null) {
                        var gson = Gson()
                        // The TypeToken supplies the ErrorResponseModel type to Gson, which fills
                        // the model's fields from JSON keys with matching names.
                        val type = object : TypeToken<ErrorResponseModel>() {}.type
                        // charStream decodes the error body with its declared charset, or UTF-8 if
                        // none is given. Gson reads from that stream directly instead of from a
                        // prebuilt string.
                        var errorResponse = gson.fromJson<ErrorResponseModel>(response.errorBody()!!.charStream(), type)
                        // The server's message is forwarded as-is, so what the user sees depends
                        // entirely on the backend's wording.
                        responseCallback.onError(errorResponse!!.message)
                    } else {
                        // Every other case lands here, for example a 401 or 500 reply, even if the
                        // server sent a detailed body. The anonymous callback captures activity,
                        // so that Activity stays referenced until the request completes.
                        responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                    }
                }
            }

            // Reached when no HTTP response was obtained, such as a connection error, a timeout or
            // a cancelled call. The Throwable is passed on unchanged, and no message lookup is
            // done.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }

    /**
     * Sends the device update model. The outcome rules match getExtendedInfo: 200 with a body
     * gives the body text, 802 gives the server message, and anything else gives the fallback
     * string.
     */
    fun updateDevice(activity : Activity,token: String, data: DeviceUpadteRequest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/").updateDevice(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    // The raw text is passed on without parsing, so the caller decides whether it
                    // signals success in application terms.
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
     * Removes the device named by data through removeDevice. An HTTP 200 only means the server
     * answered, so the returned text must be checked by the caller.
     */
    fun removeDevice(activity : Activity,token: String, data: DeviceIdRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/").removeDevice(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    // A removal refused by the server with 802 yields its explanation. Any other
                    // refusal yields only the generic string.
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
     * Clears the stored event history of the device named by data through removeAllEventsHistory.
     * It uses the same device-id model as removeDevice and getExtendedInfo.
     */
    fun removeHistory(activity : Activity,token: String, data: DeviceIdRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/").removeAllEventsHistory(token, data).enqueue(object : Callback<ResponseBody> {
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
     * Sends a marker update for a device through updateDeviceMarker. The handling is identical to
     * updateDevice, so any change to the status rules has to be repeated in each method.
     */
    fun updateDeviceMarker(activity : Activity,token: String, data: DeviceUpadteMarkerRequest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/").updateDeviceMarker(token, data).enqueue(object : Callback<ResponseBody> {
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
     * Registers a new device through addDevices. Server-side validation errors reach the user as
     * text only when the backend answers with 802.
     */
    fun addDevice(activity : Activity,token: String, data: AddNewDeviceRequest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/").addDevices(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    if (response.code() == 802 && response.errorBody() != null) {
                        var gson = Gson()
                        val type = object : TypeToken<ErrorResponseModel>() {}.type
                        var errorResponse = gson.fromJson<ErrorResponseModel>(response.errorBody()!!.charStream(), type)
                        // errorResponse.message becomes the error text shown by the caller, for
                        // example a rejection reason for a device that cannot be added.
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
     * Changes the device's power-save setting by sending UpdatePowerSaveMode to updatePowerMode.
     */
    fun updatePowerMode(activity: Activity,token: String, data: UpdatePowerSaveMode, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updatePowerMode(token, data).enqueue(object : Callback<ResponseBody> {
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
     * Requests history records through fetchHistory with the FetchHistoryData filter. The success
     * string can be large, because string() buffers the whole body at once.
     */
    fun fetchHistory(activity: Activity,token: String, data: FetchHistoryData, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").fetchHistory(token, data).enqueue(object : Callback<ResponseBody> {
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
     * Uses the same FetchHistoryData model as fetchHistory but calls the exportHistory endpoint,
     * and it delivers the result differently on success.
     */
    fun exportHistory(activity: Activity,token: String, data: FetchHistoryData, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").exportHistory(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    // Unlike every other method, this passes the unread ResponseBody object itself
                    // to onSuccess rather than its text. The receiver must read and close that
                    // body, since OkHttp response bodies hold a connection until closed.
                    val msgResponse = response.body()!!
                    responseCallback.onSuccess(msgResponse)
                } else {
                    // The error path is unchanged from the other methods, so export errors still
                    // reach the caller as plain strings.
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
     * Sends an ExternalVoltageRange to updateExternalVoltage. Any checks on the range values
     * happen outside this method, because data is forwarded untouched.
     */
    fun externalVoltage(activity: Activity,token: String, data: ExternalVoltageRange, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updateExternalVoltage(token, data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200 && response.body() != null) {
                    val msgResponse = response.body()!!.string()
                    responseCallback.onSuccess(msgResponse)
                } else {
                    // An 802 reply here can carry the server's reason for rejecting the submitted
                    // range.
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
     * Sends a PowerSwitchMode to powerExternalCut. Because the call is asynchronous, a UI that
     * toggles the switch should wait for onSuccess before treating the change as applied.
     */
    fun powerCutExternal(activity: Activity,token: String, data: PowerSwitchMode, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").powerExternalCut(token, data).enqueue(object : Callback<ResponseBody> {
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

            // A network failure here means the switch request may or may not have reached the
            // server. The caller receives only the Throwable.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }
        })
    }
}
