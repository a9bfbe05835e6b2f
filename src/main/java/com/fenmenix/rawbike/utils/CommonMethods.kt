/*
 * Collects helpers for size and date formatting, time-zone conversion, input checks, keyboard and
 * screen queries, a random number, a distance test and an asynchronous push-token fetch. Callers
 * reach them through with(context), which stores the context on one object held by the companion
 * and returns it. Every caller therefore gets the same object and shares its public fields. Each
 * date helper builds a new SimpleDateFormat per call, and several let a ParseException from bad
 * input reach the caller.
 */
package com.fenmenix.rawbike.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.location.Location
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CommonMethods {

    private var context: Context? = null
    var dialogSubscription: Dialog? = null
    private var progressbarDialog: Dialog? = null
    var dayOfWeek :Int? = 0
    companion object {
        private var commonMethods: CommonMethods = CommonMethods()
        /**
         * Overwrites the context on the single shared instance and returns that same instance, so
         * the last caller's context is the one held.
         */
        fun with(context: Context): CommonMethods {
            commonMethods.context = context
            return commonMethods
        }
    }

    /**
     * Treats size as kilobytes: 2048 gives 2.0 and prints "2.00 MB", while 1024 gives exactly 1.0,
     * fails the strict test and prints "1024.00 KB".
     */
    fun filesize(size: Int): String {
        val sizeMb: Double = size.toDouble() / 1024
        var df = DecimalFormat("0.00")
        if (sizeMb > 1) {

            return "${df.format(sizeMb)} MB"
        }
        return "${df.format(size)} KB"

    }

    fun isDarkTheme(activity: Activity): Boolean {
        var nightModeFlags: Int = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Both year and day-of-year must match, because a day-of-year number repeats every year; on a
     * match it returns "Today " with a trailing space, otherwise dateNormal unchanged.
     */
    fun getFormattedDate(timeInMillis: Long, dateNormal: String): String {

        var time = Calendar.getInstance()
        time.timeInMillis = timeInMillis

        var now = Calendar.getInstance()

        var timeText: String

        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
            timeText = "Today "

        } else {
            timeText = dateNormal
        }
        return timeText
    }

    fun isNetworkConnected(context : Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true as soon as the system reports any active network.
        return connectivityManager.activeNetworkInfo != null
    }

    fun getCurrentTime():String{

        val c = Date()
        val df = SimpleDateFormat("MMMM dd ,yyyy")

        return df.format(c)
    }


    /**
     * Input must be yyyy-MM-dd; a string that does not parse throws ParseException to the caller,
     * as nothing here catches it.
     */
    fun getDateInNewFormat(date:String):String{

        val fDate = SimpleDateFormat("yyyy-MM-dd").parse(date)

        return SimpleDateFormat("MMM dd ,yyyy").format(fDate)
    }

    /**
     * Turns 24-hour text into 12-hour text with K, which counts hours 0 to 11, so "13:05" becomes
     * "1:05 PM" and "12:30" becomes "0:30 PM"; unparsable input yields "".
     */
    fun getTimeInNewFormat(time:String):String{
        var value : String = ""

        try {
            val sdf = SimpleDateFormat("H:mm")
            val dateObj = sdf.parse(time)
            value = SimpleDateFormat("K:mm a").format(dateObj)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return value
    }

    fun isValidMobile(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()

    }

    fun hideKeyboard(view: View) {
        val inputManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    fun isValidJson(json: String?): Boolean {
        if (json.isNullOrEmpty()) {
            return false
        }

        try {
            JSONObject(json)
        } catch (ex: JSONException) {
            try {
                JSONArray(json)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    fun getDisplayTime(calendar:Calendar):String{
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return sdf.format(calendar.time)
    }

    /**
     * Without an AM/PM marker, 1:00 and 13:00 both print "01:00".
     */
    fun getHoursAndMin(calendar:Calendar):String{
        val sdf = SimpleDateFormat("hh:mm", Locale.getDefault())
        return sdf.format(calendar.time)
    }

    /**
     * Reads the input as UTC and reformats it in the device zone, then keeps only the part after
     * the space. In a UTC+2 zone "… 23:30:00" yields "01:30:00", and the change of day is lost.
     */
    fun showTimeZoneTime(inputDate :String):String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formatterDays = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatterDays.setTimeZone(TimeZone.getTimeZone("UTC"))
        var date = formatterDays.parse(inputDate)
        sdf.setTimeZone(TimeZone.getDefault())
        val time = sdf.format(date)
        return time.split(" ")[1]
    }

    /**
     * Same conversion as showTimeZoneTime, but returns the whole local date and time.
     */
    fun showTimeZoneTimeDevice(inputDate :String):String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formatterDays = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatterDays.setTimeZone(TimeZone.getTimeZone("UTC"))
        var date = formatterDays.parse(inputDate)
        sdf.setTimeZone(TimeZone.getDefault())
        return sdf.format(date)
    }

    private fun isTablet(context: Context?): Boolean {
        if (context != null) {
            // Masking isolates the size class, so both large and xlarge layouts count as tablets.
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
        return false
    }

    private fun getDisplayPixelSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.getDefaultDisplay()
        val pixelSize = Point()
        display.getSize(pixelSize)
        return pixelSize
    }

    private fun isLandscapeOnly(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun getDisplayPixelHeight(context: Context): Int {
        return getDisplayPixelSize(context).y
    }

    fun getDisplayPixelWidth(context: Context): Int {
        return getDisplayPixelSize(context).x
    }

    fun nDigitRandomNo(digits:Int):Int{
        // For 4 digits, max is 9999 and min is 1000. nextInt(8999) gives 0 to 8998, so the result
        // runs from 1000 to 9998. A digits value of 0 makes the bound 0, and nextInt then throws
        // IllegalArgumentException.
        val max = Math.pow(10.0, digits.toDouble()).toInt() - 1
        val min = Math.pow(10.0, digits.toDouble() - 1).toInt()

        return Random().nextInt(max - min) + min
    }

    fun isFartherThan20Meters(startLat:Double, startLon:Double, endLat:Double, endLon:Double):Boolean{
        var isFarther: Boolean = true
        var startPoint = Location("")
        startPoint.latitude = startLat
        startPoint.longitude = startLon

        var endPoint = Location("")
        endPoint.latitude = endLat
        endPoint.longitude = endLon

        // distanceTo is in meters, and the test is strict, so points exactly 20 m apart count as
        // not farther.
        if (startPoint.distanceTo(endPoint) > 20){
            isFarther = true
        } else {
            isFarther = false
        }

        return isFarther
    }

    fun shuffleString(string: String): String {
        var shuffString = ""
        // Splitting on "" yields each character plus an empty piece at each end. The empty pieces
        // add nothing when joined, so the result is a reordering of the input's characters.
        val array =  string.split("")
        Collections.shuffle(array)
        for (char in array) {
            shuffString += char
        }
        return shuffString
    }

    fun closeKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * A null editText does nothing; SHOW_IMPLICIT asks for the keyboard only as an implicit
     * request.
     */
    fun showKeyboard(editText: EditText?) {
        if (editText != null) {
            val inputMethodManager =
                    editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }


    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Checks length only, 7 to 14 characters inclusive, with no test of which characters appear;
     * isValidMobile uses a pattern instead.
     */
    fun isValidPhone(phone: String): Boolean {
        if(phone.length<7)
            return false
        else if(phone.length>14)
            return  false
        else
            return true
    }

    fun isValidPassword(password: String): Boolean {
        // Requires at least one digit, one lower-case letter and one of @#$%^&+=, no whitespace,
        // and 8 to 16 characters; upper case is not required, so "abcdefg1@" passes and "abc1@" is
        // too short.
        return Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[@#$%^&+=])(?=\\S+$).{8,16}$")
                .matcher(password)
                .matches()
    }
    fun getcurrentDateAndTime(): String {
        val c: Calendar = Calendar.getInstance()
        val date = c.time
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formattedDate = df.format(date)
        println("Date in formate :: $formattedDate")
        return formattedDate
    }

    fun getcurrentDate(): String {
        val c: Calendar = Calendar.getInstance()
        val date = c.time
        // Gives a 12-digit local stamp at minute precision, with no separators.
        val df = SimpleDateFormat("yyyyMMddHHmm")
        val formattedDate = df.format(date)
        println("Date in formate :: $formattedDate")
        return formattedDate
    }

    fun parseDateToMillisec():String{
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var milis = 0L
        try {
            // Formats the current time and parses it back, so milliseconds are dropped and the
            // result is always a multiple of 1000; if parsing fails, "0" is returned.
            val date: Date = format.parse(getcurrentDateAndTime())
            milis = date.time
            println("Date in milli :: $milis")


        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return milis.toString()
    }

    /**
     * The token comes later, on the main thread, through onToken; a failed fetch gives none.
     */
    fun getFirebaseToken(activity: Activity, onToken: (String) -> Unit){
        // The default Firebase app is initialized before FirebaseInstanceId.getInstance is called,
        // so that getInstance has an app to use.
        FirebaseApp.initializeApp(activity)
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.getInstanceId().addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
            override fun onComplete(task: Task<InstanceIdResult?>) {
                if (!task.isSuccessful) {
                    return
                }
                // A successful task is assumed to carry a result; the !! throws if it does not.
                onToken(task.result!!.token)

            }
        })
    }

    fun getMonthNumber(context: Context,date:String):String{
        // Parses the input as UTC, then takes the month from a new formatter that uses the device
        // zone. An instant late on a month's last day in UTC can therefore report the next month
        // locally.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val getParseDate = sdf.parse(date)
        sdf.timeZone = TimeZone.getDefault()

        return SimpleDateFormat("MM").format(getParseDate)
    }

    fun getMonthame(context: Context,date:String):String{

        // Same UTC-to-local parse as getMonthNumber, but returns the full month name in the
        // default locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val getParseDate = sdf.parse(date)
        sdf.timeZone = TimeZone.getDefault()

        return SimpleDateFormat("MMMM").format(getParseDate)
    }


    fun getYear(context: Context, date: String): String {
        // Same UTC-to-local parse, so an instant near a year boundary can report the neighbouring
        // year.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val getParseDate = sdf.parse(date)
        sdf.timeZone = TimeZone.getDefault()
        return SimpleDateFormat("yyyy").format(getParseDate)
    }

     /**
      * The end date is checked against the start date, and the result is true only when end is
      * strictly later. Equal times, or any exception from parsing, return false.
      */
     fun isDateAfter(startDate: String, endDate: String): Boolean {
        var result = false
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date1 = sdf.parse(endDate)
            val date2 = sdf.parse(startDate)
            result = date1.after(date2)

        } catch (e: Exception) {


        }

        return result
    }


}
