/*
 * Wraps one private SharedPreferences file, opened from MyApplication.instance the first time
 * SharedPrefs is used. Each typed save overload goes through one shared writer. The getters return
 * fixed defaults when a key is missing. Lists of response models are stored as Gson JSON under
 * fixed keys and read back with a TypeToken, so the element type is kept. Writes use apply(): the
 * in-memory values change at once and the disk write happens in the background.
 */
package com.fenmenix.rawbike.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenmenix.rawbike.modal.responsemodel.AlarmResponseModel
import com.fenmenix.rawbike.modal.responsemodel.GetGeofences
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.modal.responsemodel.SecurityResponseModel

object SharedPrefs {

    private const val preferenceName = "Swetrack"
    /**
     * Set once in init. The null checks below make reads return defaults and writes do nothing if
     * it were ever unset.
     */
    private var pref: SharedPreferences? = null

    init {
        // This runs on first access to SharedPrefs and throws NullPointerException if
        // MyApplication has not been constructed yet.
        pref = MyApplication.instance!!.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    fun save(preferenceKey: String, integerValue: Int) {
        saveToPreference(preferenceKey, integerValue)
    }

    fun save(preferenceKey: String, floatValue: Float) {
        saveToPreference(preferenceKey, floatValue)
    }

    fun save(preferenceKey: String, longValue: Long) {
        saveToPreference(preferenceKey, longValue)
    }

    fun save(preferenceKey: String, booleanValue: Boolean) {
        saveToPreference(preferenceKey, booleanValue)
    }

    /**
     * A null value is skipped, so the old value stored under the key stays. It is not removed.
     */
    fun save(preferenceKey: String, stringValue: String?) {
        if (stringValue != null) {
            saveToPreference(preferenceKey, stringValue)
        }
    }


    /**
     * Only Int, Float, Long, Boolean and String are written. Any other type still opens an editor
     * and calls apply, but nothing changes.
     */
    private fun saveToPreference(key: String, value: Any) {
        if (pref != null) {
            val editor = pref!!.edit()

            when (value) {
                is Int -> editor.putInt(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                else -> {
                }
            }
            // apply() updates the in-memory values at once, so a get right after a save sees the
            // new value even before the disk write ends.
            editor.apply()
        }
    }


    fun getInt(preferenceKey: String): Int {
        return if (pref != null) {
            pref!!.getInt(preferenceKey, 0)
        } else 0
    }

    /**
     * Works like getInt, but a missing key gives 1 instead of 0.
     */
    fun getIntMap(preferenceKey: String): Int {
        return if (pref != null) {
            pref!!.getInt(preferenceKey, 1)
        } else 1
    }

    fun getFloat(preferenceKey: String): Float {
        return if (pref != null) {
            pref!!.getFloat(preferenceKey, 0.0f)
        } else 0.0f
    }

    fun getLong(preferenceKey: String): Long {
        return if (pref != null) {
            pref!!.getLong(preferenceKey, 0L)
        } else 0
    }

    fun getBoolean(preferenceKey: String): Boolean {
        return if (pref != null) {
            pref!!.getBoolean(preferenceKey, false)
        } else false
    }

    /**
     * Gives "" both when the key is missing and when prefs are unset.
     */
    fun getString(preferenceKey: String): String {
        return pref?.getString(preferenceKey, "") ?: ""
    }


    private fun remove(preferenceKey: String) {
        if (pref != null) {
            val editor = pref!!.edit()
            editor.remove(preferenceKey)
            editor.apply()
        }
    }

    /**
     * Removes every key, including the JSON lists saved under "Set", "history", "geofence" and
     * "alarm".
     */
    fun clear() {
        val editor = pref?.edit()
        editor?.clear()
        editor?.apply()
    }

    /**
     * Replaces the whole list stored under "Set" with the new JSON. Unlike the scalar savers,
     * pref!! throws instead of skipping when prefs are unset.
     */
    fun saveDeviceData(list: ArrayList<GetPositionArrayData>) {
        val gson = Gson()
        val json = gson.toJson(list)
        val editor = pref!!.edit()
        editor.putString("Set", json)
        editor.apply()
    }


    /**
     * Returns a new empty list when nothing is stored. Otherwise Gson rebuilds the list. The
     * anonymous TypeToken subclass keeps the generic type, so the elements come back as
     * GetPositionArrayData and not as generic maps.
     */
    fun getDeviceData(): ArrayList<GetPositionArrayData> {
        var saveList: ArrayList<GetPositionArrayData> = arrayListOf()
        val gson = Gson()
        val json: String? = pref?.getString("Set", "")
        val type = object : TypeToken<ArrayList<GetPositionArrayData>>() {}.type
        // Skipping "" matters because Gson returns null for empty input, which would put null in a
        // non-null return.
        if (json != null && json != "") {
            saveList = gson.fromJson(json, type)
        }
        return saveList
    }

    /**
     * Uses the same JSON pattern as saveDeviceData, under the key "history"; a later save replaces
     * the earlier list.
     */
    fun saveLoginHistoryData(list: ArrayList<SecurityResponseModel>) {
        val gson = Gson()
        val json = gson.toJson(list)
        val editor = pref!!.edit()
        editor.putString("history", json)
        editor.apply()
    }

    fun getLoginHistoryData(): ArrayList<SecurityResponseModel> {
        var saveList: ArrayList<SecurityResponseModel> = arrayListOf()
        val gson = Gson()
        val json: String? = pref?.getString("history", "")
        val type = object : TypeToken<ArrayList<SecurityResponseModel>>() {}.type
        if (json != null && json != "") {
            saveList = gson.fromJson(json, type)
        }
        return saveList
    }


    /**
     * Stores the geofence list as JSON under "geofence"; getGeofenceList reads it back the same
     * way getDeviceData does.
     */
    fun saveGeofenceList(list: ArrayList<GetGeofences>) {
        val gson = Gson()
        val json = gson.toJson(list)
        val editor = pref!!.edit()
        editor.putString("geofence", json)
        editor.apply()
    }

    fun getGeofenceList(): ArrayList<GetGeofences> {
        var saveList: ArrayList<GetGeofences> = arrayListOf()
        val gson = Gson()
        val json: String? = pref?.getString("geofence", "")
        val type = object : TypeToken<ArrayList<GetGeofences>>() {}.type
        if (json != null && json != "") {
            saveList = gson.fromJson(json, type)
        }
        return saveList
    }

    /**
     * Stores the alarm list as JSON under "alarm". getAlarmList returns an empty list when that
     * key is missing or empty.
     */
    fun saveAlarmList(list: ArrayList<AlarmResponseModel>) {
        val gson = Gson()
        val json = gson.toJson(list)
        val editor = pref!!.edit()
        editor.putString("alarm", json)
        editor.apply()
    }

    fun getAlarmList(): ArrayList<AlarmResponseModel> {
        var saveList: ArrayList<AlarmResponseModel> = arrayListOf()
        val gson = Gson()
        val json: String? = pref?.getString("alarm", "")
        val type = object : TypeToken<ArrayList<AlarmResponseModel>>() {}.type
        if (json != null && json != "") {
            saveList = gson.fromJson(json, type)
        }
        return saveList
    }
}
