/*
 * Lets the user pick a start and an end date and time for one device, then opens
 * FetchDeviceHistoryActivity for that span. Each picker row in onClick stacks a
 * LocationHistoryDateFragment tagged with one of four period strings. The receiver, listening for
 * the local "LOCATION_PERIOD" action, fills the matching labels from a broadcast's extras. The
 * fetch button runs validateDate before passing the two joined "date time" strings and the device
 * from the arguments to the activity. fectHistory sends the same span to DeviceWebServices;
 * responseCallback turns the JSON reply into points and records, and showLocalHistory forwards
 * them.
 */
package com.fenmenix.rawbike.view.fragments.local_historys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.model.LatLng
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.FetchHistoryData
import com.fenmenix.rawbike.modal.responsemodel.FetchHistoryResponseModel
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.view.activities.location_history.FetchDeviceHistoryActivity
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementing View.OnClickListener lets all four picker rows share the single onClick handler
 * below.
 */
class LocalHistoryFragment : Fragment(), View.OnClickListener {

    var iv_back:ImageView?=null

    var mTitle: TextView? = null
    var mTvFetchHistory: TextView? = null
    var mTvStartDate: TextView ?= null
    var mTvStartTime: TextView ?= null
    var mTvEndStart: TextView ?= null
    var mTvEndTime: TextView ?= null
    /**
     * Set from the arguments in getArgumentsData. Its id goes into the fetch request, and the
     * whole object is forwarded as "DEVICE_DATA".
     */
    var mDeviceData: GetPositionArrayData?=null

    var mllStartDate: LinearLayout ?= null
    var mllStartTime: LinearLayout ?= null
    var mllEndStart: LinearLayout ?= null
    var mllEndTime: LinearLayout ?= null
    var mImgstartCal: ImageView ?= null
    var mImgstarttime: ImageView ?= null
    var mImgEndCal: ImageView ?= null
    var mImgEndTime: ImageView ?= null

    var mllBottomView: LinearLayout ?= null
    /**
     * fetchHistory and list are parallel: index k in each comes from the same JSON entry, and
     * showLocalHistory sends them only when fetchHistory is non-empty.
     */
    private var fetchHistory = ArrayList<FetchHistoryResponseModel>()
    private var list: ArrayList<LatLng>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_local_history, container, false)

        // The receiver is registered against the activity before any picker can be opened, so
        // picks sent back are not missed. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(receiver, IntentFilter("LOCATION_PERIOD"))
        // Order matters: initManageToolbar binds mTitle and the date and time labels, and
        // getArgumentsData uses mTitle through a safe call, so running it earlier would silently
        // leave the title unset.
        initView(rootView)
        initManageToolbar(rootView)
        getArgumentsData()
        return rootView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    /**
     * "DATE_TYPE" picks which labels change, compared case-sensitively. A null or unknown value
     * matches no branch, and nothing happens. The DATE branches overwrite both date and time and
     * set both icons. The TIME branches replace the date only when "DATE_DATA" is not the empty
     * string. For example, START_TIME with date "" and time "10:30" keeps the shown start date and
     * sets the start time to 10:30.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val dateType = intent.getStringExtra("DATE_TYPE")
            val txtDate = intent.getStringExtra("DATE_DATA")
            val txtTime = intent.getStringExtra("TIME_DATA")
            if (dateType.equals("START_DATE", ignoreCase = false)) {
                mTvStartDate!!.text = txtDate
                mTvStartTime!!.text = txtTime
                mImgstartCal!!.setImageResource(R.drawable.svg_start_date_cal)
                mImgstarttime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("START_TIME", ignoreCase = false))
            {if (txtDate!="") mTvStartDate!!.text = txtDate
                mTvStartTime!!.text = txtTime
                mImgstarttime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("END_DATE", ignoreCase = false)) {
                mTvEndStart!!.text = txtDate
                mTvEndTime!!.text = txtTime
                mImgEndCal!!.setImageResource(R.drawable.svg_start_date_cal)
                mImgEndTime!!.setImageResource(R.drawable.ic_svg_position)
            } else if (dateType.equals("END_TIME", ignoreCase = false)) {if (txtDate!="")
                  mTvEndStart!!.text = txtDate
                mImgEndTime!!.setImageResource(R.drawable.ic_svg_position)
                mTvEndTime!!.text = txtTime
            }
        }
    }

    /**
     * Stops at the first failed check, so only one dialog appears. The order is start date, start
     * time, end date, end time, then ordering. The last check joins each date and time with one
     * space, the same format the intent extras and the request use, and passes the start string
     * first.
     */
    fun validateDate(): Boolean {
        if (mTvStartDate!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(
                requireActivity(), getString(R.string.please_select_start_date)
            )
            return false
        } else if (mTvStartTime!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(
                requireActivity(), getString(R.string.please_select_start_time)
            )
            return false
        } else if (mTvEndStart!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(
                requireActivity(), getString(R.string.please_select_end_date)
            )
            return false
        } else if (mTvEndTime!!.text.toString().trim().isEmpty()) {
            ErrorMessageDialog.showDialog(
                requireActivity(), getString(R.string.please_select_end_time)
            )
            return false
        } else if (!CommonMethods().isDateAfter(
                mTvStartDate!!.text.toString().trim()+" "+
                mTvStartTime!!.text.toString().trim(),
                mTvEndStart!!.text.toString().trim()+" "+
                        mTvEndTime!!.text.toString().trim()
            )
        ) {
            ErrorMessageDialog.showDialog(
                requireActivity(), getString(R.string.please_check_start_end_datetime)
            )
            return false
        }
        return true
    }


    fun getArgumentsData() {
        // Throws if the fragment has no arguments or "DEVICE_DATA" is absent, because the cast is
        // to a non-null type. Whoever creates this fragment must supply a GetPositionArrayData
        // under that key.
        mDeviceData = arguments!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
        mTitle?.setText(getString(R.string.location_history))
        mllBottomView?.visibility=View.VISIBLE
    }

    fun initView(rootView: View) {
        mllBottomView = rootView.findViewById(R.id.mllBottomView)
        mTvFetchHistory = rootView.findViewById(R.id.mTvFetchHistory)
        // On a failed check the message was already shown inside validateDate. This path sends
        // only the dates and the device, never HISTORY or LIST.
        mTvFetchHistory?.setOnClickListener {
            if (validateDate()) {

                var intent = Intent(requireActivity(), FetchDeviceHistoryActivity::class.java)
                intent.putExtra(
                    "START_DATE",
                    "${mTvStartDate!!.text.toString().trim()} ${mTvStartTime!!.text.toString().trim()}"
                )
                intent.putExtra(
                    "END_DATE",
                    "${mTvEndStart!!.text.toString().trim()} ${mTvEndTime!!.text.toString().trim()}"
                )
                intent.putExtra("DEVICE_DATA", mDeviceData)
                startActivity(intent)
            }
        }
    }

    /**
     * The progress dialog shown here is hidden in every branch of responseCallback. A missing
     * "ACCESS_TOKEN" throws at the !! before any request is made.
     */
    private fun fectHistory() {
        ProgressDialog.showDialog(requireActivity())
        DeviceWebServices.fetchHistory(
            requireActivity(),
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            FetchHistoryData(
                mDeviceData!!.id,
                "${mTvStartDate!!.text.toString().trim()} ${mTvStartTime!!.text.toString().trim()}",
                "${mTvEndStart!!.text.toString().trim()} ${mTvEndTime!!.text.toString().trim()}",
            ),
            responseCallback
        )
    }

    /**
     * Same extras as the fetch button, plus the parsed records and points only when at least one
     * record was kept. With an empty result, the activity receives just the span and the device.
     */
    fun showLocalHistory() {
        var intent = Intent(requireActivity(), FetchDeviceHistoryActivity::class.java)
        intent.putExtra(
            "START_DATE",
            "${mTvStartDate!!.text.toString().trim()} ${mTvStartTime!!.text.toString().trim()}"
        )
        intent.putExtra(
            "END_DATE",
            "${mTvEndStart!!.text.toString().trim()} ${mTvEndTime!!.text.toString().trim()}"
        )
        intent.putExtra("DEVICE_DATA", mDeviceData)
        if (fetchHistory.size > 0) {
            intent.putExtra("HISTORY", fetchHistory)
            intent.putExtra("LIST", list)
        }
        startActivity(intent)
    }


    /**
     * Of the three outcomes, only onFailure ends the wait without telling the user anything.
     * onError shows the text it is given.
     */
    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            try {
                // list and fetchHistory are replaced together on every response.
                list = ArrayList<LatLng>()
                fetchHistory = ArrayList()
                // A response that is not a String, or is not a JSON array, throws here and lands
                // in the catch.
                val jsonArray = JSONArray(response as String)
                var path: JSONObject
                // For a reply of three entries, i runs 0 to 2 and entries 0 and 1 become records.
                // A one-entry reply leaves both lists empty, so showLocalHistory attaches neither.
                for (i in 0 until jsonArray.length()) {
                    path = jsonArray.get(i) as JSONObject
                    // the last entry of the array is left out
                    if (i != jsonArray.length() - 1) {
                        val fetchHistorys = FetchHistoryResponseModel(
                            path.getInt("id"),
                            path.getString("name"),
                            path.getString("address"),
                            path.getInt("altitude"),
                            path.getInt("course"),
                            path.getDouble("latitude"),
                            path.getDouble("longitude"),
                            path.getInt("speed"),
                            path.getString("fixtime")
                        )

                        // Latitude and longitude are read again from the same entry, keeping
                        // list[k] aligned with fetchHistory[k].
                        list!!.add(LatLng(path.getDouble("latitude"), path.getDouble("longitude")))
                        fetchHistory.add(fetchHistorys)
                    }
                }
                ProgressDialog.hideDialog()
                // Reached only if every kept entry has all the listed fields. A getInt, getDouble
                // or getString failure jumps to the catch, which ends the wait with a message
                // instead of the navigation.
                showLocalHistory()
            } catch (e: Exception) {
                ProgressDialog.hideDialog()
                ErrorMessageDialog.showDialog(requireActivity(), getString(R.string.something_went_wrong))
            }
        }

        override fun onFailure(throwable: Throwable) {
            ProgressDialog.hideDialog()
        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            ErrorMessageDialog.showDialog(requireActivity(), error)
        }
    }

    /**
     * The picker rows are dereferenced with !!, so the layout must contain all four ids. The back
     * button pops the top entry of the activity's fragment back stack.
     */
    private fun initManageToolbar(rootView: View?) {
        val mRl =
            rootView!!.findViewById<RelativeLayout>(R.id.mRlToolbar)
        mTitle = rootView.findViewById(R.id.mTvTitle)
        iv_back = rootView.findViewById(R.id.iv_back)
        iv_back?.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        mllStartDate = rootView.findViewById(R.id.mllStartDate)
        mllStartTime = rootView.findViewById(R.id.mllStartTime)
        mllEndStart = rootView.findViewById(R.id.mllEndStart)
        mllEndTime = rootView.findViewById(R.id.mllEndTime)
        mTvStartDate = rootView.findViewById(R.id.mTvDate)
        mTvStartTime = rootView.findViewById(R.id.mTvTime)
        mTvEndStart = rootView.findViewById(R.id.mTvEnDate)
        mTvEndTime = rootView.findViewById(R.id.mTvEnTime)
        mImgstartCal = rootView.findViewById(R.id.mImgstartCal)
        mImgstarttime = rootView.findViewById(R.id.mImgstarttime)
        mImgEndCal = rootView.findViewById(R.id.mImgEndCal)
        mImgEndTime = rootView.findViewById(R.id.mImgEndTime)

        mllStartDate!!.setOnClickListener(this)
        mllStartTime!!.setOnClickListener(this)
        mllEndStart!!.setOnClickListener(this)
        mllEndTime!!.setOnClickListener(this)
    }


    /**
     * Each row adds a LocationHistoryDateFragment to R.id.fragment_container with its period under
     * "LOCATION_PERIOD"; the receiver's branches match these four strings. Using add, not replace,
     * keeps this view and its receiver in place underneath. addToBackStack lets back remove the
     * picker.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {


            // The end-date row sends "END_DATE", which the receiver treats as setting both end
            // labels and both end icons.
            R.id.mllEndStart -> {
                val frag = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "END_DATE")
                frag.setArguments(bundle)
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, frag)
                    .addToBackStack(null).commit()
            }

            R.id.mllEndTime -> {
                val frag = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "END_TIME")
                frag.setArguments(bundle)
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, frag)
                    .addToBackStack(null).commit()
            }


            R.id.mllStartDate -> {
                val frag = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "START_DATE")
                frag.setArguments(bundle)
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, frag)
                    .addToBackStack(null).commit()


            }

            // "START_TIME" leads the receiver to keep the shown start date when the returned date
            // is empty.
            R.id.mllStartTime -> {
                val frag = LocationHistoryDateFragment()
                val bundle = Bundle()
                bundle.putString("LOCATION_PERIOD", "START_TIME")
                frag.setArguments(bundle)
                requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, frag)
                    .addToBackStack(null).commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
