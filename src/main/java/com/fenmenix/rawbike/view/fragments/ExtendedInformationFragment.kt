/*
 * Shows the extended details of one device, whose summary arrives as the "DEVICE_DATA" fragment
 * argument. onCreateView reads the argument, binds the views and, when a network connection
 * exists, asks DeviceWebServices for extended info, passing responseCallback. The callback parses
 * the JSON array reply into ExtendDeviceData objects and hands each one to setInfoData, which maps
 * the raw values to localized text. The parser and setInfoData share one convention: a missing
 * timestamp is stored as a single space. The four info icons open explanation dialogs through
 * onClick.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceIdRequestModel
import com.fenmenix.rawbike.modal.responsemodel.ExtendDeviceData
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ExtendInfoDailogs
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the click listener for the four info icons itself, so onClick must tell them apart by
 * view id.
 */
class ExtendedInformationFragment : Fragment(), View.OnClickListener {

    var iv_back: ImageView? = null
    var tv_title: TextView? = null
    private var mTvEnhet: TextView? = null
    private var mTvModel: TextView? = null
    private var mTvImei: TextView? = null
    private var mTvIgnition: TextView? = null
    private var mTvOnline: TextView? = null
    private var mTvLatSeen: TextView? = null
    private var mTvBattery: TextView? = null
    private var mTvPowerSupply: TextView? = null
    private var mTvPowerMode: TextView? = null
    private var mTvNewSaveMode: TextView? = null
    private var mTvExpirePayment: TextView? = null
    private var mImgBatteryInfo: ImageView? = null
    private var mImgDeviceInfo: ImageView? = null
    private var mImgExBatteryInfo: ImageView? = null
    private var mImgNetworkInfo: ImageView? = null
    private var mTvBatteryVoltage: TextView? = null
    private var mllExterNalBatt: LinearLayout? = null
    private var mTvActive: TextView? = null

    /**
     * Filled once from the arguments in getArgumentsData, and its id becomes DeviceId.
     */
    private var devicesData: GetPositionArrayData? = null
    /**
     * Must be set before getDeviceData runs, because the request is built from it with a non-null
     * assertion.
     */
    private var DeviceId: Int? = null
    /**
     * Cleared and refilled on each successful reply, so it holds only the devices of the latest
     * response.
     */
    private var positionDevices = java.util.ArrayList<ExtendDeviceData>()
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_extended_information, container, false)
        MainActivity2.fragmentTag = "extendfragment"
        // The order matters: the arguments supply DeviceId for the request, and the views must be
        // bound before the reply can fill them.
        getArgumentsData()
        initManageToolbar(view)
        getDeviceData()
        return view
    }

    fun getArgumentsData() {
        // The argument must be present and must be a GetPositionArrayData; otherwise the assertion
        // or the cast throws while the view is being created.
        devicesData = arguments!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
        DeviceId = devicesData!!.id
    }

    private fun initManageToolbar(itemView: View?) {

        iv_back = itemView?.findViewById(R.id.iv_back)
        tv_title = itemView?.findViewById(R.id.tv_title)
        mTvEnhet = itemView?.findViewById(R.id.mTvEnhet)
        mTvModel = itemView?.findViewById(R.id.mTvModel)
        mTvImei = itemView?.findViewById(R.id.mTvImei)
        mTvIgnition = itemView?.findViewById(R.id.mTvIgnition)
        mTvOnline = itemView?.findViewById(R.id.mTvOnline)
        mTvLatSeen = itemView?.findViewById(R.id.mTvLatSeen)
        mTvBattery = itemView?.findViewById(R.id.mTvBattery)
        mTvPowerSupply = itemView?.findViewById(R.id.mTvPowerSupply)
        mTvPowerMode = itemView?.findViewById(R.id.mTvPowerMode)
        mTvNewSaveMode = itemView?.findViewById(R.id.mTvNewSaveMode)
        mTvExpirePayment = itemView?.findViewById(R.id.mTvExpirePayment)
        mImgBatteryInfo = itemView?.findViewById(R.id.mImgBatteryInfo)
        mImgDeviceInfo = itemView?.findViewById(R.id.mImgDeviceInfo)
        mImgExBatteryInfo = itemView?.findViewById(R.id.mImgExBatteryInfo)
        mImgNetworkInfo = itemView?.findViewById(R.id.mImgNetworkInfo)
        mTvBatteryVoltage = itemView?.findViewById(R.id.mTvBatteryVoltage)
        mllExterNalBatt = itemView?.findViewById(R.id.mllExterNalBatt)
        mTvActive = itemView?.findViewById(R.id.mTvActive)
        // The title and back button belong to the shared toolbar in this layout; back pops the
        // fragment back stack rather than finishing the activity.
        tv_title?.text = getString(R.string.extended_information)
        iv_back?.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // These four use non-null assertions, so the layout must contain all four ids; the text
        // views above tolerate absence through safe calls.
        mImgBatteryInfo!!.setOnClickListener(this)
        mImgDeviceInfo!!.setOnClickListener(this)
        mImgNetworkInfo!!.setOnClickListener(this)
        mImgExBatteryInfo!!.setOnClickListener(this)

    }
    private fun getDeviceData() {
        // With no network, nothing is requested and no dialog appears, so the fields keep whatever
        // the layout shows.
        if (CommonMethods().isNetworkConnected(activity!!)) {
            ProgressDialog.showDialog(activity!!)

            var token = SharedPrefs.getString("ACCESS_TOKEN")
            val deviceIdRequest = DeviceIdRequestModel(DeviceId!!)
            // The request is asynchronous; the progress dialog opened above is closed by whichever
            // of the three callback methods runs.
            DeviceWebServices.getExtendedInfo(activity!!, token!!, deviceIdRequest, responseCallback)
        }

    }

    /**
     * Defined as a property so that the same instance is passed on every request; it reads isAdded
     * and activity from the enclosing fragment.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback{
        override fun onSuccess(response: Any) {
            // Each callback hides the dialog before its isAdded check, so the dialog is closed
            // even when the fragment has already gone.
            ProgressDialog.hideDialog()
            // A reply that lands after the screen is gone has nothing to fill.
            if (!isAdded) return
            // The reply is expected to be a JSON array in string form; any other type fails the
            // cast.
            val devicesArray = JSONArray(response as String)
            positionDevices.clear()

            // setInfoData runs once per element, and every call writes the same views, so with
            // several elements the last one is what stays on screen.
            for (i in 0 until devicesArray.length()) {


                val jsonList = devicesArray[i] as JSONObject

                // Timestamps arrive as "<date>T<time>.<fraction>"; keep date and time without the fraction
                var date = ""
                var time = ""
                if (!jsonList.isNull("lastupdate")) {
                    // The value needs a "T"; for "AT B.C" the date becomes "A" and the time
                    // becomes "B".
                    date = jsonList.getString("lastupdate").split("T").toTypedArray()[0]
                    time = jsonList.getString("lastupdate").split("T")
                            .toTypedArray()[1].split(".").toTypedArray()[0]
                }

                // When the field is null or empty, validdate becomes "$validDate $validTime" = " "
                // (a single space). setInfoData tests for that value, and lastupdate works the same
                // way.
                var validDate = ""
                var validTime = ""
                if (!jsonList.isNull("validdate") && jsonList.getString("validdate").isNotEmpty()) {
                    validDate = jsonList.getString("validdate").split("T").toTypedArray()[0]
                    validTime = jsonList.getString("validdate").split("T")
                        .toTypedArray()[1].split(".").toTypedArray()[0]
                }
                // Missing or null flags default to false, which setInfoData then shows as off.
                var charge = false
                if (!jsonList.isNull("charge")) {
                    charge = jsonList.getBoolean("charge")
                }

                var ignition = false
                if (!jsonList.isNull("ignition")) {
                    ignition = jsonList.getBoolean("ignition")
                }
                var latitude = 0.0
                var longitude = 0.0
                // Only the presence of latitude is checked; when it is present, longitude is read
                // as well.
                if (jsonList.has("latitude")) {
                    latitude = jsonList.getDouble("latitude")
                    longitude = jsonList.getDouble("longitude")
                }

                // When lastupdate is null, date and time stay empty, and this yields " ", the
                // value setInfoData treats as no timestamp.
                val deviceInfo = ExtendDeviceData(id = jsonList.getInt("id"),
                    jsonList.getString("name"),
                    jsonList.getString("uniqueid"),
                    jsonList.getString("description"),
                    jsonList.getString("attributes"),
                    jsonList.getString("category"),
                    "$date $time",
                    latitude,
                    longitude,
                    if (jsonList.isNull("speed")) 0 else jsonList.getInt("speed"),
                    if (jsonList.isNull("positionsattributes")) "" else jsonList.getString("positionsattributes"),
                    jsonList.getString("model"),
                    jsonList.getString("currentpowersavingmode"),
                    jsonList.getString("newpowersavingmode"),
                    jsonList.getString("status"),
                    jsonList.getInt("speedLimit"),
                    jsonList.getString("battery"),
                    ignition = ignition,
                    charge = charge,
                    neverconnect = "",
                    paymentmethod = jsonList.getString("paymentmethod"),
                    validdate = "$validDate $validTime",
                    externalpowerpercent = jsonList.getString("externalpowerpercent"),
                    externalpowervolt = jsonList.getString("externalpowervolt"))
                positionDevices.add(deviceInfo)
                // The object is shown as soon as it is built, and each later element overwrites
                // the views.
                setInfoData(deviceInfo)

            }


        }

        // A failure only closes the dialog; the user sees no message and the fields stay unfilled.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // The error dialog needs the activity, which exists only while the fragment is added.
            if (!isAdded) return
            ErrorMessageDialog.showDialog(activity!!, error)
        }

    }

    /**
     * Fills every detail view from one parsed device and turns raw server strings into localized
     * labels.
     */
    fun setInfoData(getPositionArrayData: ExtendDeviceData) {
        mTvEnhet?.text = getPositionArrayData.name
        // A JSON null read with getString comes back as the text "null", so that text is treated
        // the same as a missing model.
        if (getPositionArrayData.model != null && getPositionArrayData.model != "null")
            mTvModel?.text = getPositionArrayData.model else mTvModel?.text = ""
        mTvImei?.text = getPositionArrayData.uniqueid
        if (getPositionArrayData.ignition!! as Boolean) {
            mTvIgnition?.text = getString(R.string.on)
        } else {
            mTvIgnition?.text = getString(R.string.off)
        }
        mTvOnline?.text = getPositionArrayData.status
        // The raw battery value is followed by a localized suffix, for example "80" plus that
        // resource text.
        mTvBattery?.text = "${getPositionArrayData.battery}${getString(R.string.extendDeviceData_devicebattery_left)}"

        if (getPositionArrayData.charge!! as Boolean) {
            mTvPowerSupply?.text = getString(R.string.on)
        } else {
            mTvPowerSupply?.text = getString(R.string.off)
        }

        // Exact matches only; a mode other than the three listed leaves mTvPowerMode as it was.
        if (getPositionArrayData.currentpowersavingmode != null && getPositionArrayData.currentpowersavingmode != "null") {
            if (getPositionArrayData.currentpowersavingmode.equals("aggressive")) {
                mTvPowerMode?.text = getString(R.string.aggressive)
            }
            if (getPositionArrayData.currentpowersavingmode.equals("standard")) {
                mTvPowerMode?.text = getString(R.string.standard)
            }
            if (getPositionArrayData.currentpowersavingmode.equals("off")) {
                mTvPowerMode?.text = getString(R.string.off)
            }
        } else {
            mTvPowerMode?.text = ""
        }
        // Uses contains and not equals, and the checks run in order, so a value containing both
        // "standard" and "off" ends up shown as off.
        if (getPositionArrayData.newpowersavingmode != null && getPositionArrayData.newpowersavingmode != "null") {
            if (getPositionArrayData.newpowersavingmode.contains("aggressive")) {
                mTvNewSaveMode?.text = getString(R.string.aggressive)
            }
            if (getPositionArrayData.newpowersavingmode.contains("standard")) {
                mTvNewSaveMode?.text = getString(R.string.standard)
            }
            if (getPositionArrayData.newpowersavingmode.contains("off")) {
                mTvNewSaveMode?.text = getString(R.string.off)
            }
        } else {
            mTvNewSaveMode?.text = ""
        }
        var DATE = ""
        var TIME = ""
        var startDate: String? = ""
        var startTime: String? = ""
        // " " is the marker the parser writes when lastupdate was null.
        if (getPositionArrayData.lastupdate != null && getPositionArrayData.lastupdate != " ") {
            // The stored form is "<date> <time>", so split[0] is the date and split[1] is the
            // time.
            val split = getPositionArrayData.lastupdate!!.split(" ")
            DATE = split[0]
            TIME = split[1]
            startDate = DATE
            startTime = TIME

            // Date and time are joined again and passed to showTimeZoneTimeDevice, and its result
            // is shown as the last-seen value.
            mTvLatSeen?.text = CommonMethods().showTimeZoneTimeDevice("$startDate $startTime")
        } else {
            mTvLatSeen?.text = ""
        }

        var DATE1 = ""
        var TIME1 = ""
        var startDate1: String? = ""
        var startTime1: String? = ""
        // When validdate is " ", startDate1 and startTime1 stay "".
        if (getPositionArrayData.validdate != null && getPositionArrayData.validdate != " ") {

            val split1 = getPositionArrayData.validdate.split(" ")
            DATE1 = split1[0]
            TIME1 = split1[1]
            startDate1 = DATE1
            startTime1 = TIME1


        }


        // An empty validdate shows no expiry date rather than being parsed.
        val validDay = if (startDate1 == "") "" else
            CommonMethods().showTimeZoneTimeDevice("$startDate1 $startTime1").split(" ")[0]
        // Again, the literal "null" counts as no payment method, which shows the no-subscription
        // label and clears the expiry text.
        if(getPositionArrayData.paymentmethod != null && getPositionArrayData.paymentmethod != "null"){
            // No else branch, so an unlisted method leaves both subscription views unchanged from
            // their earlier text.
            when (getPositionArrayData.paymentmethod) {
                "stripe_auto" -> {
                    mTvActive!!.text =
                        getString(R.string.active)
                    mTvExpirePayment!!.text = "${
                        getString(R.string.auto_renew)
                    }) $validDay"
                }
                "canceled" -> {
                    mTvActive!!.text =
                        getString(R.string.cancelled)
                    mTvExpirePayment!!.text = "${
                        getString(R.string.will_expirer)
                    }) $validDay"

                }
                "php_cancelled" -> {
                    mTvActive!!.text =
                        getString(R.string.cancelled)
                    mTvExpirePayment!!.text = "${
                        getString(R.string.will_expirer)
                    }) $validDay"
                }
                "failed" -> {
                    mTvActive!!.text =
                        getString(R.string.failed_payment)
                    mTvExpirePayment!!.text = "${
                        getString(R.string.will_expire)
                    }) $validDay"
                }
                "pre-paid" -> {
                    mTvActive!!.text =
                        getString(R.string.prepaid)
                    mTvExpirePayment!!.text = "${
                        getString(R.string.will_expire)
                    }) $validDay"
                }
                "invoice" -> {
                    // Invoice plans show no expiry text, even when validdate is set.
                    mTvActive!!.text =
                        getString(R.string.invoice)
                    mTvExpirePayment!!.text = ""
                }
            }
        }else{
            mTvActive!!.text =
                getString(R.string.no_subscription)
            mTvExpirePayment!!.text = ""
        }

    }

    /**
     * The v?.id lookup means a null view matches no branch, so nothing opens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mImgNetworkInfo -> {
                // The dialog is given a fixed English title; each icon maps to exactly one of the
                // four titles.
                ExtendInfoDailogs.showDialog(
                    activity!!,
                    "Network Info"
                )
            }
            R.id.mImgBatteryInfo -> {
                ExtendInfoDailogs.showDialog(activity!!, "Battery Info")
            }
            R.id.mImgDeviceInfo -> {
                ExtendInfoDailogs.showDialog(
                    activity!!,
                    "Device Info"
                )
            }
            R.id.mImgExBatteryInfo -> {
                ExtendInfoDailogs.showDialog(
                    activity!!,
                    "External Battery Info"
                )
            }
        }
    }
}
