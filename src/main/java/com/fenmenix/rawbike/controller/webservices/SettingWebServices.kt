/*
 * Wraps the settings-related backend calls behind one object: each public method asks RetroClient
 * for a client at the same base URL, picks one remote endpoint and enqueues it, so the method
 * returns before any result exists. Results come back only through the caller's ResponseCallback:
 * onSuccess with the raw response text, onError with a readable message, or onFailure with the
 * Throwable Retrofit reports. Every method uses the same status handling, so a change to how codes
 * are treated has to be repeated in each copy. The Activity is read only to look up the fallback
 * error string.
 */
package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.responsemodel.NotificationRequestModel
import com.fenmenix.rawbike.modal.responsemodel.UpdateEmail
import com.fenmenix.rawbike.modal.responsemodel.UpdateName
import com.fenmenix.rawbike.modal.responsemodel.UpdatePassword
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Kotlin object, so the runtime creates one shared instance; callers may use it directly or
 * through instance().
 */
object SettingWebServices {
    
    /**
     * Starts null and, once instance() has run, holds the object itself.
     */
    private var instance: SettingWebServices? = null
    
    /**
     * The first call stores the object in the field and later calls return the stored value;
     * either way the result is the same single object.
     */
    fun instance(): SettingWebServices {
        if(instance == null)
            instance = SettingWebServices
        return instance as SettingWebServices
    }
    
    /**
     * Sends the data string to the getLoginHistory endpoint; the caller's callback receives the
     * reply text without parsing.
     */
    fun securityDevices(activity: Activity, data: String, responseCallback: ResponseCallback){
        // enqueue runs the request asynchronously and calls back exactly once, with onResponse for
        // any HTTP reply or onFailure when no usable reply is produced.
        RetroClient.getClient("https://backend.example/rawbike/").getLoginHistory( data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Routing example: status 200 with a body goes to onSuccess; status 802 with an
                // error body goes to onError with the server's message; a 404, a 500, or an 802
                // without an error body falls to the generic message.
                if(response.code() == 200 && response.body() != null){
                // string() reads the whole body into memory and can be consumed only once, so the
                // text is passed on as-is and parsing is left to the callback.
                responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    // The error body is streamed through charStream into Gson, and the TypeToken
                    // supplies the target type; only the message field of the parsed model reaches
                    // the caller.
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    // The Activity is used here to resolve the localized fallback text, so it must
                    // still be able to access its resources when the reply arrives.
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            // Reached for problems such as no connection, a timeout, or cancellation. HTTP error
            // statuses never come here; they arrive in onResponse above.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Same flow as securityDevices, but it calls removeLoginHistory, so a success delivers
     * whatever text that endpoint returns.
     */
    fun removeLoginHistory(activity: Activity, data: String, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").removeLoginHistory( data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Unlike the string-only calls, this sends a token plus a NotificationRequestModel body. Both
     * are passed to updateNotification unchanged.
     */
    fun updateNotification(activity: Activity,token:String, list: NotificationRequestModel, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updateNotification(token,list
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A 200 reply counts as success only when its body is non-null. A 200 whose body
                // is null falls through to the generic message, not to onSuccess.
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Sends the token and an UpdateName model to updateName. Success or failure is decided only by
     * the status-code branches below, not by the content of the reply.
     */
    fun updateName(activity: Activity,token:String, data: UpdateName, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updateName(token,data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    // For an 802 reply, the user sees the server's own wording rather than the
                    // bundled something_went_wrong string.
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Sends the token and an UpdateEmail model to updateEmail. A success hands back the raw reply
     * text, and this method does not check whether the address actually changed.
     */
    fun updateEmail(activity: Activity,token:String, data:UpdateEmail, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updateEmail(token,data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Sends the token and an UpdatePassword model to updatePassword, handling the reply exactly
     * like the other update calls.
     */
    fun updatePassword(activity: Activity,token:String, data: UpdatePassword, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").updatePassword(token,data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            // A transport error is forwarded untouched, so the callback decides how to present
            // exceptions such as an IOException.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
   
    /**
     * Calls the endpoint spelled acountSetting on the client with the data string, and passes the
     * reply text to onSuccess.
     */
    fun accountSetting(activity: Activity, data: String, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").acountSetting( data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Fetches subscriptionDetails for the data string. The reply is delivered as raw text, leaving
     * the callback to parse its structure.
     */
    fun subscriptionDetails(activity: Activity, data: String, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").subscriptionDetails( data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    // Same 802 handling as the other methods: the error body is parsed into
                    // ErrorResponseModel, and only its message is passed to the caller.
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
    
    /**
     * Last of the string-argument calls: it calls getReceiptsData and follows the same three-way
     * success and error routing as the rest.
     */
    fun getReceiptsData(activity: Activity, data: String, responseCallback: ResponseCallback){
        RetroClient.getClient("https://backend.example/rawbike/").getReceiptsData( data
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // As in every method, only status 200 counts as success. Other 2xx codes, such as
                // 201 or 204, end in the generic error message.
                if(response.code() == 200 && response.body() != null){
                    responseCallback.onSuccess(response.body()!!.string())
                } else if(response.code()== 802  &&  response.errorBody()!= null){
                    var errorResponse : ErrorResponseModel? = Gson().fromJson(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponseModel>() {}.type)
                    responseCallback.onError(errorResponse!!.message)
                } else {
                    // Reached for any status other than 200 or 802, and for those two codes when
                    // their body is null.
                    responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                }
            }

            // Covers failures where no HTTP reply was processed, so the callback gets the
            // Throwable rather than a message string.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                responseCallback.onFailure(t)
            }

        })
    }
}
