/*
 * Lets Room store a list of DeviceLatLngItem in one text column by turning it into JSON with Gson
 * and back; null stays null in both directions.
 */
package com.fenmenix.rawbike.view.database

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

class DataConverter : Serializable {


    @TypeConverter
    fun fromLatLngList(latLngItems: ArrayList<DeviceLatLngItem>?): String? {
        if (latLngItems == null) {
            return null
        }
        val gson = Gson()
        // The anonymous TypeToken keeps the element type, so Gson rebuilds DeviceLatLngItem
        // objects rather than generic maps.
        val type = object : TypeToken<ArrayList<DeviceLatLngItem>>() {

        }.type
        return gson.toJson(latLngItems, type)
    }

    @TypeConverter
    fun toLatLngList(json: String?): ArrayList<DeviceLatLngItem>? {
        if (json == null) {
            return null
        }
        val gson = Gson()
        val type = object : TypeToken<ArrayList<DeviceLatLngItem>>() {

        }.type
        return gson.fromJson<ArrayList<DeviceLatLngItem>>(json, type)
    }
}
