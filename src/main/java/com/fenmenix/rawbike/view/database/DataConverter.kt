package com.fenmenix.rawbike.view.database

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

/**
 * Room stores DeviceLatLngItem lists as one JSON text column through these converters.
 */
class DataConverter : Serializable {


    @TypeConverter
    fun fromOptionValuesList(optionValues: ArrayList<DeviceLatLngItem>?): String? {
        // Null maps to null in both directions, so a missing list stays SQL NULL, not an empty
        // JSON array.
        if (optionValues == null) {
            return null
        }
        val gson = Gson()
        // The TypeToken keeps the element type, so Gson rebuilds DeviceLatLngItem objects.
        val type = object : TypeToken<ArrayList<DeviceLatLngItem>>() {

        }.type
        val json = gson.toJson(optionValues, type)
        return json
    }

    @TypeConverter
    fun toOptionValuesList(optionValuesString: String?): ArrayList<DeviceLatLngItem>? {
        if (optionValuesString == null) {
            return null
        }
        val gson = Gson()
        val type = object : TypeToken<ArrayList<DeviceLatLngItem>>() {

        }.type
        val productCategoriesList = gson.fromJson<ArrayList<DeviceLatLngItem>>(optionValuesString, type)
        return productCategoriesList
    }
}
