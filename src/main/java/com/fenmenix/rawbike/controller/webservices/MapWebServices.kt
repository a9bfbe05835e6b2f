package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.fenmenix.rawbike.controller.retrofit.ApiConstants
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.controller.retrofit.RetroClientGoogleMap
import com.fenmenix.rawbike.modal.responsemodel.GetAddressPojoModel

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
        RetroClient.getClient(ApiConstants.BASE_URL).getDevices(token)
            .enqueue(WebServiceCallback(activity, responseCallback) { it.string() })
    }

    /**
     * The raw body, an array of geofence objects, goes to onSuccess as a String.
     */
    fun getGeofences(activity: Activity, token: String, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).getGeofences(token)
            .enqueue(WebServiceCallback(activity, responseCallback) { it.string() })
    }

    /**
     * url is the geocoding path and query, resolved against BASE_URL_MAPS. The parsed
     * GetAddressPojoModel goes to onSuccess.
     */
    fun getAddress(activity: Activity, url: String, responseCallback: ResponseCallback) {
        RetroClientGoogleMap.getClient(ApiConstants.BASE_URL_MAPS).getAddressFromGoogle(url)
            .enqueue(WebServiceCallback(activity, responseCallback) { it })
    }
}
