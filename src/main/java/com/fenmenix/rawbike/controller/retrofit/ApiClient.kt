/*
 * Declares the backend's HTTP calls as a Retrofit interface, implemented by RetroClient.getClient
 * or RetroClientGoogleMap.getClient over one shared Retrofit instance with Gson conversion and
 * main-thread callbacks. Every method returns an unstarted Call, so nothing is sent until the
 * caller runs execute or enqueue, and each Call runs once (clone it to retry). Paths come from
 * ApiConstants and resolve against whichever base URL built that instance. Authenticated methods
 * pass the key string as the raw Authorization header value; nothing is prefixed here, so the
 * caller supplies it complete.
 */
package com.fenmenix.rawbike.controller.retrofit

import com.fenmenix.rawbike.modal.requestmodel.AddNewDeviceRequest
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteMarkerRequest
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteRequest
import com.fenmenix.rawbike.modal.requestmodel.ExternalVoltageRange
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRemoveRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceUpdateRequestModel
import com.fenmenix.rawbike.modal.requestmodel.PowerSwitchMode
import com.fenmenix.rawbike.modal.requestmodel.SendLanuage
import com.fenmenix.rawbike.modal.requestmodel.SendTokenREquest
import com.fenmenix.rawbike.modal.requestmodel.UpdatePowerSaveMode
import com.fenmenix.rawbike.modal.requestmodel.UserForgotPassword
import com.fenmenix.rawbike.modal.requestmodel.UserLoginRequestModel
import com.fenmenix.rawbike.modal.requestmodel.UserSignUpRequest
import com.fenmenix.rawbike.modal.responsemodel.FilterAlarmRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetAddressPojoModel
import com.fenmenix.rawbike.modal.responsemodel.NotificationRequestModel
import com.fenmenix.rawbike.modal.responsemodel.RemoveEventRequestModel
import com.fenmenix.rawbike.modal.responsemodel.UpdateEmail
import com.fenmenix.rawbike.modal.responsemodel.UpdateName
import com.fenmenix.rawbike.modal.responsemodel.UpdatePassword
import com.fenmenix.rawbike.modal.responsemodel.UserResponseModel
import com.fenmenix.rawbike.modal.responsemodel.UserSignUpModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Methods typed with a model class get their reply parsed by Gson; those returning ResponseBody
 * hand back the raw reply, which the caller must read and close.
 */
interface ApiClient {



    /*Authentication*/
    @POST(ApiConstants.SIGN_UP)
    fun signUp(@Body userSignUpRequestModel: UserSignUpRequest): Call<UserSignUpModel>

    /**
     * Takes no Authorization header, like signUp, forgotPassword and getAddressFromGoogle; every
     * other method here requires one.
     */
    @POST(ApiConstants.LOGIN)
    fun login(@Body userLoginRequestModel:UserLoginRequestModel): Call<UserResponseModel>

    /**
     * Shares UserSignUpModel with signUp, the logout calls, removeAccount and the token and
     * language calls, so a field added to that model appears in all of their parsed replies.
     */
    @POST(ApiConstants.FORGOT_PASS)
    fun forgotPassword(@Body userForgotPassword: UserForgotPassword): Call<UserSignUpModel>

    @GET
    fun getAddressFromGoogle(@Url latlng: String?): Call<GetAddressPojoModel>

    /**
     * A bodyless GET, so the header token is all this request carries besides the path.
     */
    @GET(ApiConstants.LOGOUT_ALL_DEVICES)
    fun logoutFromAllDevices(@Header("Authorization") key: String): Call<UserSignUpModel>

    /**
     * Unlike logoutFromAllDevices, this posts a SendTokenREquest body with the header, the same
     * model setFcmPushNotification sends to a different path.
     */
    @POST(ApiConstants.LOGOUT_THIS_DEVICE)
    fun logoutFromThisDevice(@Header("Authorization") key: String, @Body data: SendTokenREquest): Call<UserSignUpModel>

    @GET(ApiConstants.REMOVE_ACCOUNT)
    fun removeAccount(@Header("Authorization") key: String): Call<UserSignUpModel>

    @POST(ApiConstants.FCM_PUSH_TOKEN)
    fun setFcmPushNotification(@Header("Authorization") key: String,
                               @Body data: SendTokenREquest?): Call<UserSignUpModel>

    @POST(ApiConstants.USER_LANGUAGE)
    fun setUserLanguage(@Header("Authorization") key: String,
                               @Body data: SendLanuage?): Call<UserSignUpModel>




    /*Device Module*/
    @GET(ApiConstants.GET_DEVICES)
    fun getDevices(@Header("Authorization") key: String): Call<ResponseBody>

    /**
     * Both this and updateDeviceMarker post to UPDATE_DEVICE; the only difference on the wire is
     * the JSON Gson builds from DeviceUpadteRequest versus DeviceUpadteMarkerRequest.
     */
    @POST(ApiConstants.UPDATE_DEVICE)
    fun updateDevice(@Header("Authorization") key: String,
                     @Body data: DeviceUpadteRequest?): Call<ResponseBody>

    @POST(ApiConstants.UPDATE_DEVICE)
    fun updateDeviceMarker(@Header("Authorization") key: String,
                     @Body data: DeviceUpadteMarkerRequest?): Call<ResponseBody>


    /**
     * DeviceIdRequestModel is also the body of removeAllEventsHistory and getExtendedDevices, so
     * changing that model changes all three requests.
     */
    @POST(ApiConstants.REMOVE_DEVICE)
    fun removeDevice(@Header("Authorization") key: String,
                     @Body data: DeviceIdRequestModel?): Call<ResponseBody>

    /**
     * Returns the raw reply; whatever the server sends is parsed by the caller, not by Gson.
     */
    @GET(ApiConstants.ALARM_EVENT)
    fun alarmEvent(@Header("Authorization") key: String): Call<ResponseBody>



    @POST(ApiConstants.REMOVE_EVENTS_HISTORY)
    fun removeAllEventsHistory(@Header("Authorization") key: String,
                     @Body data: DeviceIdRequestModel?): Call<ResponseBody>

    @POST(ApiConstants.ADD_DEVICE)
    fun addDevices(@Header("Authorization") key: String,
                     @Body data: AddNewDeviceRequest?): Call<ResponseBody>

    /**
     * Although it reads data, it is a POST because its input travels as a JSON body rather than in
     * the URL.
     */
    @POST(ApiConstants.GET_DEVICE)
    fun getExtendedDevices(@Header("Authorization") key: String,
                     @Body data: DeviceIdRequestModel?): Call<ResponseBody>



    /*Geofences Module*/
    @GET(ApiConstants.GET_GEOFENCES)
    fun getGeofences(@Header("Authorization") key: String): Call<ResponseBody>

    @POST(ApiConstants.FILTER_ALARM_EVENTS)
    fun filterAlarmEvents(@Header("Authorization") key: String,
                          @Body data: FilterAlarmRequestModel?): Call<ResponseBody>

    @POST(ApiConstants.CREATE_GEOFENCES)
    fun createGeofence(@Header("Authorization") key: String,
                     @Body data: GeofenceRequestModel?): Call<ResponseBody>


    @POST(ApiConstants.REMOVE_EVENT)
    fun removeEvents(@Header("Authorization") key: String,
                           @Body data: RemoveEventRequestModel?): Call<ResponseBody>

    /**
     * Each geofence call has its own request model, so create, update and remove can send
     * different fields to their separate paths.
     */
    @POST(ApiConstants.REMOVE_GEOFENCES)
    fun removeGeofence(@Header("Authorization") key: String,
                       @Body data: GeofenceRemoveRequestModel?): Call<ResponseBody>

    @POST(ApiConstants.UPDATE_GEOFENCES)
    fun updateGeofences(@Header("Authorization") key: String,
                      @Body data: GeofenceUpdateRequestModel?): Call<ResponseBody>



    //History
    @POST(ApiConstants.FETCH_HISTORY)
    fun fetchHistory(@Header("Authorization") key: String,
                        @Body data: FetchHistoryData): Call<ResponseBody>

    @GET(ApiConstants.GET_LOGIN_HISTORY)
    fun getLoginHistory(@Header("Authorization") key: String): Call<ResponseBody>





    /**
     * Takes the same FetchHistoryData as fetchHistory but posts to EXPORT_HISTORY, and its reply
     * stays a raw ResponseBody for the caller to consume.
     */
    @POST(ApiConstants.EXPORT_HISTORY)
    fun exportHistory(@Header("Authorization") key: String,
                     @Body data: FetchHistoryData): Call<ResponseBody>

    @GET(ApiConstants.REMOVE_HISTORY)
    fun removeLoginHistory(@Header("Authorization") key: String): Call<ResponseBody>


    //Subscription Details
    @GET(ApiConstants.ACTIVE_SUBSCRIPTION)
    fun subscriptionDetails(@Header("Authorization") key: String): Call<ResponseBody>

    @GET(ApiConstants.ACCOUNTS_SETTING)
    fun acountSetting(@Header("Authorization") key: String): Call<ResponseBody>


    /**
     * updateEmail, updateName, updatePassword and updateNotification all post to UPDATE_ACCOUNT;
     * the chosen body model alone decides which fields are sent.
     */
    @POST(ApiConstants.UPDATE_ACCOUNT)
    fun updateEmail(@Header("Authorization") key: String,
                    @Body data: UpdateEmail?): Call<ResponseBody>


    @POST(ApiConstants.UPDATE_ACCOUNT)
    fun updateName(@Header("Authorization") key: String,
                     @Body data: UpdateName?): Call<ResponseBody>



    @POST(ApiConstants.UPDATE_ACCOUNT)
    fun updatePassword(@Header("Authorization") key: String,
                   @Body data: UpdatePassword?): Call<ResponseBody>

    /**
     * Unlike the other three UPDATE_ACCOUNT calls, its body parameter is non-nullable.
     */
    @POST(ApiConstants.UPDATE_ACCOUNT)
    fun updateNotification(@Header("Authorization") key: String,
                       @Body jsonArrayParent: NotificationRequestModel): Call<ResponseBody>

    //Power Module
    @POST(ApiConstants.UPDATE_POWER_SAVING_MODE)
    fun updatePowerMode(@Header("Authorization") key: String,
                           @Body data: UpdatePowerSaveMode?): Call<ResponseBody>

    @POST(ApiConstants.UPDATE_EXTERNAL_VOLTAGE)
    fun updateExternalVoltage(@Header("Authorization") key: String,
                        @Body data: ExternalVoltageRange?): Call<ResponseBody>


    @POST(ApiConstants.POWER_EXTERNAL_CUT)
    fun powerExternalCut(@Header("Authorization") key: String,
                               @Body data: PowerSwitchMode?): Call<ResponseBody>

    /**
     * Bodyless GET with only the header, returning the raw reply like the other ResponseBody
     * methods.
     */
    @GET(ApiConstants.GET_RECEIPTS)
    fun getReceiptsData(@Header("Authorization") key: String): Call<ResponseBody>
}
