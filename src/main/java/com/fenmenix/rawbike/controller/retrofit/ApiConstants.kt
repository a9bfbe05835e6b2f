/*
 * Holds the base URLs and relative endpoint paths used by ApiClient's annotations and passed to
 * the Retrofit builders. They are const vals in a companion object because annotation arguments
 * must be compile-time constants. Paths carry no leading slash, so Retrofit appends them to the
 * base URL's path: with BASE_URL ending in a slash, LOGIN resolves to that path followed by
 * api/login. A leading slash would resolve from the host root and drop the base path.
 */
package com.fenmenix.rawbike.controller.retrofit

class ApiConstants {

    companion object {
        //region Base URL
        const val BASE_URL = "https://tracker-backend.example/service/"
        const val BASE_URL_MAPS = "https://maps.googleapis.com"
        const val IMAGE_BASE_URL = ""

        //endregion

        //region Authentications(Login, Signup, Forgot Password)

        //Authentication
        const val LOGIN = "api/login"
        const val SIGN_UP = "api/register-account"
        /**
         * Paths are sent exactly as written, so their mixed casing and underscores must match the
         * server's routes.
         */
        const val FORGOT_PASS = "api/ForgotPassword"
        const val LOGOUT_ALL_DEVICES = "api/logoutAll"
        const val LOGOUT_THIS_DEVICE = "api/removeFCMphonetoken"
        const val REMOVE_ACCOUNT = "api/removeAccount"
        const val FCM_PUSH_TOKEN = "api/addupdateFCMphonetoken"
        const val USER_LANGUAGE = "api/userLanguageUpdate"

        //endregion

        //Device Module
        const val GET_DEVICES = "api/getDevices"
        /**
         * Backs both updateDevice and updateDeviceMarker, so editing it moves both.
         */
        const val UPDATE_DEVICE = "api/updateDevice"
        const val ALARM_EVENT = "api/getEvents"
        const val ADD_DEVICE = "api/addDevice"
        const val FILTER_ALARM_EVENTS = "api/getAlarmsByFilter"
        const val REMOVE_DEVICE = "api/removeDevice"
        const val GET_DEVICE = "api/getDevice"

        //Geofences
        const val CREATE_GEOFENCES = "api/addGeoFence"
        const val REMOVE_EVENT = "api/removeEvent"
        const val REMOVE_EVENTS_HISTORY = "api/removePositionEventHistory"
        const val GET_GEOFENCES = "api/getGeoFences"
        const val REMOVE_GEOFENCES = "api/removeGeoFence"
        const val UPDATE_GEOFENCES = "api/updateGeoFence"


        //History
        const val FETCH_HISTORY = "api/getPositionHistory"
        const val EXPORT_HISTORY = "api/exportPositionHistoryExcel"
        const val GET_LOGIN_HISTORY = "api/getLoginHistory"
        const val REMOVE_HISTORY = "api/removeLoginHistory"

        //Subscription Details
        const val ACTIVE_SUBSCRIPTION = "api/getSubscriptionStatus"
        const val ACCOUNTS_SETTING = "api/getAccountSettings"
        /**
         * Four ApiClient methods post here; renaming it changes every one of them.
         */
        const val UPDATE_ACCOUNT = "api/updateAccountSettings"



        //Power Module
        const val UPDATE_POWER_SAVING_MODE = "api/updatePowerSavingMode"
        const val UPDATE_EXTERNAL_VOLTAGE = "api/update_external_power_range"
        const val POWER_EXTERNAL_CUT = "api/ExternalPowerCut"
        const val GET_RECEIPTS = "api/getReceipt"

    }
}
