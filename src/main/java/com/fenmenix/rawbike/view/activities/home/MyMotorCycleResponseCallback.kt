/*
 * Receives web service results for MyMotorCycleActivity. A success response goes to
 * MyMotorCycleResponseRunnable on the UI thread, an error message appears in ErrorMessageDialog,
 * and a failure produces nothing.
 */
package com.fenmenix.rawbike.view.activities.home

import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog

class MyMotorCycleResponseCallback(val activity : MyMotorCycleActivity) : ResponseCallback {

    override fun onSuccess(response: Any) {
        activity.runOnUiThread(MyMotorCycleResponseRunnable(this, response))
    }

    override fun onError(error: String) {
        ErrorMessageDialog.showDialog(activity, error.toString())
    }

    override fun onFailure(throwable: Throwable) {
        // Failures are ignored.
    }
}
