/*
 * Shows a list of alarm events and lets the user select and delete them. The list comes from the
 * fragment arguments when they are set. Otherwise the cached list in SharedPrefs is shown first
 * and then replaced by a server fetch through AlarmWebservices. Selection state is kept in
 * alarmList, listAlarmId and the isSelectAll, showCheckBox and isClickSlect flags, and
 * setupRecycler redraws the rows from that state. A delete always passes through the confirmation
 * dialog: onConfrimOKClick calls removeAlarm, and responseCallbackk then resets the selection and
 * fetches the list again.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.AlarmWebservices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.modal.responsemodel.RemoveEventRequestModel
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.filter_events.AlarmDetailActivity
import com.fenmenix.rawbike.view.adapter.AlarmsAdapter
import com.fenmenix.rawbike.view.adapter.DevicesAdapter
import com.fenmenix.rawbike.view.dialogs.ConfirmationAlertDialog
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.OnConfirmClick
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import com.fenmenix.rawbike.view.fragments.alarmdevices.FilterAlarmFragment
import com.fenmenix.rawbike.view.fragments.base.BaseFragment

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment handles its own header clicks and receives row checkbox taps, item taps and delete
 * taps from AlarmsAdapter. It also receives the OK from the confirmation dialog.
 */
class AlarmsFragment : BaseFragment(), View.OnClickListener, DevicesAdapter.OnDeviceClickListener,
        OnConfirmClick, AlarmsAdapter.OnClickEventItem {

    private var mSwipwRefresh: SwipeRefreshLayout? = null
    private var adapter: AlarmsAdapter? = null
    /**
     * Rows currently shown. Each network reply replaces its contents, and each row's isSelected
     * flag drives the row's mark.
     */
    private var alarmList: ArrayList<AlarmResponseModel> = ArrayList()
    /**
     * True while the list is in selection mode. It is passed to each new AlarmsAdapter and also
     * decides the header icon after a reload.
     */
    private var isSelectAll = false
    private var isClickSlect = false
    /**
     * When true, a tap on mImgSelection leaves selection mode, or pops the back stack when the
     * list is empty, instead of entering selection mode.
     */
    private var showCheckBox = false
    private var mImgSelection: ImageView? = null
    private var mImgFilter: ImageView? = null
    private var mRlDeleteAlarm: RelativeLayout? = null
    private var mTvSelectAll: TextView? = null
    private var mllNoAlarm: LinearLayout? = null
    /**
     * Eventids to send for removal, gathered from Select All, row checkbox taps and a confirmed
     * row delete.
     */
    private var listAlarmId: ArrayList<Int> = ArrayList()
    /**
     * -1 means the delete came from the Delete bar. Otherwise it is the index of the row whose
     * delete was tapped.
     */
    private var selectedPosition = -1

    override fun getLayoutID(): Int {
        return R.layout.fragment_alarms
    }

    /**
     * initViews must run first, because getArgumentsData and refreshData use the views it looks
     * up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        getArgumentsData()
        refreshData()
    }

    /**
     * The cache is used only when it holds at least one alarm. Otherwise the current list and
     * recycler are left as they are until the server replies.
     */
    fun getAlarmsData() {
        if (SharedPrefs.getAlarmList() != null && SharedPrefs.getAlarmList().size > 0) {
            alarmList = SharedPrefs.getAlarmList()
            setupRecycler()
        }
    }

    /**
     * A "list" argument is shown as given and nothing is fetched. An empty one shows the no-alarm
     * view with the back icon, and showCheckBox makes the next icon tap pop back.
     */
    fun getArgumentsData() {
        var bundle = arguments
        if (bundle != null) {
            alarmList.clear()
            alarmList = bundle.getSerializable("list") as ArrayList<AlarmResponseModel>
            Log.d("dataalist1", alarmList.size.toString())
            if (alarmList.size > 0) {
                setupRecycler()
            } else {
                mllNoAlarm!!.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_alarms).visibility = View.GONE
                mImgSelection?.setImageResource(R.drawable.ic_back)
                showCheckBox = true

            }
        } else {
            getAlarmsData()
            alarmEventsData()
        }

    }

    /**
     * All four views send their clicks to onClick here, which branches on the view id.
     */
    private fun initViews(itemView: View) {
        mSwipwRefresh = itemView.findViewById(R.id.mSwipeLayoutalarm)
        mImgSelection = itemView.findViewById(R.id.mImgSelection)
        mImgFilter = itemView.findViewById(R.id.mImgFilter)
        mTvSelectAll = itemView.findViewById(R.id.mTvSelectAll)
        mRlDeleteAlarm = itemView.findViewById(R.id.mRlDeleteAlarm)
        mllNoAlarm = itemView.findViewById(R.id.mllNoAlarm)

        mImgSelection?.setOnClickListener(this)
        mImgFilter?.setOnClickListener(this)
        mTvSelectAll?.setOnClickListener(this)
        mRlDeleteAlarm?.setOnClickListener(this)
    }

    /**
     * A new adapter is built on each call from the current alarmList and isSelectAll, so every
     * selection change is shown by rebuilding it. It uses requireView, so it can run only while
     * the view exists.
     */
    private fun setupRecycler() {
        if (requireView().findViewById<RecyclerView>(R.id.rv_alarms) != null) {
            requireView().findViewById<RecyclerView>(R.id.rv_alarms).layoutManager =
                    LinearLayoutManager(activity!!)
            adapter = AlarmsAdapter(activity!!, alarmList, this@AlarmsFragment, isSelectAll, this)
            requireView().findViewById<RecyclerView>(R.id.rv_alarms).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rv_alarms).isNestedScrollingEnabled = false
        }
    }

    /**
     * The spinner is stopped at once rather than when the reply arrives. Offline, an error dialog
     * is shown instead of a fetch.
     */
    private fun refreshData() {
        mSwipwRefresh!!.setOnRefreshListener {
            if (mSwipwRefresh?.isRefreshing!!) {
                mSwipwRefresh!!.isRefreshing = false
            }
            if (CommonMethods().isNetworkConnected(activity!!)) {
                alarmEventsData()
            } else {
                ErrorMessageDialog.showDialog(
                        activity!!, getString(R.string.please_connect_internet))
            }
        }
    }

    fun alarmEventsData() {
        AlarmWebservices.eventAlarm(
                activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!, responseCallback)
    }

    /**
     * Each element of the reply array must hold deviceid, eventid, eventtype, latitude, longitude
     * and devicename. A missing key makes the org.json getter throw. eventtime may be null, and
     * then the date and time stay empty.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            // A reply that comes after the screen was left changes nothing: the list is fetched
            // again when its view is made again.
            if (view == null) return
            val dataresponse = JSONArray(response as String)
            // Clearing the list first makes the server reply replace the cached rows rather than
            // add to them.
            alarmList.clear()
            for (i in 0..dataresponse.length() - 1) {
                var dataitem = dataresponse.get(i) as JSONObject
                var evetdate = ""
                var evettime = ""

                // eventtime is "date'T'time.fraction"; keep date and time without the fraction
                if (!dataitem.isNull("eventtime")) {
                    evetdate = dataitem.getString("eventtime").split("T")[0]
                    evettime = dataitem.getString("eventtime").split("T")[1].split(".")[0]
                }
                var deviceId = ArrayList<Int>()
                var ids = dataitem.getJSONArray("deviceid")
                for (i in 0..ids.length() - 1) {
                    // Each device id must be a JSON integer for this cast to succeed.
                    deviceId.add(ids.get(i) as Int)
                }
                val model = AlarmResponseModel(
                        dataitem.getInt("eventid"), dataitem.getString("eventtype"), evetdate,
                        evettime, dataitem.getDouble("latitude"), dataitem.getDouble("longitude"),
                        deviceId, dataitem.getString("devicename"), false
                )
                alarmList.add(model)
            }

            // An empty reply is not written to SharedPrefs, so the cache keeps the last non-empty
            // list.
            if (alarmList.size == 0) {
                mllNoAlarm!!.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_alarms).visibility = View.GONE
                mImgSelection?.setImageResource(R.drawable.ic_back)
                showCheckBox = true
            } else {
                // The cache is refreshed so that getAlarmsData can show these rows at once the
                // next time the fragment opens without arguments.
                SharedPrefs.saveAlarmList(alarmList)
                mllNoAlarm!!.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_alarms).visibility = View.VISIBLE
                // The back arrow of an empty list turns back into the tick, unless rows are being
                // selected.
                showCheckBox = isSelectAll
                mImgSelection?.setImageResource(if (isSelectAll) R.drawable.ic_back else R.drawable.ic_tick)
                setupRecycler()
            }


        }

        // A server error is shown in a dialog, and the list is hidden behind the no-alarm view.
        override fun onError(error: String) {
            if (view == null) return
            if (mSwipwRefresh?.isRefreshing!!) {
                mSwipwRefresh!!.isRefreshing = false
            }
            ErrorMessageDialog.showDialog(activity!!, error)
            mllNoAlarm!!.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_alarms).visibility = View.GONE
        }

        // A network failure gives no dialog. It only shows the no-alarm view.
        override fun onFailure(throwable: Throwable) {
            if (view == null) return
            if (mSwipwRefresh?.isRefreshing!!) {
                mSwipwRefresh!!.isRefreshing = false
            }
            mllNoAlarm!!.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_alarms).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Outside selection mode with alarms, the tap shows the Select All text and the Delete
            // bar. In selection mode it hides them again and restores the tick. With no alarms,
            // either branch leaves the screen.
            R.id.mImgSelection -> {
                if (!showCheckBox) {
                    if (alarmList.size > 0) {
                        isSelectAll = true
                        mImgSelection?.setImageResource(R.drawable.ic_back)
                        showCheckBox = true
                        mRlDeleteAlarm?.visibility = View.VISIBLE
                        mTvSelectAll?.visibility = View.VISIBLE
                        setupRecycler()
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } else {
                    if (alarmList.size > 0) {
                        isSelectAll = false
                        showCheckBox = false
                        mTvSelectAll?.visibility = View.GONE
                        mRlDeleteAlarm?.visibility = View.GONE
                        mImgSelection?.setImageResource(R.drawable.ic_tick)
                        setupRecycler()
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }

                }
            }
            R.id.mRlDeleteAlarm -> {
                // Resetting the row index means onConfrimOKClick adds no row, so only the ids
                // already in listAlarmId are deleted.
                selectedPosition = -1
                ConfirmationAlertDialog.showDialog(
                        activity!!, getString(R.string.are_you_sure_to_delte_the_event),
                        this
                )
            }
            R.id.mImgFilter -> {
                val fragment: Fragment = FilterAlarmFragment()
                // The filter screen is added on top and kept on the back stack, so going back
                // returns to this fragment with its state.
                requireActivity().supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_container, fragment, "filteralarms").addToBackStack(null)
                        .commit()
            }
            R.id.mTvSelectAll -> {
                isSelectAll = true
                // isClickSlect records whether the last tap selected everything. With three
                // alarms, the first tap marks all three and puts their eventids in listAlarmId.
                // The next tap clears the ids and unmarks the rows. Rows selected one by one
                // before are not added twice.
                listAlarmId.clear()
                for (i in 0 until alarmList.size) {
                    if (isClickSlect) {
                        listAlarmId.clear()
                        mTvSelectAll?.setText(getString(R.string.select_all))
                        alarmList.get(i).isSelected = false
                    } else {
                        mTvSelectAll?.setText(getString(R.string.unselect_all))
                        alarmList.get(i).isSelected = true
                        listAlarmId.add(alarmList.get(i).eventid)
                    }
                }
                isClickSlect = !isClickSlect
                setupRecycler()


            }

        }
    }

    override fun onDeviceClick(position: Int) {
        addRemoveAlarms(position)
    }

    /**
     * Toggles one row's eventid. For a row with eventid 7, the first tap adds 7 and a second tap
     * removes it. remove here removes by value, not by index.
     */
    fun addRemoveAlarms(position: Int) {
        if (listAlarmId.contains(alarmList[position].eventid)) {
            listAlarmId.remove(alarmList[position].eventid)
        } else {
            listAlarmId.add(alarmList[position].eventid)
        }
    }

    override fun onMenu(position: Int) {
    }

    override fun onLocationClick(position: Int) {
    }

    /**
     * The tapped row is remembered; its id joins listAlarmId only once the delete is confirmed.
     */
    override fun onDeleteClick(position: Int) {
        ConfirmationAlertDialog.showDialog(
                activity!!, getString(R.string.are_you_sure_to_delte_the_event), this
        )
        selectedPosition = position
    }

    /**
     * Every id in listAlarmId is sent for removal, whether the delete came from the Delete bar or
     * from a single row; a row's delete adds that row's id when it is not selected already.
     */
    override fun onConfrimOKClick() {
        // The contains check stops addRemoveAlarms from toggling an id that was already selected
        // back out. With listAlarmId [4] and a tapped row whose eventid is 9, the request sends
        // [4, 9]. If the tapped row is 4, it sends [4].
        if (selectedPosition >= 0 && !listAlarmId.contains(alarmList[selectedPosition].eventid)) {
            addRemoveAlarms(selectedPosition)
        }
        ConfirmationAlertDialog.hideDialog()
        // The progress dialog stays up until one of the responseCallbackk branches hides it.
        ProgressDialog.showDialog(activity!!)
        removeAlarm()
    }

    /**
     * The whole of listAlarmId is sent in one request, and the reply goes to responseCallbackk.
     */
    fun removeAlarm() {
        AlarmWebservices.removeEvent(
                activity!!, SharedPrefs.getString("ACCESS_TOKEN")!!,
                RemoveEventRequestModel(listAlarmId), responseCallbackk
        )
    }

    // Reloads the alarm list once the selected events have been removed
    val responseCallbackk: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // The removed ids are forgotten and selection ends; the list is then fetched again
            // from the server.
            listAlarmId.clear()
            isSelectAll = false
            showCheckBox = false
            isClickSlect = false
            mTvSelectAll?.setText(R.string.select_all)
            mTvSelectAll?.visibility = View.GONE
            mRlDeleteAlarm?.visibility = View.GONE
            mImgSelection?.setImageResource(R.drawable.ic_tick)
            // The selection fields are reset even if the view is gone, but the list is fetched
            // again only while the view exists.
            if (view != null) alarmEventsData()
        }

        // The server text goes through localiseServerMessage before it is shown.
        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            if (view == null) return
            ErrorMessageDialog.showDialog(
                    activity!!, localiseServerMessage(error)
            )
        }

        // A network failure only closes the progress dialog. The selection and the list stay as
        // they were.
        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }
    }

    /**
     * The tapped row's model is passed whole as an extra, which relies on it being serializable,
     * as getArgumentsData already assumes.
     */
    override fun onClickItem(pos: Int) {
        val intent = Intent(activity!!, AlarmDetailActivity::class.java)
        intent.putExtra("ALARM_EVENT_DATA", alarmList.get(pos))
        startActivity(intent)
    }

    /**
     * Only this exact server message is replaced. It is the reply to an empty id list, which comes
     * from confirming the Delete bar with nothing selected, and it becomes the no_alarms_selected
     * string. Any other text is returned unchanged.
     */
    fun localiseServerMessage(localeData: String): String {
        var data = ""
        when (localeData) {
            "Need to be in an array, and cant be empty" -> {
                data = getString(R.string.no_alarms_selected)
            }
            else -> {
                data = localeData
            }
        }
        return data
    }
}
