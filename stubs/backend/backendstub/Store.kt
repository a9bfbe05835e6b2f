// Stand-in for the tracker backend's data (the maker's server is not here): what the in-memory
// backend keeps, and how tracker reports change it. Everything is public and mutable so that test
// code can read it and change it (for example mark a subscription paid); the app cannot.
package backendstub

import java.time.Duration
import java.time.Instant
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class Account(val id: Int, var name: String, var email: String, var password: String) {
    var language = "en"
    var permission = "user"
    /** Event types the user wants pushed, by their server names (deviceOnline, alarmVibration...). */
    val notifications = linkedSetOf<String>()
    val fcmTokens = linkedSetOf<String>()
}

/** Unpaid by default. Paid while [active] and [validUntil] (if any) is still ahead. */
class Subscription(
    var active: Boolean = false,
    var paymentmethod: String? = null,
    var validUntil: Instant? = null
) {
    fun paid(now: Instant = Instant.now()) = active && (validUntil?.isAfter(now) ?: true)
}

class Position(
    val id: Int, val time: Instant, val latitude: Double, val longitude: Double,
    val speed: Double, val course: Int, val battery: Int?, val externalVolt: Double?
)

class Device(val id: Int, var accountId: Int, val imei: String, var name: String) {
    var description = ""
    var category = "default"
    var model = "GPS Tracker"
    var speedLimit = 0
    /** Power-saving mode the tracker runs; known from its first report on. */
    var powerMode: String? = null
    /** Mode asked for ("<model>-<mode>"), applied at the tracker's next report. */
    var pendingPowerMode: String? = null
    /** External power switch: "cut", "uncut" or "" before any command. */
    var powerSwitch = ""
    var externalRange = 12
    var ignition: Boolean? = null
    var lastUpdate: Instant? = null
    /** Kept in time order. */
    val positions = mutableListOf<Position>()
    val subscription = Subscription()
}

class Geofence(
    val id: Int, val accountId: Int, var name: String, var description: String,
    /** "CIRCLE" (one point and [radius] in metres) or "POLYGON". */
    var type: String, var radius: Int,
    var points: List<Pair<Double, Double>>, var deviceIds: MutableList<Int>
) {
    fun contains(lat: Double, lng: Double): Boolean {
        if (type == "CIRCLE") return points.isNotEmpty() &&
                distanceMetres(points[0].first, points[0].second, lat, lng) <= radius
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val (yi, xi) = points[i]
            val (yj, xj) = points[j]
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }
}

class Event(val id: Int, val deviceId: Int, val type: String, val time: Instant, val latitude: Double, val longitude: Double)

class Session(val token: String, val accountId: Int, var fcmToken: String? = null)

class LoginRecord(val accountId: Int, val clientModel: String, val operatingSystem: String, val time: Instant, val countryCity: String)

class PasswordReset(val email: String, val time: Instant)

class Receipt(val id: Int, val accountId: Int, val deviceId: Int?, val date: Instant, val type: String, val amount: String = "")

class Store {
    val accounts = mutableListOf<Account>()
    val devices = mutableListOf<Device>()
    val geofences = mutableListOf<Geofence>()
    val events = mutableListOf<Event>()
    /** Access token -> session. */
    val sessions = linkedMapOf<String, Session>()
    val loginHistory = mutableListOf<LoginRecord>()
    val passwordResets = mutableListOf<PasswordReset>()
    val receipts = mutableListOf<Receipt>()
    var lastId = 0

    fun nextId() = ++lastId

    fun device(imei: String) = devices.firstOrNull { it.imei == imei }
        ?: throw IllegalArgumentException("Unknown IMEI $imei")

    /** "online" when the tracker was heard from in the last 10 minutes. */
    fun status(d: Device, now: Instant = Instant.now()) =
        if (d.lastUpdate != null && Duration.between(d.lastUpdate, now) < Duration.ofMinutes(10)) "online" else "offline"

    /**
     * A tracker's position. Applies a pending power-saving mode, and raises overspeed and geofence
     * enter/exit events computed from the previous position.
     */
    @Synchronized
    fun reportPosition(imei: String, lat: Double, lng: Double, speed: Double, time: Instant, battery: Int?, externalVolt: Double?): Position {
        val d = device(imei)
        val prev = d.positions.lastOrNull { !it.time.isAfter(time) }
        val course = if (prev == null) 0 else bearing(prev.latitude, prev.longitude, lat, lng)
        val p = Position(nextId(), time, lat, lng, speed, course, battery, externalVolt)
        d.positions.add(p)
        d.positions.sortBy { it.time }
        touch(d, time)
        d.powerMode = d.pendingPowerMode?.substringAfterLast('-')?.lowercase() ?: d.powerMode ?: "standard"
        d.pendingPowerMode = null
        if (d.speedLimit > 0 && speed > d.speedLimit && (prev == null || prev.speed <= d.speedLimit)) {
            addEvent(d, "deviceOverspeed", time, lat, lng)
        }
        for (g in geofences.filter { d.id in it.deviceIds }) {
            val was = prev != null && g.contains(prev.latitude, prev.longitude)
            val now = g.contains(lat, lng)
            if (was != now) addEvent(d, if (now) "geofenceEnter" else "geofenceExit", time, lat, lng)
        }
        return p
    }

    /** A tracker's event (ignitionOn, vibration, lowBattery, powerCut...); no place means its last position. */
    @Synchronized
    fun reportEvent(imei: String, type: String, time: Instant, lat: Double?, lng: Double?): Event {
        val d = device(imei)
        val last = d.positions.lastOrNull()
        if (type == "ignitionOn") d.ignition = true
        if (type == "ignitionOff") d.ignition = false
        touch(d, time)
        return addEvent(d, type, time, lat ?: last?.latitude ?: 0.0, lng ?: last?.longitude ?: 0.0)
    }

    private fun touch(d: Device, time: Instant) {
        if (d.lastUpdate == null || time.isAfter(d.lastUpdate)) d.lastUpdate = time
    }

    private fun addEvent(d: Device, type: String, time: Instant, lat: Double, lng: Double) =
        Event(nextId(), d.id, type, time, lat, lng).also { events.add(it) }
}

fun distanceMetres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 6371008.8 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

fun bearing(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
    val f1 = Math.toRadians(lat1)
    val f2 = Math.toRadians(lat2)
    val dl = Math.toRadians(lng2 - lng1)
    val deg = Math.toDegrees(atan2(sin(dl) * cos(f2), cos(f1) * sin(f2) - sin(f1) * cos(f2) * cos(dl)))
    return ((deg + 360) % 360).roundToInt() % 360
}
