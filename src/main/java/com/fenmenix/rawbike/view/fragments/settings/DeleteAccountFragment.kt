/*
 * Screen for deleting the account. On view creation it wires two text buttons and requests the
 * user's devices with the stored access token. The callback sets a flag that decides which dialog
 * the delete button opens: the one leading to the device list when devices or geofences exist, or
 * a plain confirmation otherwise. Cancel pops the back stack.
 */
package com.fenmenix.rawbike.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.dialogs.ConfirmationDeleteAccountDialog
import com.fenmenix.rawbike.view.dialogs.DeleteAccountDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.fragments.bottom_bar.DeviceListFragment

import org.json.JSONArray

class DeleteAccountFragment : Fragment(), View.OnClickListener, DeleteAccountDialog.OnClickToMyDevices {

    private var mTvCancel : TextView ?= null
    private var mTvDelete : TextView ?= null
    /**
     * Starts true, so until the response arrives the delete button shows the device dialog.
     */
    private var isDeviceFound = true

    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // The response must be a JSON array whose elements 0 and 1 are the device and geofence
            // arrays. Every pass reads those same two indices, and an empty top-level array leaves
            // the flag unchanged.
            val mainJSONArray = JSONArray(response as String)
            for (k in 0 until mainJSONArray.length()) {
                val devicesArray = mainJSONArray.getJSONArray(0)
                val geofencesArray = mainJSONArray.getJSONArray(1)
                // Cleared only when both arrays are empty; 0 devices and 2 geofences keeps it
                // true.
                if (devicesArray.length() <= 0 && geofencesArray.length() <= 0) {
                    isDeviceFound = false
                } else {
                    isDeviceFound = true
                }
            }
        }

        override fun onError(error: String) {
            ErrorMessageDialog.showDialog(activity!!, error)
        }

        override fun onFailure(throwable: Throwable) {
            //it's empty but the method must be overridden
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val myView = inflater.inflate(R.layout.fragment_delete_account, container, false)
        initView(myView)
        setupListeners()
        // The request runs on every view creation, and the flag updates later through the
        // callback.
        getDevices()
        return myView
    }

    fun initView(itemView: View) {
        mTvCancel = itemView.findViewById(R.id.mTvCancel)
        mTvDelete = itemView.findViewById(R.id.mTvDelete)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the two stored text views.
        when (v) {
            mTvCancel -> {
                val activity = requireActivity()
                val fragmentManager = activity.supportFragmentManager
                fragmentManager.popBackStack()
            }
            mTvDelete -> {
                if (isDeviceFound) {
                    DeleteAccountDialog.showDialog(activity!!, this)
                } else {
                    ConfirmationDeleteAccountDialog.showDialog(activity!!)
                }
            }
        }
    }

    fun setupListeners() {
        mTvCancel?.setOnClickListener(this)
        mTvDelete?.setOnClickListener(this)
    }

    /**
     * Closes the dialog first, then swaps the container's fragment for the device list without
     * adding a back stack entry.
     */
    override fun OnClickToMyDevicesBtn() {
        DeleteAccountDialog.hideDialog()
        val activity = requireActivity()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            DeviceListFragment()
        ).commit()
    }

    private fun getDevices() {
        // Throws if no access token is stored or the fragment is detached.
        MapWebServices.getDevices(activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!, responseCallback)
    }

}
