package com.fenmenix.rawbike.controller.webservices

import android.app.Activity
import com.fenmenix.rawbike.controller.retrofit.ApiConstants
import com.fenmenix.rawbike.controller.retrofit.RetroClient
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRemoveRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceRequestModel
import com.fenmenix.rawbike.modal.requestmodel.GeofenceUpdateRequestModel

/**
 * Create, update and remove geofences. Same contract as DeviceWebServices: the raw body as a
 * String on 200, the server's message on 802, a generic message otherwise, onFailure when no
 * HTTP response came.
 */
object GeofenceWebservices {

    fun createGeofence(activity: Activity, token: String, data: GeofenceRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).createGeofence(token, data)
            .enqueue(WebServiceCallback(activity, responseCallback) { it.string() })
    }

    fun updateGeofence(activity: Activity, token: String, data: GeofenceUpdateRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).updateGeofences(token, data)
            .enqueue(WebServiceCallback(activity, responseCallback) { it.string() })
    }

    fun removeGeofence(activity: Activity, token: String, data: GeofenceRemoveRequestModel, responseCallback: ResponseCallback) {
        RetroClient.getClient(ApiConstants.BASE_URL).removeGeofence(token, data)
            .enqueue(WebServiceCallback(activity, responseCallback) { it.string() })
    }
}
