/*
 * Turns a device-position reply into GetPositionArrayData entries in the map fragment's shared
 * positionDevices list, then asks the fragment to show them. The reply must be a JSON array whose
 * first element is an array of device objects with position fields and whose second element is
 * also an array. Any further elements are iterated over but never read. Any parse problem is
 * caught and logged, while a failed or erroring request sends the user to logout instead.
 */
package com.fenmenix.rawbike.view.fragments.bottom_bar

import android.util.Log
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import org.json.JSONArray
import org.json.JSONObject

class MapResponseCallback(private val fragment: MapFragment): ResponseCallback {
    override fun onSuccess(response: Any) {
        // Clearing, refilling and showing the list happen in one UI-thread task, so no UI pass
        // sees it half filled. A bad reply is logged inside that task, where it is parsed.
        fragment.activity?.runOnUiThread {
            try {
                val jsonArray = JSONArray(response as String)
                fragment.positionDevices.clear()

                for (i in 0 until jsonArray.length()) {
                    // Both inner arrays are fetched on every pass, so a reply with fewer than two
                    // elements, or a non-array at index 0 or 1, throws and lands in the catch
                    // below; the second array is not used past this fetch.
                    val devicesWithPosition = jsonArray.getJSONArray(0)
                    val devicesWithoutPosition = jsonArray.getJSONArray(1)

                    // Only the first inner array holds the device positions
                    if (i == 0 && devicesWithPosition.length() > 0) {
                        for (j in 0 until devicesWithPosition.length()) {
                            val jsonObject = devicesWithPosition.get(j) as JSONObject
                            // lastupdate is split around T: a value shaped like
                            // <date>T10:15:30.123 yields the date part and the time 10:15:30,
                            // which are later joined as "<date> 10:15:30". A value without T
                            // throws IndexOutOfBoundsException, which is caught below.
                            val lastUpdateDate =
                                jsonObject.getString("lastupdate").split("T")[0]
                            val time =
                                jsonObject.getString("lastupdate").split("T")[1].split(".")[0]
                            // isNull is true both for a missing key and for JSON null, so either
                            // case gives false.
                            val charge = if (!jsonObject.isNull("charge")) {
                                jsonObject.getBoolean("charge")
                            } else {
                                false
                            }

                            val ignition = if (!jsonObject.isNull("ignition")) {
                                jsonObject.getBoolean("ignition")
                            } else {
                                false
                            }
                            // These keys are required. A missing one throws JSONException and
                            // aborts the whole parse, leaving the list holding only the devices
                            // added before it, and showListOfDevices is then not called.
                            val id = jsonObject.getInt("id")
                            val name = jsonObject.getString("name")
                            val uniqueId = jsonObject.getString("uniqueid")
                            val description = jsonObject.getString("description")
                            val attributes = jsonObject.getString("attributes")
                            val category = jsonObject.getString("category")
                            val lastUpdated = "$lastUpdateDate $time"
                            val latitude = jsonObject.getDouble("latitude")
                            val longitude = jsonObject.getDouble("longitude")
                            val speed = jsonObject.getInt("speed")
                            val currentPowerSavingMode = jsonObject.getString("currentpowersavingmode")
                            val newPowerSavingMode = jsonObject.getString("newpowersavingmode")
                            val status = jsonObject.getString("status")
                            val speedLimit = jsonObject.getInt("speedLimit")
                            val position_attributes = jsonObject.getString("positionsattributes")
                            var model = jsonObject.getString("model")


                            // Unlike the required keys, currentpowerswich may be absent, in which
                            // case it becomes an empty string.
                            val currentPowerSwitch = if (jsonObject.has("currentpowerswich")) {
                                jsonObject.getString("currentpowerswich")
                            } else {
                                ""
                            }

                            // Arguments are positional, so their order must match the
                            // GetPositionArrayData constructor; the literal strings and booleans
                            // are passed as given rather than read from the reply.
                            val positionData = GetPositionArrayData(
                                id,
                                name,
                                uniqueId,
                                description,
                                attributes,
                                "",
                                category,
                                lastUpdated,
                                latitude,
                                longitude,
                                speed,
                                position_attributes,
                                model,
                                currentPowerSavingMode,
                                newPowerSavingMode,
                                status,
                                speedLimit,
                                true,
                                ignition,
                                charge,
                                "",
                                true,
                                false,
                                false,
                                currentPowerSwitch
                            )
                            fragment.positionDevices.add(positionData)
                        }
                    }
                }
                // An empty first array leaves the list cleared, and the shown devices are not
                // refreshed.
                if (fragment.positionDevices.size > 0) {
                    fragment.showListOfDevices()
                }
            } catch (e: java.lang.Exception) {
                Log.d("map_fragment", "$e")
            }
        }
    }

    /**
     * Both request-level failures call openLogout on the fragment, unlike the parse errors above,
     * which are only logged.
     */
    override fun onFailure(throwable: Throwable) {
        fragment.openLogout()
    }

    override fun onError(error: String) {
        fragment.openLogout()
    }
}
