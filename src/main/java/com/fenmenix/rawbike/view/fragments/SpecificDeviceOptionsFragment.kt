/*
 * Shows the options screen for one device, which arrives in the fragment arguments under
 * "DEVICE_DATA", and sends each tapped row to another screen, an activity, an error dialog or a
 * power-cut request. onViewCreated reads the arguments before wiring the listeners, because
 * setupListeners reads devicesData to decide whether the power-saving row is shown. Child screens
 * are added on top in fragment_container with a back-stack entry and get the same device object.
 * The power-cut toggle keeps its state only in this fragment and sends the chosen mode through
 * DeviceWebServices. One shared callback hides the progress dialog on every outcome and shows a
 * message only on error.
 */
package com.fenmenix.rawbike.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.PowerSwitchMode
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.activities.home.MyMotorCycleActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.editdevices.EditDeviceFragment
import com.fenmenix.rawbike.view.fragments.local_historys.LocalHistoryFragment

class SpecificDeviceOptionsFragment : Fragment(), View.OnClickListener {
    private var itemView: View? = null
    private var DeviceId: Int? = null
    /**
     * Local on/off state of the power-cut toggle. It starts false each time the fragment is
     * created and is not set from devicesData.
     */
    private var ispowerSwitch = false
    private var devicesData: GetPositionArrayData? = null
    private var mRlPowerSwitch: RelativeLayout? = null
    private var mImgNoPower: ImageView? = null
    /**
     * Holds the mode string put into PowerSwitchMode; the toggle sets it to "cut" or "uncut" just
     * before each request.
     */
    private var powerCutMode="cat"
    private var mRootSpe: RelativeLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        itemView = inflater.inflate(R.layout.fragment_specific_device_options, container, false)
        // Writes this screen's tag into the static fragmentTag field on MainActivity2 each time
        // the view is inflated.
        MainActivity2.fragmentTag = "specificfragment";
        return itemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initViews: setupListeners dereferences devicesData with !!, so the
        // reverse order would throw a NullPointerException.
        getArgumentsData()
        initViews()

    }

    private fun initViews() {
        setupListeners()
    }

    fun getArgumentsData() {
        // Throws if the fragment has no arguments, and the cast to a non-null type throws if
        // "DEVICE_DATA" is missing.
        devicesData = arguments!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
        DeviceId = devicesData!!.id

        // requireView only works once onCreateView has returned a view, which is why this runs
        // from onViewCreated.
        requireView().findViewById<TextView>(R.id.mTvDeviceName).setText(devicesData!!.name)
    }

    private fun setupListeners() {
        // itemView is the view returned from onCreateView, so these lookups search the same tree
        // that requireView gives.
        mRlPowerSwitch=itemView!!.findViewById(R.id.mRlPowerSwitch)
        mImgNoPower=itemView!!.findViewById(R.id.mImgNoPower)
        mRootSpe=itemView!!.findViewById(R.id.mRootSpe)
        requireView().findViewById<View>(R.id.iv_back_option).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_ps_mode).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_view_current_location).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_extended_information).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_edit_device).setOnClickListener(this)
        requireView().findViewById<View>(R.id.mllLocalHistory).setOnClickListener(this)
        // These two views are null-checked, but the rows above are not, so a layout without one of
        // those rows throws here.
        if (mImgNoPower != null) {
            mImgNoPower!!.setOnClickListener(this)
        }
        // Setting a listener makes the root clickable, so taps on empty space are consumed here
        // instead of reaching a fragment added below in the same container.
        if (mRootSpe != null) {
            mRootSpe!!.setOnClickListener(this)
        }
        // The row is hidden both for a real null and for the literal text "null", so a value such
        // as "eco" shows it.
        if (devicesData!!.currentpowersavingmode != null && !devicesData!!.currentpowersavingmode.equals("null")) {
            requireView().findViewById<LinearLayout>(R.id.ll_ps_mode).visibility=View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_ps_mode).visibility=View.GONE
        }
    }

    override fun onClick(v: View?) {
        when {
            // findViewById returns the same instance each time, so identity comparison with the
            // clicked view picks the right branch.
            v === requireView().findViewById<ImageView>(R.id.iv_back_option) -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
            v === mRootSpe -> {
                // Clicks on the root layout are consumed without action
            }
            v === requireView().findViewById<LinearLayout>(R.id.ll_ps_mode) -> {
                // Only the exact text "Yes" blocks the change; any other value, including null,
                // opens PowerSavingModeFragment.
                if (devicesData!!.neverconnect == "Yes"){
                    ErrorMessageDialog.showDialog(activity!!,getString(R.string.device_has_never_been_connected_cantchange_powersavingmode))
                    } else {
                    val fragment = PowerSavingModeFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("DEVICE_DATA", devicesData!!)
                    fragment.arguments = bundle
                    // add rather than replace keeps this fragment under the new one, so the back
                    // arrow's popBackStack returns here.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
                }

            }
            v === requireView().findViewById<LinearLayout>(R.id.ll_extended_information) -> {
                val fragment = ExtendedInformationFragment()
                val bundle = Bundle()
                bundle.putSerializable("DEVICE_DATA", devicesData!!)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
            // ispowerSwitch starts false, so the first tap sends "uncut" and shows the selected
            // icon; the next tap sends "cut". Every branch sets powerCutMode before the request, so its
            // initial value is never sent.
            v === mImgNoPower -> {
                // The icon and state flip before the request is sent, and the callback does not
                // change them afterwards.
                if (ispowerSwitch) {
                    powerCutMode="cut"
                    ispowerSwitch = false
                    if (mImgNoPower != null) {
                        mImgNoPower!!.setImageResource(R.drawable.uncheck)
                    }
                    switchPowerCut()
                } else {
                    powerCutMode="uncut"
                    ispowerSwitch = true
                    if (mImgNoPower != null) {
                        mImgNoPower!!.setImageResource(R.drawable.selected)
                    }
                    switchPowerCut()
                }
            }
            v === requireView().findViewById<LinearLayout>(R.id.ll_edit_device) -> {
                val fragment = EditDeviceFragment()
                val bundle = Bundle()
                bundle.putSerializable("DEVICE_DATA", devicesData)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
            v === requireView().findViewById<LinearLayout>(R.id.ll_view_current_location) -> {
                // isPostioned gates both the live-location activity and the local history, each
                // with its own error text.
                if (devicesData!!.isPostioned) {
                    val intent = Intent(activity!!, MyMotorCycleActivity::class.java)
                    intent.putExtra("call_from", "view_current")
                    intent.putExtra("VIEW_MORE_INFO", devicesData)
                    startActivity(intent)
                }else{
                    ErrorMessageDialog.showDialog(activity!!, getString(R.string.You_dont_have_positions))
                }

            }
            v === requireView().findViewById<LinearLayout>(R.id.mllLocalHistory) -> {
                if (devicesData!!.isPostioned) {
                    val fragment = LocalHistoryFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("DEVICE_DATA", devicesData)
                    fragment.arguments = bundle
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_container, fragment).addToBackStack(null).commit()
                }else{
                    ErrorMessageDialog.showDialog(activity!!, getString(R.string.You_dont_have_positions_nohistory))

                }
            }
        }
    }

    fun switchPowerCut() {
        // Shown before the request; every callback branch hides it again.
        ProgressDialog.showDialog(activity!!)
    // PowerSwitchMode takes a list of ids, so this single device becomes a one-element list.
    val ids = ArrayList<Int>()
ids.add(devicesData!!.id)
       // The !! throws if no "ACCESS_TOKEN" is stored, before any request is made.
       DeviceWebServices.powerCutExternal(activity!!,SharedPrefs.getString("ACCESS_TOKEN")!!, PowerSwitchMode(ids,powerCutMode), responseCallback
        )
    }
    /**
     * Created with the fragment and shared by every request. onError needs the fragment to still
     * be attached, because activity!! throws otherwise.
     */
    val responseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()

        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(activity!!, localiseServerMessage(error))
        }
    }
    /**
     * Only one exact server text is swapped for a localised string; any other text, for example
     * "Timeout", is returned unchanged.
     */
    fun localiseServerMessage(localeData: String): String {
        var message=localeData
        when(localeData){
            "Error, same mode that the device already has or a new mode is already in pending"->{
                message= getString(R.string.power_switch_message)
            }
        }

        return message
    }
}
