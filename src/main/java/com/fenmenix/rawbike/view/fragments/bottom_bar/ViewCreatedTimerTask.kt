/*
 * Periodic timer work for the map fragment. Each run hops to the UI thread, then either hides the
 * connection dialog and requests devices when the network is up, or shows the connection-failure
 * dialog when it is not. It also starts the fragment's shared thread the first time it finds that
 * thread not yet started.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.os.Looper
import android.util.Log
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.view.dialogs.FailedConnection
import java.util.TimerTask

class ViewCreatedTimerTask(private val fragment: MapFragment) : TimerTask() {
    override fun run() {
        // This check runs on the timer thread; with no activity attached, the run does nothing.
        if (fragment.activity != null) {
            fragment.activity!!.runOnUiThread {
                Log.d("looper", "vinay" + Looper.getMainLooper().toString())
                Log.d("looper", "raman" + Looper.getMainLooper().toString())
                if (CommonMethods().isNetworkConnected(fragment.requireContext())) {
                    FailedConnection.hideDialog()
                    fragment.getDevices()
                } else {
                    FailedConnection.showDialog(
                        fragment.activity!!,
                        fragment.getString(R.string.connection),
                        fragment.getString(
                            R.string.failure_detection
                        )
                    )
                }

                Log.d("looper", "raman12"+ fragment.thread.hashCode())

                // Only a thread not yet started can be started; a running or ended one throws.
                if (fragment.thread!!.state == Thread.State.NEW) {
                    fragment.thread?.start()
                }
            }

        }
    }

}
