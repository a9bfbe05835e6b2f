/*
 * For each entry of a JSON array response, updates the activity's timestamp labels, replaces
 * activity.data with a new GetPositionArrayData and calls refreshMapData.
 * MyMotorCycleResponseCallback posts it with runOnUiThread, which the view updates here need.
 */
package com.fenmenix.rawbike.view.activities.home

import android.widget.TextView

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.CommonMethods

import org.json.JSONArray
import org.json.JSONObject

class MyMotorCycleResponseRunnable(
    private val callback: MyMotorCycleResponseCallback,
    private val response: Any
) : Runnable {

    override fun run() {

        // Throws if the response is not a String holding a JSON array.
        val response = JSONArray(response as String)
        // An entry without a position keeps the position the screen shows.
        var latitude : Double = callback.activity.data?.latitude ?: 0.0
        var longitude : Double = callback.activity.data?.longitude ?: 0.0
        var charge : Boolean
        var ignition : Boolean
        var lastUpdate : String?
        var lastUpdateDate : String?
        var lastUpdateTime : String?
        for (i in 0 until response.length()) {

            val jsonObject = response.get(i) as JSONObject
            if(!jsonObject.isNull("lastupdate")) {
                lastUpdate = jsonObject.getString("lastupdate")
                // Splitting at T and then at the first dot turns a time part like 10:15:30.123Z
                // into 10:15:30; a value without a T makes the [1] index throw.
                lastUpdateDate = lastUpdate.split("T")[0]
                lastUpdateTime = (jsonObject.getString("lastupdate")).split("T")[1].split(".")[0]
                callback.activity.findViewById<TextView>(R.id.mTvLastConnection).text = CommonMethods().showTimeZoneTimeDevice(
                    "$lastUpdateDate $lastUpdateTime"
                )
            } else {
                // With both parts empty the stored lastupdate is a single space, while the label
                // keeps its old text.
                lastUpdateDate = ""
                lastUpdateTime = ""
            }

            // isNull is also true for an absent key, so a missing or null flag reads as false.
            charge = if(!jsonObject.isNull("charge"))
            {
                jsonObject.getBoolean("charge")
            } else
            {
                false
            }
            ignition= if(!jsonObject.isNull("ignition"))
            {
                jsonObject.getBoolean("ignition")
            } else
            {
                false
            }
            // Longitude is read only alongside latitude, so the pair changes together.
            if (jsonObject.has("latitude")) {
                latitude = jsonObject.getDouble("latitude")
                longitude = jsonObject.getDouble("longitude")
            }
            if (!jsonObject.isNull("positiontime")) {
                // Uses the same T and dot split as lastupdate; only a non-null positiontime
                // updates its label.
                callback.activity.findViewById<TextView>(R.id.mTvPositionTime).text =
                    CommonMethods().showTimeZoneTimeDevice(
                        "${(jsonObject.getString("positiontime")).split("T")[0]} " +
                                "${(jsonObject.getString("positiontime")).split("T")[1].split(".")[0]}"
                    )
            }

            // getString and getInt throw JSONException for an absent key, so every other key read
            // here must be present. A null speed counts as 0, and an absent currentpowerswich
            // falls back to an empty string.
            callback.activity.data = GetPositionArrayData(
                jsonObject.getInt("id"),
                jsonObject.getString("name"),
                jsonObject.getString("uniqueid"),
                jsonObject.getString("description"),
                jsonObject.getString("attributes"),
                jsonObject.getString("positiontime"),
                jsonObject.getString("category"),
                "$lastUpdateDate $lastUpdateTime",
                latitude,
                longitude,
                if (jsonObject.isNull("speed")) 0 else jsonObject.getInt("speed"),
                jsonObject.getString("positionsattributes"),
                jsonObject.getString("model"),
                jsonObject.getString("currentpowersavingmode"),
                jsonObject.getString("newpowersavingmode"),
                jsonObject.getString("status"),
                jsonObject.getInt("speedLimit"),
                true,
                ignition,
                charge,
                "",
                true,
                false,
                false,
                currentpowerswich =if(jsonObject.has("currentpowerswich"))jsonObject.getString("currentpowerswich") else "",

            )

            // Runs once per entry, right after data is replaced.
            callback.activity.refreshMapData()
        }

    }
}
