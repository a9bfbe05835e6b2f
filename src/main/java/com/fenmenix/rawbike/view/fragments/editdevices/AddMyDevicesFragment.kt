/*
 * Collects a device name and an IMEI from two fields and checks that neither is blank. It then
 * sends both, with the stored access token, through DeviceWebServices.addDevice while a progress
 * dialog shows. The scanner activity, started for a result, can fill the IMEI field. The shared
 * responseCallback closes the progress dialog on every outcome. Then, only while the fragment is
 * still attached, it either rebuilds the device list or shows an error dialog.
 */
package com.fenmenix.rawbike.view.fragments.editdevices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.AddNewDeviceRequest
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.LocaliseStrings
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.startup.ScanQrCodeActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.bottom_bar.DeviceListFragment

/**
 * Adds a tracker to the account: a name and its IMEI, typed or scanned from its QR code. Opened
 * over the device list, which is built again once the device is added so that it shows it.
 */
class AddMyDevicesFragment : Fragment(), View.OnClickListener {
    /**
     * Set in initFindViews during onCreateView. The !! uses in checkFields and addDevice depend on
     * the view having been created first.
     */
    private var mEdtDeviceName: EditText? = null
    private var mEdtImei: EditText? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_my_devices, container, false)
        initFindViews(view)
        return view
    }

    private fun initFindViews(itemView: View) {
        mEdtDeviceName = itemView.findViewById(R.id.mEdtDeviceName)
        mEdtImei = itemView.findViewById(R.id.mEdtImei)
        itemView.findViewById<TextView>(R.id.mTvBack).setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.mTvScan).setOnClickListener(this)
        itemView.findViewById<Button>(R.id.mBtnAddDevice).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back only pops the top entry of the activity's back stack, which returns to the
            // screen underneath.
            R.id.mTvBack -> requireActivity().supportFragmentManager.popBackStack()
            // The scanner hands the code back under "imei", or "" when it was left with back.
            R.id.mTvScan -> startActivityForResult(Intent(requireActivity(), ScanQrCodeActivity::class.java), SCAN_IMEI)
            R.id.mBtnAddDevice -> {
                if (checkFields()) {
                    addDevice()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. Only a non-null intent carrying a non-empty "imei" extra
        // replaces the field, so in every other case the typed text stays.
        if (requestCode == SCAN_IMEI && data != null) {
            val result = data.getStringExtra("imei")
            if (!result.isNullOrEmpty()) {
                mEdtImei?.setText(result)
            }
        }
    }

    private fun checkFields(): Boolean {
        // The name is checked before the IMEI, so with both blank only the name message shows.
        // Because of trim, a field holding only spaces counts as blank.
        if (mEdtDeviceName!!.text.toString().trim().isEmpty()) {
            CommonMethods().closeKeyboard(requireActivity())
            ErrorMessageDialog.showDialog(requireActivity(), getString(R.string.please_enter_name))
            return false
        }
        if (mEdtImei!!.text.toString().trim().isEmpty()) {
            CommonMethods().closeKeyboard(requireActivity())
            ErrorMessageDialog.showDialog(requireActivity(), getString(R.string.please_add_imei))
            return false
        }
        return true
    }

    private fun addDevice() {
        // The keyboard closes and the progress dialog shows before the asynchronous call. Every
        // branch of responseCallback hides the progress dialog again.
        CommonMethods().closeKeyboard(requireActivity())
        ProgressDialog.showDialog(requireActivity())
        // The token is read with !!, so this needs a saved ACCESS_TOKEN. Both values are trimmed
        // exactly as checkFields tested them.
        DeviceWebServices.addDevice(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            AddNewDeviceRequest(mEdtDeviceName!!.text.toString().trim(), mEdtImei!!.text.toString().trim()),
            responseCallback
        )
    }

    /**
     * A property, so one object serves every addDevice call. Its methods run when the reply
     * arrives, which can be after the fragment has been removed.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        // Clears the back stack and puts a new device list in the container; it fetches the
        // devices again, the new one included.
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The progress dialog is hidden before the isAdded check, so it never stays up after
            // the user has left. The check matters because requireActivity throws once the
            // fragment is detached.
            if (!isAdded) return
            val fm: FragmentManager = requireActivity().supportFragmentManager
            // popBackStack only queues a pop. The loop queues one pop per entry counted now, so
            // two entries give two pops, and the queued replace below runs after them on an empty
            // stack.
            for (i in 0 until fm.backStackEntryCount) {
                fm.popBackStack()
            }
            fm.beginTransaction()
                .replace(R.id.fragment_container, DeviceListFragment(), "devicefragment").commit()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            if (!isAdded) return
            val activity: Activity = requireActivity()
            // The server's message, such as the ApiCodeConstant.INVALID_TOKEN text, goes through
            // LocaliseStrings with the activity before it is shown.
            ErrorMessageDialog.showDialog(activity, LocaliseStrings(activity, error))
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
            if (!isAdded) return
            // Every transport failure is reported as a connection problem, whatever the throwable
            // holds.
            ErrorMessageDialog.showDialog(requireActivity(), getString(R.string.please_connect_internet))
        }
    }

    companion object {
        /**
         * The request code matched in onActivityResult. Results that carry any other code are
         * ignored there.
         */
        private const val SCAN_IMEI = 111
    }
}
