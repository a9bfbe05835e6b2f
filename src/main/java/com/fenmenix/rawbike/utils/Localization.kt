/*
 * Turns message text coming back from the server into a localised string resource, using the given
 * Activity to look up resources. One phrase is matched as a substring and checked first; all
 * others must match exactly. Text that matches nothing is returned unchanged. The plain function
 * at the end passes its activity to the extension function and returns the same result.
 */
package com.fenmenix.rawbike.utils

import android.app.Activity
import com.fenmenix.rawbike.R

fun Activity.LocaliseStrings(localeData: String): String {

    // This substring check runs before the exact cases, so a message that only contains this
    // phrase (for example with a date range added) still maps to no_position.
    return if (localeData.contains("positions under this period")) {
        getString(R.string.no_position)
    } else {
        // Each case below needs an exact, case-sensitive match, so "Wrong password" would not
        // match here and would come back unchanged.
        when (localeData) {
            "wrong password" -> {
                getString(R.string.Wrong_password)
            }
            "imei_exist" -> {
                getString(R.string.IMEI_exist)
            }
            "Devices Array cant be empty" -> {
                getString(R.string.empty_array)
            }
            "non-existing email" -> {
                getString(R.string.Non_existing_email)
            }
            "IMEI already used or do not exist" -> {
                getString(R.string.iemi_already_exist)
            }
            "device already pending" -> {
                getString(R.string.device_already_pending)
            }
            "Coordinates cant be empty" -> {
                getString(R.string.empty_coordinates)
            }
            "wrong email or do not exist." -> {
                getString(R.string.wrong_email_dont_exist)
            }
            "already_generated_link" -> {
                getString(R.string.already_generated_link)
            }
            "IMEI already exist" -> {
                getString(R.string.IMEI_exist)
            }
            "coordinates_most" -> {
                getString(R.string.Coordinates_most)
            }
            "Email do already exist" -> {
                getString(R.string.email_exist)
            }
            "you don’t have positions" -> {
                getString(R.string.You_dont_have_positions)
            }
            "wrong email" -> {
                getString(R.string.Wrong_email)
            }
            else -> {
                // Unknown messages come back as they are, so the user sees the server's own text
                // instead of an error.
                localeData
            }
        }

    }
}

/**
 * The same lookup for callers that pass the activity as an argument.
 */
@JvmName("localiseStringsOf")
fun LocaliseStrings(activity: Activity, localeData: String): String {
    return activity.LocaliseStrings(localeData)
}
