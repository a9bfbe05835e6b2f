// Stand-in for Play services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location

class LocationRequest {
    private var interval = 60L * 60L * 1000L
    private var fastestInterval = interval / 6
    private var priority = PRIORITY_BALANCED_POWER_ACCURACY

    fun setInterval(millis: Long): LocationRequest = apply {
        require(millis >= 0) { "interval must be >= 0" }
        interval = millis
    }

    fun setFastestInterval(millis: Long): LocationRequest = apply {
        require(millis >= 0) { "fastest interval must be >= 0" }
        fastestInterval = millis
    }

    fun setPriority(priority: Int): LocationRequest = apply {
        // Only 100 and 102 pass, while Play services also accepts PRIORITY_LOW_POWER and
        // PRIORITY_NO_POWER, which throw here.
        require(priority == PRIORITY_HIGH_ACCURACY || priority == PRIORITY_BALANCED_POWER_ACCURACY) {
            "unknown priority $priority"
        }
        this.priority = priority
    }

    fun getInterval(): Long = interval
    fun getFastestInterval(): Long = fastestInterval
    fun getPriority(): Int = priority

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
