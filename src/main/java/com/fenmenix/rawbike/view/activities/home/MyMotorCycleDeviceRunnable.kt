/*
 * Runs on the UI thread when MyMotorCycleDeviceTimerTask posts it. It checks the network again:
 * when connected it hides the failure dialog and asks the activity to fetch device data, and
 * otherwise it shows the dialog. It then starts the activity's thread if that thread was never
 * started.
 */
package com.fenmenix.rawbike.view.activities.home

import android.os.Looper
import android.util.Log

import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.view.dialogs.FailedConnection

class MyMotorCycleDeviceRunnable(val task : MyMotorCycleDeviceTimerTask) :Runnable  {

    override fun run() {
        val thread = task.activity.thread

        Log.d("looper","kestrel"+Looper.getMainLooper().toString())
        if (CommonMethods().isNetworkConnected(task.activity)) {
            FailedConnection.hideDialog()
            task.activity.getDeviceData()
        } else {
            FailedConnection.showDialog(task.activity, "Connection", "Failure Detected")
        }
        Log.d("looper","kestrel12" + (task.activity.thread?.hashCode() ?: 0).toString())
        // A thread can be started only once: only one not started yet is started.
        if(task.activity.thread?.state == Thread.State.NEW)
        {
            task.activity.thread?.start()
        }
    }
}
