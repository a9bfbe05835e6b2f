/*
 * Shows one tracked device's settings and lets the user edit or delete it. The device record
 * arrives serialized in the fragment arguments as devicesData, fills the views, and is refreshed
 * from the server through DeviceWebServices.getExtendedInfo on every resume. Taps open
 * EditDeviceActivity for a result, push EditIconFragment or ExternalVoltageFragment onto the back
 * stack with the same record, or open a DeleteConfirmation whose answer returns through
 * onDeletDEviceClick. Device removal and history removal both report to removeCallback, which
 * empties the back stack and shows DeviceListFragment.
 */
package com.fenmenix.rawbike.view.fragments.editdevices

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.MarkerCategory
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.edit_devices.EditDeviceActivity
import com.fenmenix.rawbike.view.dialogs.DeleteConfirmation
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.dialogs.onDeleteDevice
import com.fenmenix.rawbike.view.fragments.ExternalVoltageFragment
import com.fenmenix.rawbike.view.fragments.bottom_bar.DeviceListFragment

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener for every tappable view and as the onDeleteDevice receiver passed
 * to DeleteConfirmation.
 */
class EditDeviceFragment : Fragment(), View.OnClickListener, onDeleteDevice {
    private var mTvDeviceName: TextView? = null
    private var mTvImei: TextView? = null
    private var mTvSpeed: TextView? = null
    private var iv_back: ImageView? = null
    private var mllName: LinearLayout? = null
    private var mllEditSpeed: LinearLayout? = null
    private var mllEditDevice: LinearLayout? = null
    private var mllExternalPower: LinearLayout? = null
    private var tv_delete_history: TextView? = null
    private var rl_delete_device: TextView? = null
    private var mImgMarker: ImageView? = null
    private var positionDevices: ArrayList<GetPositionArrayData> = ArrayList()
    /**
     * Shared device record: set from arguments, overwritten field by field by responseCallback,
     * and handed to every editor and web service call, so editors get the latest server values.
     */
    private var devicesData: GetPositionArrayData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_device, container, false)
        // Must run before initFindViews, which reads devicesData to pick the marker icon and hide
        // the external power row.
        getArgumentsData()
        initManageToolbar(view)
        initFindViews(view)
        return view
    }

    fun getArgumentsData() {
        // Throws if the fragment was created without arguments or without a "DEVICE_DATA" entry,
        // since the null result cannot be cast to the non-null type.
        val bundle: Bundle = arguments!!
        devicesData = bundle.getSerializable("DEVICE_DATA") as GetPositionArrayData

    }

    private fun initFindViews(itemView: View?) {
        rl_delete_device = itemView?.findViewById(R.id.rl_delete_device)
        mllName = itemView?.findViewById(R.id.mllName)
        mImgMarker = itemView?.findViewById(R.id.mImgMarker)
        mllEditSpeed = itemView?.findViewById(R.id.mllEditSpeed)
        mllEditDevice = itemView?.findViewById(R.id.mllEditDevice)
        mllExternalPower = itemView?.findViewById(R.id.mllExternalPower)

        mTvDeviceName = itemView?.findViewById(R.id.mTvDeviceName)
        mTvSpeed = itemView?.findViewById(R.id.mTvSpeed)
        mTvImei = itemView?.findViewById(R.id.mTvImeiNumber)
        tv_delete_history = itemView?.findViewById(R.id.tv_delete_history)
        val mImgGreyBg: ImageView? = itemView?.findViewById(R.id.mImgGreyBg)
        // Only the models "SweTrack Plus" and "MultiTracker" hide the external power row; a null,
        // empty or literal "null" model leaves it visible.
        if (devicesData?.model != null) {
            if (devicesData?.model != "" && devicesData?.model!! != "null") {
                if (devicesData?.model == "SweTrack Plus" || devicesData?.model == "MultiTracker") {
                    mllExternalPower!!.visibility = View.GONE
                }
            }
        }
        // category must be non-null here; it is upper-cased before the marker lookup, the same way
        // responseCallback does it.
        mImgMarker!!.setImageResource(MarkerCategory().showCustomMarkers(devicesData?.category!!.toUpperCase(), 1))
        rl_delete_device?.setOnClickListener(this)
        mllName?.setOnClickListener(this)
        mllEditDevice?.setOnClickListener(this)
        mllEditSpeed?.setOnClickListener(this)
        mllExternalPower?.setOnClickListener(this)
        tv_delete_history?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d("onResume","editDevice")
        // Runs on every resume, not only the first, so values changed in EditDeviceActivity or the
        // child fragments are reloaded from the server on return.
        getDeviceData()

    }

    override fun onPause() {
        super.onPause()
        Log.d("onPause","editDevice")
    }

    private fun initManageToolbar(itemView: View?) {
        iv_back = itemView?.findViewById(R.id.iv_back)
        iv_back?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Pops only the topmost back stack entry, returning to whatever screen added this
            // fragment.
            R.id.iv_back -> requireActivity().supportFragmentManager.popBackStack()
            // The tag "delete_device" is handed back to onDeletDEviceClick to choose device
            // removal over history removal.
            R.id.rl_delete_device -> DeleteConfirmation.showDialog(
                activity!!,
                "delete_device",
                this
            )
            R.id.mllEditSpeed -> {
                val intent = Intent(activity!!, EditDeviceActivity::class.java)
                intent.putExtra("call_from", "device_speedlimit")
                intent.putExtra("DEVICE_DATA", devicesData)
                // Request code 1011 marks a speed limit edit and 1012 a name edit;
                // onActivityResult matches on these codes.
                startActivityForResult(intent, 1011)
            }
            R.id.mllName -> {
                val intent = Intent(activity!!, EditDeviceActivity::class.java)
                intent.putExtra("call_from", "device_name")
                intent.putExtra("DEVICE_DATA", devicesData)
                startActivityForResult(intent, 1012)
            }
            R.id.mllEditDevice -> {
                val fragment = EditIconFragment()
                val bundle = Bundle()
                bundle.putSerializable("DEVICE_DATA", devicesData)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
            R.id.mllExternalPower -> {
                val fragment = ExternalVoltageFragment()
                val bundle = Bundle()
                bundle.putSerializable("DEVICE_DATA", devicesData)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
            R.id.tv_delete_history -> {
                DeleteConfirmation.showDialog(activity!!, "delete_history", this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The label changes only when the result carries "isUpadte" set to true; otherwise it
        // keeps its value until the refresh in onResume.
        if (requestCode == 1012) {
            val updatedValue = data!!.getStringExtra("updateData")
            if (data.getBooleanExtra("isUpadte", false)) {
                mTvDeviceName?.text = updatedValue
            }
        } else if (requestCode == 1011) {
            val updatedValue = data!!.getStringExtra("updateData")
            if (data.getBooleanExtra("isUpadte", false)) {
                mTvSpeed?.text = updatedValue
            }
        }

    }

    private fun getDeviceData() {
        DeviceWebServices.getExtendedInfo(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceIdRequestModel(devicesData!!.id),
            responseCallback
        )
    }

    /**
     * Expects the response to be a JSON array string. Each element overwrites the same views and
     * fields, so with two elements the second one's name, speed limit and IMEI are what remain
     * shown.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            val res = JSONArray(response as String)
            positionDevices.clear()
            for (loop in 0 until res.length()) {
                val jsonObject = res.get(loop) as JSONObject
                mTvDeviceName?.setText(jsonObject.getString("name"))
                mTvSpeed?.setText(jsonObject.getInt("speedLimit").toString())
                mTvImei?.setText(jsonObject.getString("uniqueid"))
                devicesData!!.name = jsonObject.getString("name")
                devicesData!!.speedLimit = jsonObject.getInt("speedLimit")
                devicesData!!.uniqueid = jsonObject.getString("uniqueid")
                devicesData!!.category = jsonObject.getString("category")
                mImgMarker!!.setImageResource(
                    MarkerCategory().showCustomMarkers(
                        devicesData!!.category!!.toUpperCase(),
                        1
                    )
                )
            }
        }

        override fun onFailure(throwable: Throwable) {

        }


        override fun onError(error: String) {
            // Server errors from the refresh are shown in a dialog.
            ErrorMessageDialog.showDialog(activity!!, error)
        }
    }

    /**
     * Shared by removeDevice and removeHistory, so both removals end the same way: the progress
     * dialog is hidden in every branch, and success leaves the device list screen.
     */
    val removeCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            val fm: FragmentManager = activity!!.supportFragmentManager
            // backStackEntryCount is read once for the range, and each popBackStack call queues
            // one pop. With three entries, three pops are queued and the stack ends up empty.
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStack()
            }
            // Replaces the container's content with a fresh DeviceListFragment and adds nothing to
            // the back stack.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, DeviceListFragment()).commit()

        }

        // Server messages go through localiseServerMessage so the one known message is shown
        // translated.
        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!, localiseServerMessage(error))
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }
    }

    private fun removeDevice() {
        // The progress dialog stays up until removeCallback hides it on success, error or failure.
        ProgressDialog.showDialog(activity!!)
        DeviceWebServices.removeDevice(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceIdRequestModel(devicesData!!.id),
            removeCallback
        )

    }

    /**
     * Only an exact match of the one known server sentence is swapped for the
     * R.string.only_last_pos text; any other message comes back unchanged.
     */
    fun localiseServerMessage(localeData: String): String {
        when (localeData) {
            "Only the last position exist, and that one cant be delated" -> {
                return getString(R.string.only_last_pos)
            }
        }
        return localeData
    }


    private fun removeHistory() {
        ProgressDialog.showDialog(activity!!)
        DeviceWebServices.removeHistory(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceIdRequestModel(devicesData!!.id),
            removeCallback
        )

    }

    /**
     * Any type other than "delete_device" is treated as a history deletion. The dialog is hidden
     * before the request starts in both branches.
     */
    override fun onDeletDEviceClick(type: String) {
        if (type == "delete_device") {
            DeleteConfirmation.hideDialog()
            removeDevice()
        } else {
            DeleteConfirmation.hideDialog()
            removeHistory()
        }
    }
}
