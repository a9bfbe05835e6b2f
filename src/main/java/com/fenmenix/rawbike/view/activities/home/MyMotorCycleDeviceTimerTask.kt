/*
 * Each timer tick runs on the Timer's background thread, where the task only checks connectivity.
 * When connected it posts MyMotorCycleDeviceRunnable to the activity's UI thread, and otherwise it
 * shows the failure dialog.
 */
package com.fenmenix.rawbike.view.activities.home

import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.view.dialogs.FailedConnection

import java.util.TimerTask

class MyMotorCycleDeviceTimerTask(val activity: MyMotorCycleActivity) : TimerTask() {

    override fun run() {
        if (CommonMethods().isNetworkConnected(activity)) {
            activity.runOnUiThread(MyMotorCycleDeviceRunnable(this))
        } else {
            FailedConnection.showDialog(
                activity,
                "Connection",
                "Failure Detected"
            )
        }
    }
}
