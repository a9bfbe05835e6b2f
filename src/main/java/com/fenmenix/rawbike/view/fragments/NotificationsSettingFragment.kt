/*
 * Shows ten notification switches, loads which ones the account already has on from
 * SettingWebServices, and sends the full on/off set back whenever a row or the all icon changes.
 * Three structures share state by row index: settingsDataList holds labels, type keys and
 * isSelected flags for the adapter; list holds one NotificationData per row with activate 0 or 1
 * for requests; mSelectedList holds the type keys that are on. onViewCreated must build the rows
 * before the account request starts, because its reply writes into them by fixed index. Changes
 * arrive through onClick or onSelectNotification, then updateData turns list into [type, activate]
 * pairs and posts them.
 */
package com.fenmenix.rawbike.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.controller.webservices.SettingWebServices
import com.fenmenix.rawbike.modal.responsemodel.NotificationData
import com.fenmenix.rawbike.modal.responsemodel.NotificationModel
import com.fenmenix.rawbike.modal.responsemodel.NotificationRequestModel
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.MainActivity2
import com.fenmenix.rawbike.view.adapter.NotificationsSwitchesAdapter
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.base.BaseFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the click listener for the back, all and save views and as the adapter's row callback,
 * so each row toggle reaches this class as a position.
 */
class NotificationsSettingFragment : BaseFragment(),View.OnClickListener,NotificationsSwitchesAdapter.onNotificationSelect{
    /**
     * Built once in addDataToList with ten rows; its order must match list and the hard-coded
     * indices in selectRowForEvent.
     */
    private var settingsDataList: ArrayList<NotificationModel>?=null
    private var notificationsSwitchesAdapter: NotificationsSwitchesAdapter?=null
    /**
     * Filled only in updateNotification with one request model; nothing in this file reads it
     * back.
     */
    private var finalList: ArrayList<NotificationRequestModel> = ArrayList<NotificationRequestModel>()
    /**
     * Holds the [type, activate] lists from the latest updateData call and is passed to
     * NotificationRequestModel for each send.
     */
    private var requestPairs: ArrayList<Any> = ArrayList<Any>()
    /**
     * Entry i holds row i's type with activate 1 when on and 0 when off.
     */
    private var list: ArrayList<NotificationData> = ArrayList<NotificationData>()
    /**
     * Type keys of rows that are on; its size compared with settingsDataList's size decides which
     * drawable the all icon shows.
     */
    private var mSelectedList: ArrayList<String> = ArrayList<String>()
    private var mTvSave: TextView? = null
    /**
     * Collects each eventtype the server reports, skipping the first array entry.
     */
    private var mAlreadySelected: ArrayList<String> = ArrayList<String>()
    /**
     * Tracks which drawable the all icon shows; the next tap on the icon switches to the opposite
     * state.
     */
    private var isAllNotification=true
    private var alreadySelectedItem = -1

    override fun getLayoutID(): Int {
        return R.layout.fragment_notifications_setting
    }

    /**
     * addDataToList runs before initViews, so the rows exist when getAccountNotifications' reply
     * indexes into settingsDataList and list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity2.fragmentTag = "notificationfragment"
        addDataToList()
        initViews(view)
    }
    private fun initViews(view: View) {
        mTvSave = view.findViewById(R.id.mTvSave);
        setupListeners()
        getAccountNotifications()


    }
    /**
     * Creates a new adapter over settingsDataList each time it is called, so the rows are drawn
     * from the current isSelected flags.
     */
    private fun setupRecycler() {
        notificationsSwitchesAdapter = NotificationsSwitchesAdapter(settingsDataList!!, this)

        requireView().findViewById<RecyclerView>(R.id.rv_notification_switch).adapter = notificationsSwitchesAdapter
    }




    /**
     * Row order here fixes the indices used by selectRowForEvent() and onSelectNotification. list gets one
     * entry per row with activate 0, so 10 rows give 10 entries before the server state is read.
     */
    private fun addDataToList() {
         settingsDataList = ArrayList<NotificationModel>()
         settingsDataList?.add(NotificationModel(getString(R.string.goes_online), false,"deviceOnline"))
         settingsDataList?.add(NotificationModel(getString(R.string.goes_offline), false,"deviceOffline"))
         settingsDataList?.add(NotificationModel(getString(R.string.ignition_on), false,"ignitionOn"))
         settingsDataList?.add(NotificationModel(getString(R.string.ignition_off), false,"ignitionOff"))
         settingsDataList?.add(NotificationModel(getString(R.string.geofence_enter), false,"geofenceEnter"))
         settingsDataList?.add(NotificationModel(getString(R.string.geofence_exit), false,"geofenceExit"))
         settingsDataList?.add(NotificationModel(getString(R.string.overspeeding_alert), false,"deviceOverspeed"))
         settingsDataList?.add(NotificationModel(getString(R.string.vibration_alert), false,"vibration"))
         settingsDataList?.add(NotificationModel(getString(R.string.low_battery), false,"lowBattery"))
         settingsDataList?.add(NotificationModel(getString(R.string.power_cut), false,"powerCut"))
        for (i in 0 until settingsDataList!!.size) {
            list.add(NotificationData(settingsDataList!![i].type, 0))
        }



    }
    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back_ns).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mImgAll).setOnClickListener(this)
        mTvSave?.setOnClickListener(this)
    }

    /**
     * Clicks from mTvSave match no branch and do nothing, because every change is already sent as
     * it happens.
     */
    override fun onClick(v: View?) {
        val id =v?.id
        when (id) {
            R.id.iv_back_ns -> {
                requireActivity().supportFragmentManager.popBackStack();
            }
            R.id.mImgAll -> {
                // When everything is on, this tap turns every row off: mSelectedList empties, each
                // flag is cleared and each list entry gets activate 0.
                if (isAllNotification == true){
                    requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.deselected);
                    isAllNotification = false;
                    mSelectedList.clear()
                    for (i in 0 until settingsDataList!!.size) {
                        settingsDataList!![i].isSelected = false
                        list.set(i, NotificationData(settingsDataList!![i].type, 0))
                    }

                    // The rows are redrawn before the request goes out, without waiting for its
                    // reply.
                    setupRecycler()
                    updateData()
                }else{

                    // Turning all on clears mSelectedList before refilling it, so it ends with
                    // exactly the ten types and matches the size check used elsewhere.
                    requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.selected);
                    isAllNotification = true;
                    mSelectedList.clear()
                    for (i in 0 until settingsDataList!!.size){
                        mSelectedList.add(settingsDataList!![i].type)
                        settingsDataList!![i].isSelected = true
                        list.set(i, NotificationData(settingsDataList!![i].type, 1))
                    }
                    setupRecycler()
                    updateData()

                }
            }
            else ->{

            }
        }
    }


    /**
     * Toggles one row by position, and whether its type is in mSelectedList decides the direction.
     * For example, tapping row 2 while ignitionOn is absent sets list[2] to activate 1 and adds
     * ignitionOn; if mSelectedList then holds all ten types, the all icon turns selected. The
     * isSelected flag in settingsDataList is not changed here.
     */
    override fun onSelectNotification(position: Int) {
        if (mSelectedList.contains(settingsDataList!![position].type)) {
            mSelectedList.remove(settingsDataList!![position].type)
            list.set(position, NotificationData(settingsDataList!![position].type, 0))
        } else {
            list.set(position, NotificationData(settingsDataList!![position].type, 1))
            mSelectedList.add(settingsDataList!![position].type)
        }
        if (mSelectedList.size == settingsDataList!!.size) {
            requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.selected);
            isAllNotification = true
        } else {
            isAllNotification = false
            requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.deselected);
            }
        updateData()
    }




    /**
     * Rebuilds the request body from list in row order. For example, with only the first row on it
     * starts [["deviceOnline",1],["deviceOffline",0],...]. requestPairs is cleared first so pairs from
     * earlier calls are not resent.
     */
    fun updateData() {
        requestPairs.clear()
        // each entry is a [type, activate] pair
        for (i in 0 until list.size){
        var pair = arrayListOf<Any?>()
            pair.add(list[i].type);
            pair.add(list[i].activate);
        requestPairs.add(pair);
        }

        // Sends the pairs with the saved access token; a null token throws at the !! before any
        // request is made.
        SettingWebServices
            .updateNotification(
                requireActivity(), SharedPrefs.getString("ACCESS_TOKEN")!!, NotificationRequestModel(requestPairs),
                responseCallback
            )

        // updateNotification then shows the progress dialog and posts the same pairs through the
        // same callback.
        updateNotification()
    }

    /**
     * Relies on requestPairs having been filled by updateData; it shows the progress dialog and
     * keeps the single request model in finalList.
     */
    fun updateNotification() {
        ProgressDialog.showDialog(requireActivity())
        finalList.clear()
        finalList.add(NotificationRequestModel(requestPairs))
        SettingWebServices.updateNotification(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            NotificationRequestModel(requestPairs),
            responseCallback
        )
    }
    /**
     * Shared by both sends: every outcome hides the progress dialog, and only onError shows a
     * message.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
          }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(requireActivity(),error)
        }
    }


    /**
     * Requests the account's current notification events; the progress dialog stays up until
     * accountNotificationsCallback hides it.
     */
    fun getAccountNotifications() {
        ProgressDialog.showDialog(requireActivity())
        SettingWebServices.accountSetting(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            accountNotificationsCallback
        )
    }
    val accountNotificationsCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {

            ProgressDialog.hideDialog()
            // A reply that lands after the screen is gone has no rows to set.
            if (!isAdded) return

            // The reply must be a JSON array in a String; any other type fails the cast, and
            // malformed text makes JSONArray throw.
            val jsonArray = JSONArray(response as String)
            // the first entry of the response is skipped
            for (i in 0 until jsonArray.length()) {
                when {
                    (jsonArray.length() > 1 && i > 0) -> {
                        var jsonObject=jsonArray.get(i) as JSONObject
                        mAlreadySelected.add(jsonObject.getString("eventtype"))
                        selectRowForEvent(jsonObject)
                    }
                }
            }


            // The "all" icon is marked selected when every row is on, as in onSelectNotification.
            if (mSelectedList.size == settingsDataList!!.size) {
                isAllNotification = true
                requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.selected);
            } else {
                isAllNotification = false
                requireView().findViewById<ImageView>(R.id.mImgAll).setImageResource(R.drawable.deselected);
            }


            // The adapter is built only after selectRowForEvent() has restored the flags, so rows first appear
            // with the server state.
            setupRecycler()
         }

        // No message is shown here, and setupRecycler is never reached, so no switches appear
        // until the all icon is tapped.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // The dialog is hidden before the isAdded check, so it closes even when the screen has
            // gone.
            if (!isAdded) return
            ErrorMessageDialog.showDialog(requireActivity(),error)
        }
    }
    /**
     * Maps one server eventtype to its fixed row and turns that row on in settingsDataList, list
     * and mSelectedList. Some server names differ from the row types: alarmVibration maps to row
     * 7, alarmLowBattery to 8, and both alarmPowerCut and alarmRemoved to 9. deviceMoving,
     * deviceStopped and any unlisted type change nothing. getString throws JSONException if
     * eventtype is missing.
     */
    fun selectRowForEvent(jsonObject: JSONObject) {
        if (jsonObject.getString("eventtype") == "deviceMoving") {}
        if (jsonObject.getString("eventtype") == "deviceStopped") {}
        if (jsonObject.getString("eventtype") == "deviceOnline") {
            settingsDataList!![0].isSelected = true
            list.set(
                0,
                NotificationData(settingsDataList!![0].type, 1)
            )
            // mSelectedList.add does no duplicate check, so each matching event adds one entry
            // that counts toward the all-icon size comparison.
            mSelectedList?.add(settingsDataList!![0].type)
        }
        if (jsonObject.getString("eventtype") == "deviceOffline") {
            settingsDataList!![1].isSelected = true
            list.set(
                1,
                NotificationData(settingsDataList!![1].type, 1)
            )
            mSelectedList?.add(settingsDataList!![1].type)
        }
        if (jsonObject.getString("eventtype") == "ignitionOn") {
            settingsDataList!![2].isSelected = true
            list.set(
                2,
                NotificationData(settingsDataList!![2].type, 1)
            )
            mSelectedList?.add(settingsDataList!![2].type)
        }
        if (jsonObject.getString("eventtype") == "ignitionOff") {
            settingsDataList!![3].isSelected = true
            list.set(
                3,
                NotificationData(settingsDataList!![3].type, 1)
            )
            mSelectedList?.add(settingsDataList!![3].type)
        }
        if (jsonObject.getString("eventtype") == "geofenceEnter") {
            settingsDataList!![4].isSelected = true
            list.set(
                4,
                NotificationData(settingsDataList!![4].type, 1)
            )
            mSelectedList?.add(settingsDataList!![4].type)
        }
        if (jsonObject.getString("eventtype") == "geofenceExit") {
            settingsDataList!![5].isSelected = true
            list.set(
                5,
                NotificationData(settingsDataList!![5].type, 1)
            )
            mSelectedList?.add(settingsDataList!![5].type)
        }
        if (jsonObject.getString("eventtype") == "deviceOverspeed") {
            settingsDataList!![6].isSelected = true
            list.set(
                6,
                NotificationData(settingsDataList!![6].type, 1)
            )
            mSelectedList?.add(settingsDataList!![6].type)
        }
        if (jsonObject.getString("eventtype") == "alarmVibration") {
            settingsDataList!![7].isSelected = true
            list.set(
                7,
                NotificationData(settingsDataList!![7].type, 1)
            )
            mSelectedList?.add(settingsDataList!![7].type)
        }
        if (jsonObject.getString("eventtype") == "alarmLowBattery") {
            settingsDataList!![8].isSelected = true
            list.set(
                8,
                NotificationData(settingsDataList!![8].type, 1)
            )
            mSelectedList?.add(settingsDataList!![8].type)
        }
        if (jsonObject.getString("eventtype") == "alarmPowerCut") {
            settingsDataList!![9].isSelected = true
            list.set(
                9,
                NotificationData(settingsDataList!![9].type, 1)
            )
            mSelectedList?.add(settingsDataList!![9].type)
        }
        // Shares row 9 with alarmPowerCut, so a reply that holds both adds powerCut to
        // mSelectedList twice.
        if (jsonObject.getString("eventtype") == "alarmRemoved") {
            settingsDataList!![9].isSelected = true
            list.set(
                9,
                NotificationData(settingsDataList!![9].type, 1)
            )
            mSelectedList?.add(settingsDataList!![9].type)
        }
    }



}
