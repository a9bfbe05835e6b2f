/*
 * A screen for choosing a device's power-saving mode (standard, aggressive or off) and sending
 * that choice to the server. onCreateView reads the device record from the fragment arguments,
 * starts a request for extended device info, then binds the views and highlights the current mode.
 * Selection is kept in the shared fields deviceData and type. setAlreadySettle selects an option
 * by clicking its image, so the choice always goes through onClick. Save builds a mode string from
 * the model and type and posts it; on success the device info is fetched again, and its callback
 * rebuilds deviceData and selects the option again.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.requestmodel.UpdatePowerSaveMode
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles every click on this screen itself, so each clickable view is routed through the single
 * onClick below.
 */
class PowerSavingModeFragment : Fragment(), View.OnClickListener {

    private lateinit var iv_back_ps: ImageView
    private lateinit var mImgNoPower: ImageView
    private lateinit var mImgAggressive: ImageView
    private lateinit var mImgStandard: ImageView
    private lateinit var mBtnSave: Button
    private lateinit var mBtnCancel: Button
    /**
     * Replaced each time the extended-info callback succeeds, so it holds the latest server copy
     * of the device after the first response.
     */
    private lateinit var deviceData: GetPositionArrayData
    private lateinit var standard: RelativeLayout
    private lateinit var standardDivider: View
    /**
     * Mode suffix sent on save; it stays null until an option is selected, either by the user or
     * by setAlreadySettle.
     */
    private var type: String? = null
    private lateinit var mTvImpInfo: TextView
    private lateinit var mTvInfo: LinearLayout
    private lateinit var mllPowerSave: LinearLayout

    /**
     * OnCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_power_saving_mode, container, false)

        // Must run before initViews, because setAlreadySettle inside initViews reads deviceData,
        // which is set here.
        getArgumentsData()
        initViews(view)
        return view
    }

    /**
     * get device data in bundle arguments
     */
    fun getArgumentsData() {
        val bundle = arguments
        // The arguments must contain a GetPositionArrayData under "DEVICE_DATA"; a missing bundle
        // throws at the !! and a missing entry fails the cast.
        deviceData = bundle!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
        getDeviceData()
    }

    /**
     * OnViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * get String from localize data
     */
    fun localiseServerMessage(localeData: String): String {
        // Only these two exact server texts are translated; any other message is returned
        // unchanged.
        return when (localeData) {
            "Not a valid Mode. Check the description for valid modes" ->  getString(R.string.not_valid_mode)
            "Error, same mode that the device already has or a new mode is already in pending" ->  getString(R.string.device_already_pending)
            else ->{
                return localeData
            }
        }
    }

    /**
     * initialise views
     */
    private fun initViews(itemView: View) {
        mTvInfo = itemView.findViewById(R.id.mTvInfo)
        mTvImpInfo = itemView.findViewById(R.id.mTvImpInfo)
        mllPowerSave = itemView.findViewById(R.id.mllPowerSave)
        iv_back_ps = itemView.findViewById(R.id.iv_back_ps)
        mImgNoPower  = itemView.findViewById(R.id.mImgNoPower)
        mImgAggressive = itemView.findViewById(R.id.mImgAggressive)
        mImgStandard = itemView.findViewById(R.id.mImgStandard)
        mBtnSave = itemView.findViewById(R.id.mBtnSave)
        mBtnCancel = itemView.findViewById(R.id.mBtnCancel)
        standard = itemView.findViewById(R.id.standard)
        standardDivider = itemView.findViewById(R.id.standardDivider)

        mTvImpInfo.setOnClickListener(this)
        iv_back_ps.setOnClickListener(this)
        mImgNoPower.setOnClickListener(this)
        mImgAggressive.setOnClickListener(this)
        mImgStandard.setOnClickListener(this)
        mBtnSave.setOnClickListener(this)
        mBtnCancel.setOnClickListener(this)

        setAlreadySettle()
    }

    /**
     * Set instance if already settle the power mode
     */
    fun setAlreadySettle() {
        // Matching is by substring and checked in this order, e.g. "Mini-aggressive" selects the
        // aggressive image. A value that matches none of the three selects nothing and leaves type
        // unchanged.
        val powerMode = deviceData.currentpowersavingmode!!

        if (powerMode.contains("standard")) {
            // performClick runs onClick, which updates both type and the three images.
            mImgStandard.performClick()
        } else if (powerMode.contains("aggressive")) {
            mImgAggressive.performClick()
        } else if (powerMode.contains("off")) {
            mImgNoPower.performClick()
        }

        // For models containing "Maxi" the standard row and its divider are hidden; any selection
        // made above is kept.
        if (deviceData.model!!.contains("Maxi")) {
            standard.visibility = View.GONE
            standardDivider.visibility = View.GONE
        }
    }

    /**
     * OnClick
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvImpInfo->{
                mTvInfo.visibility = View.VISIBLE
                mllPowerSave.visibility = View.GONE
            }
            R.id.iv_back_ps -> {
                // Back first closes the info panel if it is open; only a second press leaves the
                // screen.
                if(mTvInfo.visibility == View.VISIBLE){
                    mTvInfo.visibility = View.GONE
                    mllPowerSave.visibility = View.VISIBLE
                }else{
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
            R.id.mImgNoPower -> {
                type = "off"
                // The numbers given to enablePowerSaing mean 1 = standard, 2 = aggressive, 3 =
                // off.
                enablePowerSaing(3)
            }
            R.id.mImgAggressive -> {
                type = "aggressive"
                enablePowerSaing(2)
            }
            R.id.mImgStandard -> {
                type = "standard"
                enablePowerSaing(1)
            }
            R.id.mBtnSave -> {
                updatePowerMode()
            }
            R.id.mBtnCancel -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * enable the power saving from selected instance
     */
    fun enablePowerSaing(pos: Int) {
        // Exactly one image shows the selected drawable; a value other than 1–3 changes nothing.
        when (pos) {
            1 -> {
                mImgNoPower.setImageResource(R.drawable.deselected)
                mImgStandard.setImageResource(R.drawable.selected)
                mImgAggressive.setImageResource(R.drawable.deselected)
            }
            2 -> {
                mImgNoPower.setImageResource(R.drawable.deselected)
                mImgStandard.setImageResource(R.drawable.deselected)
                mImgAggressive.setImageResource(R.drawable.selected)
            }
            3 -> {
                mImgNoPower.setImageResource(R.drawable.selected)
                mImgStandard.setImageResource(R.drawable.deselected)
                mImgAggressive.setImageResource(R.drawable.deselected)
            }
        }
    }

    /**
     * call update power saving mode api
     */
    private fun updatePowerMode() {
        val commonMethods = CommonMethods()
        // Without a network connection nothing happens and no message is shown.
        if (commonMethods.isNetworkConnected(requireActivity())) {
            ProgressDialog.showDialog(requireActivity())
            if (deviceData.model!!.contains(" ")) {
                // For a model with a space, the second word plus the selected type is sent, e.g.
                // "Raw Maxi" with "standard" gives "Maxi-standard".
                val deviceMode = deviceData.model!!.split(" ")[1] + "-" + type
                val body = UpdatePowerSaveMode(deviceData.id!!, deviceMode)
                DeviceWebServices.updatePowerMode(
                    requireActivity(),
                    SharedPrefs.getString("ACCESS_TOKEN")!!,
                    body,
                    responseCallback
                )
            }else if(deviceData.model!!.contains("Tracker")){
                // Takes the text before the first capital T, e.g. "MiniTracker" with "off" gives
                // "Mini-off".
                val deviceMode = deviceData.model!!.split("T")[0] + "-" + type
                val body = UpdatePowerSaveMode(deviceData.id!!, deviceMode)
                DeviceWebServices.updatePowerMode(
                    requireActivity(),
                    SharedPrefs.getString("ACCESS_TOKEN")!!,
                    body,
                    responseCallback
                )
            }
        }
    }

    /**
     * callback of the update power saving mode api
     */
    val responseCallback: ResponseCallback = object : ResponseCallback{
        // The device info is fetched again so the highlighted option follows what the server now
        // reports.
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
           getDeviceData()
        }

        // A failure only closes the progress dialog; the user gets no message.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // Server errors are shown through localiseServerMessage, so the two known texts appear
            // translated.
            ErrorMessageDialog.showDialog(requireActivity(), localiseServerMessage(error))
        }

    }

    /**
     * call extended info api
     */
    private fun getDeviceData() {
        // The stored access token must exist; a missing token throws at the !!.
        DeviceWebServices.getExtendedInfo(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceIdRequestModel(deviceData.id!!), deviceDataCallback
        )
    }

    /**
     * callback of the extended info api
     */
    val deviceDataCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
           // The response must be a JSON array string. Each element replaces deviceData, so the
           // last element wins, and setAlreadySettle runs once per element.
           var jsonArray = JSONArray(response as String)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.get(i) as JSONObject
                // lastupdate must contain "T": the date is the part before it and the time is the
                // part after it, cut at the first ".", joined with a space. A value without "T"
                // throws at index 1.
                val date = jsonObject.getString("lastupdate").split("T")[0]
                val time =
                    jsonObject.getString("lastupdate").split("T")[1].split(".")[0]
                val p_id = jsonObject.getInt("id")
                val p_name = jsonObject.getString("name")
                val uniqueId = jsonObject.getString("uniqueid")
                val description = jsonObject.getString("description")
                val attributes = jsonObject.getString("attributes")
                val category = jsonObject.getString("category")
                val lastUpdate = "$date $time"
                val model = jsonObject.getString("model")
                val currentPowermode = jsonObject.getString("currentpowersavingmode")
                val newPowermode = jsonObject.getString("newpowersavingmode")
                val status = jsonObject.getString("status")
                val speedLimit = jsonObject.getInt("speedLimit")
                // currentpowerswich is the only optional key; every other field read here throws a
                // JSONException if it is missing.
                val powerSwtich = if (jsonObject.has("currentpowerswich")) jsonObject.getString("currentpowerswich") else ""
                // Fields that are not read from this response are passed as fixed zero, empty or
                // boolean values.
                deviceData = GetPositionArrayData(
                        p_id,
                        p_name,
                        uniqueId,
                        description,
                        attributes,
                        "",
                        category,
                        lastUpdate,
                        0.0,
                        0.0,
                        0,
                        "",
                        model,
                        currentPowermode,
                        newPowermode,
                        status,
                        speedLimit,
                        true,
                        false,false,"",
                        true,false,false,powerSwtich)

                // Selects the option again from the server's current mode, replacing any unsaved
                // choice the user made.
                setAlreadySettle()
            }
        }

        override fun onError(error: String) {

            // Unlike the update callback, this error text is shown without localisation.
            ErrorMessageDialog.showDialog(requireActivity(), error)
        }

        // Failures of the info request are ignored, so the screen keeps its previous deviceData.
        override fun onFailure(throwable: Throwable) {

        }
    }
}
