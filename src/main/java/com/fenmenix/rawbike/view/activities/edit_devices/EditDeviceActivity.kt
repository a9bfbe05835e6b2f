/*
 * An activity that edits either a device's name or its speed limit, picked by the "call_from"
 * extra, sends the change to the server and returns the entered text to the caller. getIntentData
 * must run before initVIew, because the view setup reads callFrom and mPositionArrayData. The OK
 * button sends an update only after the field has gained focus and isValidate passes. updateDevice
 * then sends the edited field together with the unchanged one, and responseCallback leaves through
 * onBackPressed with isDataUpdate set. Cancel, back and success all go through onBackPressed,
 * which always reports RESULT_OK.
 */
package com.fenmenix.rawbike.view.activities.edit_devices

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteRequest
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.BaseActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

class EditDeviceActivity : BaseActivity(), View.OnClickListener {
    // Becomes true once the input field has gained focus; saving is only allowed afterwards
    private var isFocusComs: Boolean? = false
    /**
     * Exactly "device_name" selects name editing; any other value shows the speed-limit text and a
     * numeric keyboard.
     */
    var callFrom: String? = null
    /**
     * Read from the "DEVICE_DATA" extra; its id and its unedited field are copied into the update
     * request.
     */
    private var mPositionArrayData: GetPositionArrayData? = null
    /**
     * Set to true only by a successful server response, and returned to the caller under
     * "isUpadte".
     */
    private var isDataUpdate: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_device)
        getIntentData()
        initVIew()
    }


    fun getIntentData() {
        if (intent.extras != null) {
            // The device extra is read only when "call_from" is present.
            if (intent.extras!!.getString("call_from") != null) {
                callFrom = intent.extras!!.getString("call_from")
                mPositionArrayData =
                    intent.extras!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
            }
        }
    }

    fun initVIew() {
        if (callFrom == "device_name") {
            findViewById<TextView>(R.id.mTvDeviceName).text =
                getString(R.string.devices_edit_device_devicename)
            // The current value is shown only as a hint, so the field starts empty until it is
            // focused.
            findViewById<EditText>(R.id.mTvEnterEditDetail).hint = mPositionArrayData!!.name
            findViewById<EditText>(R.id.mTvEnterEditDetail).inputType = InputType.TYPE_CLASS_TEXT
        } else {
            findViewById<TextView>(R.id.mTvDeviceName).text =
                getString(R.string.devices_edit_device_choosespeedlimit)
            findViewById<EditText>(R.id.mTvEnterEditDetail).hint =
                "${mPositionArrayData!!.speedLimit} km/h"
            findViewById<EditText>(R.id.mTvEnterEditDetail).inputType = InputType.TYPE_CLASS_NUMBER
        }

        // On every focus change the field is refilled with the stored value and the cursor is
        // placed after its trimmed length; a speed limit of 25 puts the cursor at 2.
        findViewById<EditText>(R.id.mTvEnterEditDetail).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) isFocusComs = true
                if (callFrom == "device_name") {
                    findViewById<EditText>(R.id.mTvEnterEditDetail).setText(mPositionArrayData!!.name)
                    findViewById<EditText>(R.id.mTvEnterEditDetail).setSelection(
                        findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim().length
                    );

                } else {
                    findViewById<EditText>(R.id.mTvEnterEditDetail).setText(mPositionArrayData!!.speedLimit.toString())
                    findViewById<EditText>(R.id.mTvEnterEditDetail).setSelection(
                        findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim().length
                    );
                }
            }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvOk).setOnClickListener(this)
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        // The trimmed text is returned even when nothing was saved, so the caller should check the
        // flag first.
        returnIntent.putExtra("isUpadte", isDataUpdate)
        returnIntent.putExtra(
            "updateData",
            findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim()
        )
        setResult(RESULT_OK, returnIntent)
        super.onBackPressed()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back,
            R.id.mTvCancel -> {
                onBackPressed()
            }
            R.id.mTvOk -> {
                // Before the first focus the field holds only the hint, so OK does nothing.
                if (isFocusComs!! && isValidate()) {
                    updateDevice()
                }
            }
        }
    }

    /**
     * Rejects empty text, and also text equal to the stored value. For example, with a stored
     * speed limit of 25, the input " 25 " trims to "25" and is refused. A callFrom other than the
     * two known values passes once the text is non-empty.
     */
    fun isValidate(): Boolean {
        if (findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim().isEmpty()) {
            if (callFrom == "device_name") {
                ErrorMessageDialog.showDialog(
                    this,
                    getString(R.string.devices_edit_device_entername)
                )
            } else {
                ErrorMessageDialog.showDialog(
                    this,
                    getString(R.string.devices_edit_device_enterspeedlimit)
                )
            }
            return false
        } else if (callFrom == "device_name") {
            if (findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString()
                    .trim() == mPositionArrayData!!.name
            ) {
                ErrorMessageDialog.showDialog(
                    this,
                    getString(R.string.devices_edit_device_pleaseeditname)
                )
                return false
            } else {
                return true
            }
        } else if (callFrom == "device_speedlimit") {
            if (findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString()
                    .trim() == mPositionArrayData!!.speedLimit.toString()
            ) {
                ErrorMessageDialog.showDialog(
                    this,
                    getString(R.string.devices_edit_device_pleaseeditspeed)
                )
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * The request always carries the id, name and speed limit; only the field being edited comes
     * from the input.
     */
    private fun updateDevice() {
        ProgressDialog.showDialog(this)
        if (callFrom == "device_name") {

            DeviceWebServices.updateDevice(
                this@EditDeviceActivity,
                SharedPrefs.getString("ACCESS_TOKEN")!!,
                DeviceUpadteRequest(
                    mPositionArrayData!!.id,
                    findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim(),
                    mPositionArrayData!!.speedLimit
                ),
                responseCallback
            )

        } else {

            DeviceWebServices.updateDevice(
                this@EditDeviceActivity,
                SharedPrefs.getString("ACCESS_TOKEN")!!,
                DeviceUpadteRequest(
                    mPositionArrayData!!.id,
                    mPositionArrayData!!.name,
                    findViewById<EditText>(R.id.mTvEnterEditDetail).text.toString().trim().toInt()
                ),
                responseCallback
            )
        }
    }

    /**
     * On success it marks the update and exits, so the caller sees "isUpadte" as true. A failure
     * only hides the progress dialog and shows no message, while an error shows the server's text.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            isDataUpdate = true
            onBackPressed()
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(this@EditDeviceActivity, error.toString())
        }
    }
}
