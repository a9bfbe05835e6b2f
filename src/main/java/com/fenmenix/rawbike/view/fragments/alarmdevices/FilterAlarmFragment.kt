/*
 * Lets the user pick alarm event types, one or more vehicles and a start and end date and time,
 * then asks the server for matching alarm events and opens AlarmsFragment with the result. When
 * the view is created, it registers a local broadcast receiver for picker results, builds the type
 * grid and asks MapWebServices for the device list, which devicesCallback stores in
 * positionDevices for the vehicle chooser. Taps on types and vehicles toggle entries in
 * filterListType and filterListDevices, and picker broadcasts fill the four date and time text
 * views. The fetch button checks types, then devices, then the four fields, and only then calls
 * filterAlarm, whose callback parses the events into alarmList and replaces this fragment.
 */
package com.fenmenix.rawbike.view.fragments.alarmdevices

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.AlarmWebservices
import com.fenmenix.rawbike.controller.webservices.MapWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.modal.responsemodel.AlarmTypes
import com.fenmenix.rawbike.modal.responsemodel.FilterAlarmRequestModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.utils.StringDateComparator
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.adapter.ChooseVehicleAdapter
import com.fenmenix.rawbike.view.adapter.FilterEventsAdapter
import com.fenmenix.rawbike.view.dialogs.ChooseVehicleDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.bottom_bar.AlarmsFragment
import com.fenmenix.rawbike.view.fragments.local_historys.LocationHistoryDateFragment

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements three listener interfaces, so view clicks, the vehicle chooser dialog and the type
 * adapter all report back to this one instance.
 */
class FilterAlarmFragment : Fragment(), View.OnClickListener,
    ChooseVehicleAdapter.OnChooseVehicleItemClick, FilterEventsAdapter.OnSelectFilterType {
    private var mTvChooseVehicle: LinearLayout? = null
    private var emptyList = ArrayList<GetPositionArrayData>()
    /**
     * Rebuilt on each filter response and handed to AlarmsFragment as the "list" argument.
     */
    private var alarmList = ArrayList<AlarmResponseModel>()
    /**
     * Holds the requestParam strings of the selected alarm types, in tap order, with no duplicates
     * because onItemTypeClick removes a value that is already present.
     */
    private var filterListType = ArrayList<String>()
    /**
     * Holds the ids of the selected devices, toggled by onClickVehicle and sent unchanged in the
     * request.
     */
    private var filterListDevices = ArrayList<Int>()
    private var mTvFetchVehicle: TextView? = null
    private var mViewLine: View? = null
    var mTvEraseSetting: TextView? = null
    var mllStartDate: LinearLayout? = null
    var mllStartTime: LinearLayout? = null
    var mllEndStart: LinearLayout? = null
    var mllEndTime: LinearLayout? = null
    var mImgstartCal: ImageView? = null
    var mImgstarttime: ImageView? = null
    var mImgEndCal: ImageView? = null
    var mImgEndTime: ImageView? = null
    var mTvStartDate: TextView? = null
    var mTvStartTime: TextView? = null
    var mTvEndStart: TextView? = null
    var mTvEndTime: TextView? = null
    private var mRecyclerFilterType: RecyclerView? = null
    /**
     * Alarm type rows shown in the grid, and the list that onItemTypeClick indexes by position.
     */
    private var list = ArrayList<AlarmTypes>()
    /**
     * Filled asynchronously by devicesCallback, and shared with ChooseVehicleDialog, whose
     * isSelected flags onClickVehicle changes in place.
     */
    private var positionDevices = ArrayList<GetPositionArrayData>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val views = inflater.inflate(
            R.layout.fragment_filter_alarm, container,
            false
        )
        // The receiver is registered before the views exist, but it only writes into them when a
        // broadcast arrives, which follows a later tap on a date or time row.
        LocalBroadcastManager.getInstance(activity!!)
            .registerReceiver(receiver, IntentFilter("LOCATION_PERIOD"))
        // Marks this screen in a shared static tag; the success path of filterCallback sets it to
        // "alarmfragment" before leaving.
        MainActivity2.fragmentTag = "filterfragment"
        initViews(views)
        // Started here so the device list is usually loaded before the chooser opens; if it is
        // not, the dialog gets whatever positionDevices holds at that moment.
        getDevices()
        return views
    }

    override fun onPause() {
        super.onPause()

    }
    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreateView, so the receiver stops touching this fragment's
        // text views once the fragment is destroyed.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver)
    }
    fun initViews(itemView: View) {
        mTvChooseVehicle = itemView.findViewById(R.id.mTvChooseVehicle)
        mTvFetchVehicle = itemView.findViewById(R.id.mTvFetchVehicle)
        mViewLine = itemView.findViewById(R.id.mViewLine)
        mTvEraseSetting = itemView.findViewById(R.id.mTvEraseSetting)
        mllStartDate = itemView.findViewById(R.id.mllStartDate)
        mllStartTime = itemView.findViewById(R.id.mllStartTime)
        mllEndStart = itemView.findViewById(R.id.mllEndStart)
        mllEndTime = itemView.findViewById(R.id.mllEndTime)
        // The start and end text views use the layout ids mTvDate, mTvTime, mTvEnDate and
        // mTvEnTime, so the field names do not match the ids one to one.
        mTvStartDate = itemView.findViewById(R.id.mTvDate)
        mTvStartTime = itemView.findViewById(R.id.mTvTime)
        mTvEndStart = itemView.findViewById(R.id.mTvEnDate)
        mTvEndTime = itemView.findViewById(R.id.mTvEnTime)
        mImgstartCal = itemView.findViewById(R.id.mImgstartCal)
        mImgstarttime = itemView.findViewById(R.id.mImgstarttime)
        mImgEndCal = itemView.findViewById(R.id.mImgEndCal)
        mImgEndTime = itemView.findViewById(R.id.mImgEndTime)
        // All eight clickable views send their taps to onClick, which branches on the view id.
        mllStartDate!!.setOnClickListener(this)
        mllStartTime!!.setOnClickListener(this)
        mllEndStart!!.setOnClickListener(this)
        mllEndTime!!.setOnClickListener(this)
        mTvChooseVehicle!!.setOnClickListener(this)
        mTvFetchVehicle!!.setOnClickListener(this)
        mViewLine!!.setOnClickListener(this)
        mTvEraseSetting!!.setOnClickListener(this)
        mRecyclerFilterType = itemView.findViewById(R.id.mRecyclerFilterType)
        setRecuclerView()

    }

    /**
     * Fills list when it is empty; the erase button clears it first. A view made again on return
     * keeps the types and their selections. The third AlarmTypes argument is the requestParam sent
     * to the server.
     */
    fun setRecuclerView() {
        if (list.isEmpty()) {
            list.add(
                AlarmTypes(
                    getString(R.string.geofenceEnter),
                    false,
                    "geofenceEnter"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.geofenceExit),
                    false,
                    "geofenceExit"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.deviceOverspeed),
                    false,
                    "overspeed"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.ignitionOn),
                    false,
                    "ignitionOn"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.ignitionOff),
                    false,
                    "ignitionOff"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.alarmVibration),
                    false,
                    "vibration"
                )
            )
            list.add(
                AlarmTypes(
                    getString(R.string.alarmLowBattery),
                    false,
                    "lowBattery"
                )
            )
            list.add(AlarmTypes(getString(R.string.alarmPowerCut), false, "powerCut"))
        }

        // Two columns, so the eight alarm types are laid out as four rows.
        mRecyclerFilterType?.let {
            it.setLayoutManager(
                GridLayoutManager(
                    activity!!,
                    2
                )
            )
        }
        // A new adapter is built on every call, including after erase, so it always shows the
        // current list; taps come back through onItemTypeClick with a position into list.
        mRecyclerFilterType?.setAdapter(
            FilterEventsAdapter(
                activity!!,
                list,
                this, "NOTYPE"
            )
        )
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Each of the four date and time rows opens LocationHistoryDateFragment with a
            // LOCATION_PERIOD argument naming the field. The fragment is added rather than
            // replaced, so this fragment and its views stay alive to receive the picker's
            // broadcast.
            R.id.mllStartDate -> {
                val dateFragment = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "START_DATE")
                dateFragment.setArguments(bundle)
                requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, dateFragment).addToBackStack(null).commit()
            }
            R.id.mllStartTime -> {
                val dateFragment = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "START_TIME")
                dateFragment.setArguments(bundle)
                requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, dateFragment).addToBackStack(null).commit()
            }
            R.id.mllEndStart -> {
                val dateFragment = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "END_DATE")
                dateFragment.setArguments(bundle)
                requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, dateFragment).addToBackStack(null).commit()
            }
            R.id.mllEndTime -> {
                val dateFragment = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "END_TIME")
                dateFragment.setArguments(bundle)
                requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, dateFragment).addToBackStack(null).commit()
            }
            R.id.mTvChooseVehicle -> {
                // Guards against stacking a second chooser dialog while one is already showing.
                if (!ChooseVehicleDialog.isDialogShow()) {
                    ChooseVehicleDialog.showDialog(
                        activity!!, "filter", this,
                        positionDevices
                    )
                }
            }
            R.id.mTvFetchVehicle -> {
                // Checks run in a fixed order (types, then devices, then the four date and time
                // fields), and only the first missing input is reported.
                if (filterListType.size == 0) {
                    ErrorMessageDialog.showDialog(
                        activity!!,
                        getString(R.string.please_select_any_type)
                    )
                } else if (filterListDevices.size == 0) {
                    ErrorMessageDialog.showDialog(
                        activity!!,
                        getString(R.string.please_select_a_device)
                    )
                } else if (validateDate()) {
                    filterAlarm()
                }
            }
            // The line view acts as a close control and returns to the previous back stack entry.
            R.id.mViewLine -> {
                requireActivity().getSupportFragmentManager().popBackStack()
            }

            R.id.mTvEraseSetting -> {
                // Clearing list makes setRecuclerView rebuild all eight types as unselected, and
                // filterListType is cleared with it so the request list matches the grid again.
                list.clear()
                filterListType.clear()
                filterListDevices.clear()
                setRecuclerView()
                mTvStartDate!!.text = ""
                mTvStartTime!!.text = ""
                mTvEndStart!!.text = ""
                mTvEndTime!!.text = ""
            }
        }
    }


    /**
     * Walks the start date, start time, end date and end time in that order. The first field that
     * is blank after trimming shows its message and returns false. It returns true only when all
     * four hold text; the text itself is not parsed or compared.
     */
    fun validateDate(): Boolean {
        var valid = false
        if (mTvStartDate!!.text.toString().trim().length == 0) {
            valid = false
            ErrorMessageDialog.showDialog(
                activity!!,
                getString(R.string.please_select_start_date)
            )
        } else if (mTvStartTime!!.text.toString().trim().length == 0) {
            valid = false
            ErrorMessageDialog.showDialog(
                activity!!,
                getString(R.string.please_select_start_time)
            )
        } else if (mTvEndStart!!.text.toString().trim().length == 0) {
            valid = false
            ErrorMessageDialog.showDialog(
                activity!!,
                getString(R.string.please_select_end_date)
            )
        } else if (mTvEndTime!!.text.toString().trim().length == 0) {
            valid = false
            ErrorMessageDialog.showDialog(
                activity!!,
                getString(R.string.please_select_end_time)
            )
        } else {
            valid = true
        }
        return valid
    }

    /**
     * Uses pos rather than the passed object to look up the device, so pos must index
     * positionDevices. A device whose id is already in filterListDevices is deselected and
     * removed, otherwise it is selected and added.
     */
    override fun onClickVehicle(getPositionArrayData: GetPositionArrayData, pos: Int) {
        if (filterListDevices.contains(positionDevices.get(pos).id)) {
            positionDevices.get(pos).isSelected = false
            filterListDevices.remove(positionDevices.get(pos).id)

        } else {
            positionDevices.get(pos).isSelected = true
            filterListDevices.add(positionDevices.get(pos).id)
        }
        // The device icon is tinted black while at least one device is selected, and grey when the
        // selection is empty.
        if (filterListDevices.size > 0) {
            view!!.findViewById<ImageView>(R.id.mImgSelctDevice)
                .setColorFilter(Color.parseColor("#000000"))
        } else {
            view!!.findViewById<ImageView>(R.id.mImgSelctDevice)
                .setColorFilter(Color.parseColor("#808080"))
        }
    }

    override fun onViewInfoClick(getPositionArrayData: GetPositionArrayData) {

    }

    /**
     * Each bound is built as the trimmed date text, one space, and the trimmed time text; for
     * example, a date field followed by a time of 10:15 gives "<date> 10:15". The progress dialog
     * shown here is hidden in every branch of filterCallback.
     */
    fun filterAlarm() {
        ProgressDialog.showDialog(activity!!)
        AlarmWebservices.filterAlarmEvents(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            FilterAlarmRequestModel(
                filterListType, "${mTvStartDate!!.text.toString().trim()} ${
                    mTvStartTime!!.text.toString().trim()
                }",
                "${mTvEndStart!!.text.toString().trim()} ${
                    mTvEndTime!!.text.toString().trim()
                }", filterListDevices
            ),
            filterCallback

        )
    }

    /**
     * Toggles the type's requestParam in filterListType; no AlarmTypes field is changed here.
     */
    override fun onItemTypeClick(pos: Int) {
        if (filterListType.contains(list.get(pos).requestParam)) {
            filterListType.remove(list.get(pos).requestParam)
        } else {
            filterListType.add(list.get(pos).requestParam)
        }

    }

    val filterCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // The response must be a String holding a JSON array, and only its first element,
            // itself an array of event objects, is read.
            var jsonArr = JSONArray(response as String)
            var eventsArray: JSONArray
            // Cleared first so a repeated fetch does not append to the previous results.
            alarmList.clear()
            for (i in 0..jsonArr.length() - 1) {
                if (i == 0) {
                    eventsArray = jsonArr.getJSONArray(0)
                    for (j in 0..eventsArray.length() - 1) {
                        val jsonObject = eventsArray.get(j) as JSONObject
                        var date = ""
                        var time = ""
                        // An eventtime such as "<date>T10:15:30.000" splits on T into the date
                        // part and "10:15:30.000", and the part before the dot gives the time
                        // 10:15:30. The value must contain a T, or mTime[1] throws. When eventtime
                        // is null, both date and time stay empty.
                        if (!jsonObject.isNull("eventtime")) {
                            var mDate = jsonObject.getString("eventtime").split("T")
                            date = mDate[0]
                            var mTime = jsonObject.getString("eventtime").split("T")
                            time = mTime[1].split(".")[0]
                        }
                        // Every event is built with its own new empty Int list.
                        val list = ArrayList<Int>()
                        Log.d("dataalarmname", jsonObject.getString("devicename"))
                        // getInt, getString and getDouble throw JSONException if an event lacks
                        // eventid, eventtype, latitude, longitude or devicename, which ends the
                        // parse.
                        alarmList.add(
                            AlarmResponseModel(
                                jsonObject.getInt("eventid"),
                                jsonObject.getString("eventtype"),
                                date, time, jsonObject.getDouble("latitude"),
                                jsonObject.getDouble("longitude"), list,
                                jsonObject.getString("devicename"), false
                            )
                        )
                    }

                }

            }

            ProgressDialog.hideDialog()

            val mAlarmsFragment = AlarmsFragment()
            val bundle = Bundle()
            Log.d("dataalist", alarmList.size.toString())
            // Passes the parsed events to AlarmsFragment as a serializable "list" argument.
            bundle.putSerializable("list", alarmList)
            mAlarmsFragment.setArguments(bundle)
            MainActivity2.fragmentTag = "alarmfragment"
            // Replaces this fragment but adds the transaction to the back stack, so Back returns
            // to the filter screen.
            requireActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null).replace(
                    R.id.fragment_container,
                    mAlarmsFragment, "alarmfragment"
                )
                .commit()


        }

        // Only hides the progress dialog; no message is shown on a failure.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // Shows the server's error text after hiding the progress dialog.
            ErrorMessageDialog.showDialog(activity!!, error)
        }
    }

    private fun getDevices() {
        MapWebServices.getDevices(
            activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!, devicesCallback
        )
    }

    // First array holds devices with positions, second holds devices without position data
    val devicesCallback = object : ResponseCallback {
        // Rebuilds positionDevices from scratch on each response.
        override fun onSuccess(response: Any) {
            var jsonArr = JSONArray(response as String)
            var positionedArray: JSONArray
            var unpositionedArray: JSONArray
            positionDevices.clear()
            for (i in 0..jsonArr.length() - 1) {
                // Both inner arrays are read on every pass before the index check, so the response
                // must hold at least two arrays, or getJSONArray throws JSONException.
                positionedArray = jsonArr.getJSONArray(0)
                unpositionedArray = jsonArr.getJSONArray(1)
                // With a two-array response, index 0 loads the positioned devices and index 1 goes
                // to the else branch once, after all positioned devices are in the list.
                if (i == 0) {
                    if (positionedArray.length() > 0) {
                        for (j in 0..positionedArray.length() - 1) {
                            val jsonObject = positionedArray.get(j) as JSONObject
                            // lastupdate is split like eventtime; a part before T followed by
                            // "10:15:30.000" becomes "<date part> 10:15:30". Positioned devices
                            // must have a non-null lastupdate containing a T.
                            var date = jsonObject.getString("lastupdate").split("T")
                            var updateDate = date[0]
                            var time = jsonObject.getString("lastupdate").split("T")
                            var updateTime = time[1].split(".")[0]
                            val mGetPositionArrayData = GetPositionArrayData(
                                jsonObject.getInt("id"),
                                jsonObject.getString("name"),
                                jsonObject.getString("uniqueid"),
                                jsonObject.getString("description"),
                                jsonObject.getString("attributes"),
                                "",
                                jsonObject.getString("category"),
                                lastupdate = "$updateDate $updateTime",
                                jsonObject.getDouble("latitude"),
                                jsonObject.getDouble("longitude"),
                                jsonObject.getInt("speed"),
                                jsonObject.getString("positionsattributes"),
                                jsonObject.getString("model"),
                                jsonObject.getString("currentpowersavingmode"),
                                jsonObject.getString("newpowersavingmode"),
                                jsonObject.getString("status"),
                                jsonObject.getInt("speedLimit"),
                                true,
                                false,
                                false,
                                "",
                                true,
                                false,
                                false,
                                if (jsonObject.has("currentpowerswich")) jsonObject.getString("currentpowerswich") else ""
                            )
                            positionDevices.add(mGetPositionArrayData)
                        }
                    }

                } else {
                    // Sorting and reversing here touch only the positioned devices; the
                    // unpositioned devices below are appended after them in server order.
                    positionDevices.sortWith(StringDateComparator())
                    positionDevices.reverse()
                    if (unpositionedArray.length() > 0) {
                        for (k in 0..unpositionedArray.length() - 1) {
                            val jsonObject = unpositionedArray.get(k) as JSONObject
                            var updateDate = ""
                            var updateTime = ""
                            // A JSON null is returned by getString as the text "null". In that
                            // case the date and time stay empty, so lastupdate becomes a single
                            // space.
                            if (jsonObject.getString("lastupdate") != null && !jsonObject.getString("lastupdate").equals("null")) {
                                var date = jsonObject.getString("lastupdate").split("T")
                                updateDate = date[0]
                                var time = jsonObject.getString("lastupdate").split("T")
                                updateTime = time[1].split(".")[0]
                            }
                            var charge = false
                            // isNull is true both for a missing key and for a JSON null, so charge
                            // and ignition default to false in either case.
                            if (!jsonObject.isNull("charge")) {
                                charge = jsonObject.getBoolean("charge")
                            }
                            var ignition = false
                            if (!jsonObject.isNull("ignition")) {
                                ignition = jsonObject.getBoolean("ignition")
                            }
                            val mGetPositionArrayData = GetPositionArrayData(
                                jsonObject.getInt("id"),
                                jsonObject.getString("name"),
                                jsonObject.getString("uniqueid"),
                                jsonObject.getString("description"),
                                jsonObject.getString("attributes"),
                                "",
                                jsonObject.getString("category"),
                                lastupdate = "$updateDate $updateTime",
                                0.0,
                                0.0,
                                0,
                                "",
                                jsonObject.getString("model"),
                                jsonObject.getString("currentpowersavingmode"),
                                "",
                                jsonObject.getString("status"),
                                jsonObject.getInt("speedLimit"),
                                true,
                                ignition,
                                charge,
                                jsonObject.getString("neverconnect"),
                                false,
                                false,
                                false,
                                if (jsonObject.has("currentpowerswich")) jsonObject.getString("currentpowerswich") else ""
                            )

                            positionDevices.add(mGetPositionArrayData)
                        }


                    }
                }
            }
        }



        override fun onError(error: String) {
            // Errors from the device request are shown, but the list is left as it was.
            ErrorMessageDialog.showDialog(activity!!, error)
        }

        override fun onFailure(throwable: Throwable) {
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The three extras come from the picker broadcast, and DATE_TYPE carries the same four
            // values that onClick passes as LOCATION_PERIOD.
            var dateType = intent.getStringExtra("DATE_TYPE")
            var dateValue = intent.getStringExtra("DATE_DATA")
            var timeValue = intent.getStringExtra("TIME_DATA")
            // Kotlin's equals on a nullable String is null-safe, so a missing DATE_TYPE matches no
            // branch and the broadcast changes nothing.
            if (dateType.equals("START_DATE")) {
                // Choosing a start date sets both the date and the time text and switches both
                // start icons.
                mTvStartDate!!.text = dateValue
                mTvStartTime!!.text = timeValue
                mImgstartCal!!.setImageResource(R.drawable.svg_start_date_cal)
                mImgstarttime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("START_TIME")) {
                // A time-only pick updates the date only when a non-empty date arrives, so an
                // empty DATE_DATA keeps the date already shown.
                if (dateValue != "") {
                    mTvStartDate!!.text = dateValue
                }
                mTvStartTime!!.text = timeValue
                mImgstarttime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("END_DATE")) {
                // Mirrors the start date branch for the end fields.
                mTvEndStart!!.text = dateValue
                mTvEndTime!!.text = timeValue
                mImgEndCal!!.setImageResource(R.drawable.svg_start_date_cal)
                mImgEndTime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("END_TIME")) {
                // Like START_TIME, this keeps the shown end date when DATE_DATA is empty and
                // switches only the end time icon.
                if (dateValue != ""){
                    mTvEndStart!!.text = dateValue
                }
                mImgEndTime!!.setImageResource(R.drawable.ic_svg_position)
                mTvEndTime!!.text = timeValue
            }
        }
    }
}
