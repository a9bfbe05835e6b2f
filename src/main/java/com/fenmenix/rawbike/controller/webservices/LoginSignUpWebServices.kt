/*
 * Wraps the account calls of the RetroClient API (login, sign-up, password reset, push token and
 * language registration, logout and account removal) as asynchronous Retrofit requests against one
 * fixed base address. Every method gets a client, enqueues one call and puts the reply through the
 * same ordered check. A 200 with a body is tested for success. Status 802 with an error body is
 * parsed with Gson into ErrorResponseModel, and anything else yields a generic localized message,
 * while transport errors go to onFailure unchanged. No state is shared between calls, and the
 * Activity is used only to read string resources when the reply arrives.
 */
package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.ErrorResponseModel
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.modal.requestmodel.UserForgotPassword
import com.fenmenix.rawbike.modal.requestmodel.UserLoginRequestModel
import com.fenmenix.rawbike.modal.requestmodel.UserSignUpRequest
import com.fenmenix.rawbike.modal.responsemodel.UserResponseModel
import com.fenmenix.rawbike.modal.responsemodel.UserSignUpModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Being a Kotlin object, there is one shared instance per process, so the methods can be called
 * directly on LoginSignUpWebServices without going through instance().
 */
object LoginSignUpWebServices {


    /**
     * Set only by instance(), and then only to the object itself.
     */
    private var instance: LoginSignUpWebServices? = null

    /**
     * On the first call this stores the object in the field, then returns it, so every call yields
     * the same object as referring to LoginSignUpWebServices directly.
     */
    fun instance(): LoginSignUpWebServices {

        if (instance == null) instance = this
        return instance as LoginSignUpWebServices
    }


    /**
     * Logs in with the given credentials model. Unlike the other methods, success is judged by a
     * non-empty AccessToken rather than a Successful flag, and the whole UserResponseModel is
     * handed to onSuccess.
     */
    fun userlogin(activity: Activity, data: UserLoginRequestModel, responseCallback: ResponseCallback) {
        // A client is obtained per call with the fixed base address. Because the call is enqueued,
        // this method returns at once and the outcome arrives later through the callback.
        RetroClient.getClient("https://backend.example/rawbike/")
                .login(data).enqueue(object : Callback<UserResponseModel> {
                    override fun onResponse(call: Call<UserResponseModel>, response: Response<UserResponseModel>) {

                        // Branches are tried in order and the first match wins. For example, a 200
                        // with a null body fails the first test, is not 802, and falls through to
                        // the generic something_went_wrong message.
                        when {
                            response.code() == 200 && response.body() != null -> when {
                                // Both a null and an empty token count as failure. A token such as
                                // "abc" passes, and the body goes to onSuccess.
                                response.body()!!.AccessToken != null && !(response.body()!!.AccessToken!!.equals("")) -> response.body()?.let { responseCallback.onSuccess(it) }
                                // Reached when the token is missing or empty. The server's message
                                // goes to onError, and if that message is null no callback is made
                                // at all.
                                response.body() != null -> response.body()!!.message?.let { responseCallback.onError(it) }
                            }
                            // Status 802 is handled only when an error body exists. An 802 without
                            // one falls through to the generic message.
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                // The anonymous TypeToken subclass captures ErrorResponseModel as
                                // a reflective Type for Gson to deserialize into.
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                // Gson reads straight from the error body's character stream. The
                                // non-null assertion on the next line requires that stream to
                                // decode to a model object.
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    // Reached when no HTTP response was obtained or the reply could not be
                    // converted. The Throwable is passed on untouched, so the caller decides how
                    // to report it.
                    override fun onFailure(call: Call<UserResponseModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Sends the push token model, with the key as a separate argument to setFcmPushNotification.
     * From here on, every method expects a UserSignUpModel and decides success by its Successful
     * flag instead of a token.
     */
    fun setFcmToken(activity: Activity, key: String, data: SendTokenREquest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .setFcmPushNotification(key, data).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            response.code() == 200 && response.body() != null -> when {
                                // A 200 body with Successful true goes to onSuccess. With false,
                                // its message goes to onError, and a null message leaves the
                                // callback uncalled.
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            // Same 802 handling as in userlogin: the error body is parsed with
                            // Gson and its message is forwarded to onError.
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Stores the user's language choice. It has the same key-plus-body shape and the same response
     * handling as setFcmToken, differing only in the API method called.
     */
    fun setLanguage(activity: Activity, key: String, data: SendLanuage, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .setUserLanguage(key, data).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }


    /**
     * Registers a new account. No key is sent, as with userlogin and forgotPassword, which also
     * take only a request model.
     */
    fun userSignUp(activity: Activity, data: UserSignUpRequest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .signUp(data).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            // Success here means only that the server set Successful to true. The
                            // whole reply model is passed to onSuccess for the caller to read.
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else ->       response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Requests a password reset for the account described by the UserForgotPassword model. Success
     * means only that Successful is true in the reply.
     */
    fun forgotPassword(activity: Activity, data: UserForgotPassword, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .forgotPassword(data).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Sends only the key, with no body, to end the account's sessions everywhere. onSuccess
     * receives the reply model, and nothing in this method clears local state.
     */
    fun logoutFromAllDevices(activity: Activity, key: String, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .logoutFromAllDevices(key).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Asks the server to delete the account identified by key. The handling mirrors
     * logoutFromAllDevices, so a false Successful flag with a null message produces no callback.
     */
    fun removeAccount(activity: Activity, key: String, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .removeAccount(key).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

    /**
     * Unlike logoutFromAllDevices, this also sends a SendTokenREquest, the same model type
     * setFcmToken uses, alongside the key.
     */
    fun logoutFromThisDevice(activity: Activity, key: String,data:SendTokenREquest, responseCallback: ResponseCallback) {
        RetroClient.getClient("https://backend.example/rawbike/")
                .logoutFromThisDevice(key,data).enqueue(object : Callback<UserSignUpModel> {
                    override fun onResponse(call: Call<UserSignUpModel>, response: Response<UserSignUpModel>) {

                        when {
                            // Same check as setFcmToken: first that a body is present, then its
                            // Successful flag.
                            response.code() == 200 && response.body() != null -> when {
                                response.body()!!.Successful -> response.body()?.let { responseCallback.onSuccess(it) }
                                else -> response.body()?.message?.let { responseCallback.onError(it) }
                            }
                            response.code() == 802 && response.errorBody() != null -> {
                                val gson = Gson()
                                val type = object : TypeToken<ErrorResponseModel>() {}.type
                                val errorResponse: ErrorResponseModel? = gson.fromJson(response.errorBody()!!.charStream(), type)
                                responseCallback.onError(errorResponse!!.message)
                            }
                            else -> responseCallback.onError(activity.resources.getString(R.string.something_went_wrong))
                        }

                    }

                    // Network or conversion failures of the logout call are forwarded as they are,
                    // without any retry.
                    override fun onFailure(call: Call<UserSignUpModel>, t: Throwable) {
                        responseCallback.onFailure(t)
                    }
                })
    }

}
