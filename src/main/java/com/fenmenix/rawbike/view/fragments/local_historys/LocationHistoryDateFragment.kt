/*
 * Lets the user pick a date and a 24-hour time, or only a time, for one end of a location-history
 * period, and sends the choice as a local broadcast. onCreateView reads the "LOCATION_PERIOD"
 * argument first, because setInitViews uses it to choose between the calendar and the time picker.
 * In date modes, the first confirm switches to the time picker and the second sends the result.
 * setTime and the calendar listener fill the shared mSelectedDate and mSelectedTime fields, and
 * sendDateData reads them before the back stack is popped.
 */
package com.fenmenix.rawbike.view.fragments.local_historys

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenmenix.rawbike.R
import java.text.SimpleDateFormat
import java.util.Calendar

class LocationHistoryDateFragment : Fragment(), View.OnClickListener {

    private var mBtnConfirm: TextView? = null
    private var mTvOpenCalendar: TextView? = null
    /**
     * Matched by substring in setInitViews and onClick, so the order of the contains checks
     * decides which mode wins.
     */
    private var mLocationPeriod: String? = null
    private var mllTimer: LinearLayout? = null
    private var mTimerPicker: TimePicker? = null
    private var mCalendarView: CalendarView? = null
    private var mSelectedDate: String? = null
    private var mSelectedTime: String? = null
    private var mImgCross: ImageView? = null
    /**
     * Millis read from the calendar when it is shown, reused as its maxDate so no later day can be
     * picked.
     */
    private var date: Long? = null
    private var mImgBack: ImageView? = null
    private var mTvPosition: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_l_ocation_history_date, container, false)
        // Must run before setInitViews, which dereferences mLocationPeriod; arguments!! throws if
        // the fragment has no arguments.
        getArgumentsData()
        setInitViews(view)
        return view
    }

    fun getArgumentsData() {
        val bundle = arguments!!
        mLocationPeriod = bundle.getString("LOCATION_PERIOD")
    }


    private fun sendDateData(dateType: String, dateValue: String, time: String) {
        val intent = Intent("LOCATION_PERIOD")
        intent.putExtra("DATE_TYPE", dateType)
        intent.putExtra("DATE_DATA", dateValue)
        intent.putExtra("TIME_DATA", time)
        // The intent action is "LOCATION_PERIOD", and activity!! throws if the fragment is no
        // longer attached.
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    fun setInitViews(itemView: View) {
        mTvOpenCalendar = itemView.findViewById(R.id.mTvOpenCalendar)
        mTvPosition = itemView.findViewById(R.id.mTvPosition)
        mBtnConfirm = itemView.findViewById(R.id.mBtnConfirm)
        mCalendarView = itemView.findViewById(R.id.mCalendarView)
        mTimerPicker = itemView.findViewById(R.id.mTimerPicker)
        mImgCross = itemView.findViewById(R.id.mImgCross)
        mllTimer = itemView.findViewById(R.id.mllTimer)
        mImgBack = itemView.findViewById(R.id.iv_back)
        // Date modes start on the calendar with the current day preselected; any other value shows
        // only the timer, so mSelectedDate stays null until setTime.
        if (mLocationPeriod!!.contains("START_DATE") || mLocationPeriod!!.contains(
                        "END_DATE"
                )
        ) {
            date = mCalendarView!!.date
            mSelectedDate = getDate(date!!, "yyyy-MM-dd")
            getCalendarDate()
            mCalendarView!!.visibility = View.VISIBLE
            mllTimer!!.visibility = View.GONE
        } else {
            showTimer()
        }

        mBtnConfirm!!.setOnClickListener(this)
        mTvOpenCalendar!!.setOnClickListener(this)
        mImgCross!!.setOnClickListener(this)

        if (mImgBack != null) {
            mImgBack!!.setOnClickListener(this)
        }
    }

    fun getDate(milliSeconds: Long, dateFormat: String): String {
        // Uses the default locale and time zone, so "yyyy-MM-dd" gives a zero-padded
        // year-month-day in local time.
        val formatter = SimpleDateFormat(dateFormat)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.getTime())
    }

    fun showTimer() {
        mCalendarView!!.visibility = View.GONE
        mllTimer!!.visibility = View.VISIBLE
        mTimerPicker!!.setIs24HourView(true)
    }

    fun showCalendar() {
        // Repeats the date-mode setup from setInitViews, re-reading the calendar's date and
        // resetting the selection to it.
        date = mCalendarView!!.date
        mSelectedDate = getDate(date!!, "yyyy-MM-dd")
        getCalendarDate()
        mCalendarView!!.visibility = View.VISIBLE
        mllTimer!!.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // In date modes, a confirm while the calendar is visible only switches to the timer;
            // the broadcast goes out on the next confirm.
            R.id.mBtnConfirm -> if (mLocationPeriod!!.contains("START_DATE")) {
                if (mllTimer!!.visibility == View.VISIBLE) {
                    setTime()
                    sendDateData("START_DATE", mSelectedDate!!, mSelectedTime!!)
                    requireActivity().supportFragmentManager.popBackStack()
                } else {
                    showTimer()
                }

            } else if (mLocationPeriod!!.contains("START_TIME")) {
                // Time-only modes send an empty date, because setTime replaces the null
                // mSelectedDate with "".
                setTime()
                sendDateData("START_TIME", mSelectedDate!!, mSelectedTime!!)
                requireActivity().supportFragmentManager.popBackStack()
            } else if (mLocationPeriod!!.contains("END_DATE")) {
                if (mllTimer!!.visibility == View.VISIBLE) {
                    setTime()
                    sendDateData("END_DATE", mSelectedDate!!, mSelectedTime!!)
                    requireActivity().supportFragmentManager.popBackStack()
                } else {
                    showTimer()
                }

            } else if (mLocationPeriod!!.contains("END_TIME")) {
                setTime()
                sendDateData("END_TIME", mSelectedDate!!, mSelectedTime!!)
                requireActivity().supportFragmentManager.popBackStack()
            }
            R.id.mTvOpenCalendar -> showCalendar()
            // Close and back leave without broadcasting, so nothing is selected.
            R.id.mImgCross, R.id.iv_back -> requireActivity().supportFragmentManager.popBackStack()
        }
    }

    fun setTime() {
        // if the minute is less than 10 then only 10:1 will be shown in result so for that thing we set condition
        val hour = mTimerPicker!!.currentHour
        val min = mTimerPicker!!.currentMinute

        // Pads hour and minute to two digits and fixes seconds at zero, so hour 9 and minute 5
        // give "09:05:00" and hour 14 and minute 30 give "14:30:00".
        if (hour < 10) {
            if (min < 10) {
                mSelectedTime = "0" + hour.toString() + ":0" + min.toString() + ":00"
            } else {
                mSelectedTime = "0" + hour.toString() + ":" + min.toString() + ":00"
            }
        } else {
            if (min < 10) {
                mSelectedTime = hour.toString() + ":0" + min.toString() + ":00"
            } else {
                mSelectedTime = hour.toString() + ":" + min.toString() + ":00"
            }
        }
        // Keeps the mSelectedDate!! in onClick from throwing in time-only modes, where no date is
        // ever chosen.
        if (mSelectedDate == null) {
            mSelectedDate = ""
        }
    }

    fun getCalendarDate() {
        // The listener's month is zero-based, so month < 9 covers months 1 to 9, which need a
        // leading zero; month 8 and day 3 give "year-09-03".
        mCalendarView!!.setOnDateChangeListener { view, year, month, dayOfMonth ->
            if (month < 9) {
                if (dayOfMonth < 10) {
                    mSelectedDate = year.toString() + "-0" + (month + 1).toString() + "-0" + dayOfMonth.toString()
                } else {
                    mSelectedDate = year.toString() + "-0" + (month + 1).toString() + "-" + dayOfMonth.toString()
                }
            } else {
                if (dayOfMonth < 10) {
                    mSelectedDate = year.toString() + "-" + (month + 1).toString() + "-0" + dayOfMonth.toString()
                } else {
                    mSelectedDate = year.toString() + "-" + (month + 1).toString() + "-" + dayOfMonth.toString()
                }
            }
        }

        if (mCalendarView != null) {
            // Caps the selectable range at the day read when the calendar was shown; date!! relies
            // on the caller having set it first.
            mCalendarView!!.maxDate = date!!
        }
    }

}
