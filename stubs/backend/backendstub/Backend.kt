// Stand-in for the tracker backend (the maker's server, which commands the trackers) and for the
// geocoding path of Google's maps service: a small HTTP server on 127.0.0.1, in memory, that
// answers every call of the app's ApiClient from what it has stored. Trackers stand outside it
// and report through reportPosition/reportEvent or POST /tracker/position and /tracker/event.
package backendstub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

class Backend private constructor(private val server: HttpServer, private val pool: ExecutorService) {

    val store = Store()
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    companion object {
        const val INVALID_TOKEN = "Invalid Token"
        const val PAYMENT_REQUIRED = "Payment Required"
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        /** Notification rows the app sends under other names than the event types it reads back. */
        private val NOTIFICATION_NAMES = mapOf(
            "vibration" to "alarmVibration", "lowBattery" to "alarmLowBattery", "powerCut" to "alarmPowerCut"
        )

        /** Starts on 127.0.0.1, on a free port unless [port] is given. */
        fun start(port: Int = 0): Backend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            val backend = Backend(server, pool)
            server.createContext("/") { backend.handle(it) }
            server.executor = pool
            server.start()
            return backend
        }

        /** Runs the server on its own: `backendstub.Backend [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 0)
            println("Backend stand-in listening on ${backend.url}")
            Thread.currentThread().join()
        }
    }

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    /** A tracker's position report; raises the events it implies (overspeed, geofence enter/exit). */
    fun reportPosition(
        imei: String, lat: Double, lng: Double, speed: Double = 0.0, time: Instant = Instant.now(),
        battery: Int? = null, externalVolt: Double? = null
    ): Position = store.reportPosition(imei, lat, lng, speed, time, battery, externalVolt)

    /** A tracker's event report (ignitionOn, ignitionOff, vibration, lowBattery, powerCut...). */
    fun reportEvent(imei: String, type: String, time: Instant = Instant.now(), lat: Double? = null, lng: Double? = null): Event =
        store.reportEvent(imei, type, time, lat, lng)

    private class ApiError(message: String) : Exception(message)
    private class Reply(val code: Int, val type: String, val bytes: ByteArray)

    private fun fail(message: String): Nothing = throw ApiError(message)
    private fun iso(t: Instant) = ISO.format(t)
    private fun json(body: Any?, code: Int = 200) =
        Reply(code, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))
    private fun done(message: String) = json(mapOf("message" to message, "Successful" to true))
    private fun errorReply(code: Int, message: String?) = json(mapOf("errorCode" to code.toString(), "message" to message), code)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val parsed = if (text.isBlank()) null else gson.fromJson(text, JsonElement::class.java)
            val body = if (parsed != null && parsed.isJsonObject) parsed.asJsonObject else JsonObject()
            synchronized(store) { route(ex, ex.requestURI.path, body) }
        } catch (e: ApiError) {
            errorReply(802, e.message)
        } catch (e: Exception) {
            errorReply(400, e.toString())
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(key: String): Int? = str(key)?.trim()?.toDoubleOrNull()?.toInt()
    private fun JsonObject.need(key: String): String = str(key) ?: fail("$key is missing")
    private fun JsonObject.list(key: String): List<String> =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString?.trim() }
            ?: emptyList()
    private fun JsonObject.ints(key: String): List<Int> = list(key).mapNotNull { it.toDoubleOrNull()?.toInt() }

    private fun route(ex: HttpExchange, path: String, b: JsonObject): Reply {
        if (path.startsWith("/tracker/")) return tracker(path.removePrefix("/tracker/"), b)
        if (path.endsWith("geocode/json")) return geocode(ex.requestURI.rawQuery ?: "")
        Regex("/receipts/(\\d+)\\.pdf").matchEntire(path)?.let { return receiptPdf(it.groupValues[1].toInt()) }
        val at = path.indexOf("api/")
        if (at < 0) return errorReply(404, "Not found: $path")
        when (val name = path.substring(at + 4)) {
            "register-account" -> return signUp(b)
            "login" -> return login(ex, b)
            "ForgotPassword" -> return forgotPassword(b)
            else -> {
                val token = ex.requestHeaders.getFirst("Authorization") ?: ""
                val session = store.sessions[token] ?: fail(INVALID_TOKEN)
                val acc = store.accounts.firstOrNull { it.id == session.accountId } ?: fail(INVALID_TOKEN)
                return authenticated(name, session, acc, b)
            }
        }
    }

    private fun authenticated(name: String, session: Session, acc: Account, b: JsonObject): Reply = when (name) {
        "logoutAll" -> {
            store.sessions.values.removeIf { it.accountId == acc.id }
            done("Logged out from all phones")
        }
        "removeFCMphonetoken" -> {
            b.str("FCMToken")?.let { acc.fcmTokens.remove(it) }
            session.fcmToken?.let { acc.fcmTokens.remove(it) }
            store.sessions.remove(session.token)
            done("Logged out")
        }
        "removeAccount" -> {
            removeAccount(acc)
            done("Account removed")
        }
        "addupdateFCMphonetoken" -> {
            val fcm = b.need("FCMToken")
            session.fcmToken?.let { acc.fcmTokens.remove(it) }
            session.fcmToken = fcm
            acc.fcmTokens.add(fcm)
            done("FCM token saved")
        }
        "userLanguageUpdate" -> {
            acc.language = b.need("Languages")
            done("Language updated")
        }
        "getDevices" -> json(devicesOf(acc).partition { it.positions.isNotEmpty() }.toList()
            .map { part -> part.map { deviceJson(it, false) } })
        "getDevice" -> json(listOf(deviceJson(deviceOf(acc, b.int("DeviceID")), true)))
        "addDevice" -> addDevice(acc, b)
        "removeDevice" -> {
            val d = deviceOf(acc, b.int("DeviceID"))
            store.devices.remove(d)
            store.events.removeIf { it.deviceId == d.id }
            store.geofences.forEach { it.deviceIds.remove(d.id) }
            done("Device removed")
        }
        "updateDevice" -> updateDevice(deviceOf(acc, b.int("DeviceID")), b)
        "updatePowerSavingMode" -> powerSavingMode(deviceOf(acc, b.int("DeviceID")), b)
        "update_external_power_range" -> {
            val d = deviceOf(acc, b.int("DeviceID"))
            d.externalRange = b.int("external_power_range")?.takeIf { it > 0 } ?: fail("Not a valid range")
            done("External power range updated")
        }
        "ExternalPowerCut" -> powerCut(acc, b)
        "removePositionEventHistory" -> removeHistory(deviceOf(acc, b.int("DeviceID")))
        "getEvents" -> json(eventsOf(acc).map { eventJson(it) })
        "getAlarmsByFilter" -> filterEvents(acc, b)
        "removeEvent" -> {
            val ids = b.ints("AlarmID")
            if (ids.isEmpty()) fail("Need to be in an array, and cant be empty")
            val mine = eventsOf(acc).map { it.id }.toSet()
            store.events.removeIf { it.id in ids && it.id in mine }
            done("Events removed")
        }
        "getGeoFences" -> json(store.geofences.filter { it.accountId == acc.id }.map { geofenceJson(it) })
        "addGeoFence" -> saveGeofence(acc, null, b)
        "updateGeoFence" -> saveGeofence(acc, geofenceOf(acc, b.int("GeofenceID")), b)
        "removeGeoFence" -> {
            store.geofences.remove(geofenceOf(acc, b.int("GeofenceID")))
            done("Geofence removed")
        }
        "getPositionHistory" -> history(acc, b)
        "exportPositionHistoryExcel" -> exportHistory(acc, b)
        "getLoginHistory" -> json(store.loginHistory.filter { it.accountId == acc.id }.sortedByDescending { it.time }.map {
            mapOf(
                "client_model" to it.clientModel, "operating_system" to it.operatingSystem,
                "date_time" to iso(it.time), "country_city" to it.countryCity
            )
        })
        "removeLoginHistory" -> {
            store.loginHistory.removeIf { it.accountId == acc.id }
            done("Login history removed")
        }
        "getSubscriptionStatus" -> json(devicesOf(acc).map { d ->
            val s = d.subscription
            val paid = if (s.paid()) 1 else 0
            mapOf(
                "deviceid" to d.id, "imei" to d.imei, "devicename" to d.name,
                "renewal_expiry_date" to s.validUntil?.let { iso(it) }, "paymentmethod" to s.paymentmethod,
                "simstatus" to paid, "active" to paid
            )
        })
        "getReceipt" -> json(store.receipts.filter { it.accountId == acc.id }.sortedByDescending { it.date }.map {
            mapOf("date" to iso(it.date), "type" to it.type, "receiptlink" to "$url/receipts/${it.id}.pdf")
        })
        "getAccountSettings" -> json(
            listOf<Any>(listOf(mapOf("name" to acc.name, "email" to acc.email, "language" to acc.language, "permission" to acc.permission))) +
                    acc.notifications.map { mapOf("eventtype" to it) }
        )
        "updateAccountSettings" -> updateAccount(acc, b)
        else -> errorReply(404, "Not found: api/$name")
    }

    // Accounts

    private fun accountByEmail(email: String) = store.accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    private fun validImei(imei: String) = imei.length in 8..17 && imei.all { it.isDigit() }
    private fun newDevice(acc: Account, imei: String, name: String?) =
        Device(store.nextId(), acc.id, imei, name ?: "Tracker ${imei.takeLast(4)}").also { store.devices.add(it) }

    private fun signUp(b: JsonObject): Reply {
        val email = b.need("Email").trim()
        val password = b.need("Password")
        val imeis = b.list("IMEI").filter { it.isNotEmpty() }
        if (!email.contains("@")) fail("wrong email")
        if (password.isEmpty()) fail("Password cant be empty")
        if (imeis.isEmpty()) fail("Devices Array cant be empty")
        if (accountByEmail(email) != null) fail("Email do already exist")
        if (imeis.distinct().size != imeis.size || imeis.any { i -> !validImei(i) || store.devices.any { it.imei == i } }) {
            fail("IMEI already used or do not exist")
        }
        val acc = Account(store.nextId(), b.str("Name")?.trim() ?: "", email, password)
        store.accounts.add(acc)
        imeis.forEach { newDevice(acc, it, null) }
        return done("Account created")
    }

    /** Model, system and place of the phone come from the body or headers when the client sends them. */
    private fun login(ex: HttpExchange, b: JsonObject): Reply {
        val acc = accountByEmail(b.str("Email") ?: "") ?: fail("wrong email")
        if (acc.password != b.str("Password")) fail("wrong password")
        val token = UUID.randomUUID().toString().replace("-", "")
        store.sessions[token] = Session(token, acc.id)
        fun hint(key: String) = b.str(key) ?: ex.requestHeaders.getFirst("X-$key")
        store.loginHistory.add(
            LoginRecord(
                acc.id, hint("ClientModel") ?: ex.requestHeaders.getFirst("User-Agent") ?: "Unknown",
                hint("OperatingSystem") ?: "Unknown", Instant.now(), hint("CountryCity") ?: "Unknown"
            )
        )
        return json(mapOf("AccessToken" to token, "message" to "Login successful"))
    }

    private fun forgotPassword(b: JsonObject): Reply {
        val acc = accountByEmail(b.str("Email") ?: "") ?: fail("wrong email or do not exist.")
        val now = Instant.now()
        if (store.passwordResets.any { it.email.equals(acc.email, true) && Duration.between(it.time, now) < Duration.ofMinutes(10) }) {
            fail("already_generated_link")
        }
        store.passwordResets.add(PasswordReset(acc.email, now))
        return done("A link to reset the password was sent to ${acc.email}")
    }

    private fun removeAccount(acc: Account) {
        val ids = devicesOf(acc).map { it.id }.toSet()
        store.devices.removeIf { it.id in ids }
        store.events.removeIf { it.deviceId in ids }
        store.geofences.removeIf { it.accountId == acc.id }
        store.sessions.values.removeIf { it.accountId == acc.id }
        store.loginHistory.removeIf { it.accountId == acc.id }
        store.receipts.removeIf { it.accountId == acc.id }
        store.accounts.remove(acc)
    }

    /** Several request bodies share this path: branch on their keys. */
    private fun updateAccount(acc: Account, b: JsonObject): Reply = when {
        b.has("Notifications") -> {
            for (e in b.getAsJsonArray("Notifications")) {
                val (type, on) = when {
                    e.isJsonArray && e.asJsonArray.size() >= 2 -> e.asJsonArray[0].asString to (e.asJsonArray[1].asInt == 1)
                    e.isJsonObject -> (e.asJsonObject.str("type") ?: continue) to (e.asJsonObject.int("activate") == 1)
                    else -> continue
                }
                val eventType = NOTIFICATION_NAMES[type] ?: type
                if (on) acc.notifications.add(eventType) else acc.notifications.remove(eventType)
            }
            done("Notifications updated")
        }
        b.has("OldPassword") -> {
            if (acc.password != b.str("OldPassword")) fail("wrong password")
            acc.password = b.str("Password")?.takeIf { it.isNotEmpty() } ?: fail("Password cant be empty")
            done("Password updated")
        }
        b.has("Email") -> {
            val email = b.need("Email").trim()
            if (!email.contains("@")) fail("wrong email")
            if (accountByEmail(email).let { it != null && it !== acc }) fail("Email do already exist")
            acc.email = email
            done("Email updated")
        }
        b.has("Name") -> {
            acc.name = b.need("Name").trim().ifEmpty { fail("Name cant be empty") }
            done("Name updated")
        }
        else -> fail("Nothing to update")
    }

    // Devices

    private fun devicesOf(acc: Account) = store.devices.filter { it.accountId == acc.id }
    private fun deviceOf(acc: Account, id: Int?) =
        store.devices.firstOrNull { it.id == id && it.accountId == acc.id } ?: fail("Device not found")

    private fun deviceJson(d: Device, extended: Boolean): Map<String, Any?> {
        val p = d.positions.lastOrNull()
        val battery = d.positions.lastOrNull { it.battery != null }?.battery
        val volt = d.positions.lastOrNull { it.externalVolt != null }?.externalVolt
        val m = linkedMapOf<String, Any?>(
            "id" to d.id, "name" to d.name, "uniqueid" to d.imei, "description" to d.description,
            "attributes" to gson.toJson(mapOf("speedLimit" to d.speedLimit, "externalPowerRange" to d.externalRange)),
            "category" to d.category, "lastupdate" to d.lastUpdate?.let { iso(it) }, "model" to d.model,
            "currentpowersavingmode" to d.powerMode, "newpowersavingmode" to d.pendingPowerMode,
            "status" to store.status(d), "speedLimit" to d.speedLimit, "battery" to (battery?.toString() ?: ""),
            "ignition" to d.ignition, "charge" to volt?.let { it > 0 },
            "neverconnect" to if (d.lastUpdate == null) "Yes" else "No", "currentpowerswich" to d.powerSwitch
        )
        if (p != null) {
            m["positiontime"] = iso(p.time)
            m["latitude"] = p.latitude
            m["longitude"] = p.longitude
            m["speed"] = p.speed.roundToInt()
            m["course"] = p.course
            m["positionsattributes"] = gson.toJson(mapOf("battery" to p.battery, "power" to p.externalVolt))
        } else if (extended) {
            m["positiontime"] = null
            m["speed"] = null
            m["positionsattributes"] = null
        }
        if (extended) {
            m["paymentmethod"] = d.subscription.paymentmethod
            m["validdate"] = d.subscription.validUntil?.let { iso(it) } ?: ""
            m["externalpowervolt"] = volt
            m["externalpowerpercent"] = volt?.let { minOf(100, (it * 100 / d.externalRange).roundToInt()) }
        }
        return m
    }

    private fun addDevice(acc: Account, b: JsonObject): Reply {
        val imei = b.str("DeviceIMEI")?.trim().orEmpty()
        if (imei.isEmpty()) fail("IMEI cant be empty")
        if (store.devices.any { it.imei == imei }) fail("IMEI already exist")
        if (!validImei(imei)) fail("IMEI already used or do not exist")
        val d = newDevice(acc, imei, b.str("DeviceName")?.trim()?.ifEmpty { null })
        return json(mapOf("message" to "Device added", "Successful" to true, "id" to d.id))
    }

    /** Name and speed limit, or the marker ("<symbol>_<colour>"), or all of them: branch on the keys. */
    private fun updateDevice(d: Device, b: JsonObject): Reply {
        var changed = false
        b.str("newName")?.trim()?.let { d.name = it.ifEmpty { fail("Name cant be empty") }; changed = true }
        b.str("newDescription")?.let { d.description = it; changed = true }
        if (b.has("newDeviceSpeedLimit")) {
            d.speedLimit = b.int("newDeviceSpeedLimit")?.takeIf { it >= 0 } ?: fail("Not a valid speed limit")
            changed = true
        }
        b.str("newDeviceMarker")?.trim()?.takeIf { it.isNotEmpty() }?.let { d.category = it; changed = true }
        if (!changed) fail("Nothing to update")
        return done("Device updated")
    }

    /** Mode is "<model>-<mode>"; the tracker takes it at its next report, until then it is pending. */
    private fun powerSavingMode(d: Device, b: JsonObject): Reply {
        val mode = b.need("Mode").trim()
        val kind = mode.substringAfterLast('-').lowercase()
        if (kind !in listOf("aggressive", "standard", "off")) fail("Not a valid Mode. Check the description for valid modes")
        if (d.pendingPowerMode != null || d.powerMode == kind) {
            fail("Error, same mode that the device already has or a new mode is already in pending")
        }
        d.pendingPowerMode = mode
        return done("Power saving mode sent to the tracker")
    }

    private fun powerCut(acc: Account, b: JsonObject): Reply {
        val ids = b.ints("DeviceID")
        if (ids.isEmpty()) fail("Need to be in an array, and cant be empty")
        val mode = b.str("Mode")?.trim()?.lowercase()
        if (mode != "cut" && mode != "uncut") fail("Not a valid Mode. Check the description for valid modes")
        val devices = ids.map { deviceOf(acc, it) }
        if (devices.any { it.powerSwitch == mode }) {
            fail("Error, same mode that the device already has or a new mode is already in pending")
        }
        devices.forEach { it.powerSwitch = mode }
        return done("External power ${if (mode == "cut") "cut" else "restored"}")
    }

    /** Removes the device's events and every position but the last one. */
    private fun removeHistory(d: Device): Reply {
        val hasEvents = store.events.any { it.deviceId == d.id }
        if (d.positions.size <= 1 && !hasEvents) {
            fail(if (d.positions.isEmpty()) "you don’t have positions" else "Only the last position exist, and that one cant be delated")
        }
        val last = d.positions.lastOrNull()
        d.positions.clear()
        last?.let { d.positions.add(it) }
        store.events.removeIf { it.deviceId == d.id }
        return done("History removed")
    }

    // Events

    private fun eventsOf(acc: Account): List<Event> {
        val ids = devicesOf(acc).map { it.id }.toSet()
        return store.events.filter { it.deviceId in ids }.sortedByDescending { it.time }
    }

    private fun eventJson(e: Event) = mapOf(
        "eventid" to e.id, "eventtype" to e.type, "eventtime" to iso(e.time),
        "latitude" to e.latitude, "longitude" to e.longitude, "deviceid" to listOf(e.deviceId),
        "devicename" to (store.devices.firstOrNull { it.id == e.deviceId }?.name ?: "")
    )

    /** A type asked for matches an event type equal to it or ending with it ("overspeed" - "deviceOverspeed"). */
    private fun filterEvents(acc: Account, b: JsonObject): Reply {
        val types = b.list("Types").map { it.lowercase() }
        val devices = b.ints("Devices")
        val from = localTime(b.str("From"))
        val to = localTime(b.str("To"))
        val events = eventsOf(acc).filter { e ->
            (types.isEmpty() || types.any { e.type.lowercase().endsWith(it) }) &&
                    (devices.isEmpty() || e.deviceId in devices) &&
                    (from == null || !e.time.isBefore(from)) && (to == null || !e.time.isAfter(to))
        }
        return json(listOf(events.map { eventJson(it) }))
    }

    /** Request times are the phone's local time, "yyyy-MM-dd HH:mm:ss" (seconds optional). */
    private fun localTime(text: String?): Instant? {
        val t = text?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        for (pattern in listOf("yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d")) {
            try {
                val f = DateTimeFormatter.ofPattern(pattern)
                val local = if (pattern.length == 8) LocalDate.parse(t, f).atStartOfDay() else LocalDateTime.parse(t, f)
                return local.atZone(ZoneId.systemDefault()).toInstant()
            } catch (e: DateTimeParseException) {
            }
        }
        fail("Not a valid date: $t")
    }

    // Geofences

    private fun geofenceOf(acc: Account, id: Int?) =
        store.geofences.firstOrNull { it.id == id && it.accountId == acc.id } ?: fail("Geofence not found")

    private fun geofenceJson(g: Geofence) = mapOf(
        "id" to g.id, "name" to g.name, "description" to g.description, "type" to g.type,
        "radius" to g.radius.toString(), "points" to g.points.joinToString(", ") { "${it.first} ${it.second}" },
        "deviceId" to g.deviceIds
    )

    /** Create (keys Name, Type...) or update (keys newName, newType...) a circle or a polygon. */
    private fun saveGeofence(acc: Account, old: Geofence?, b: JsonObject): Reply {
        val k = if (old == null) "" else "new"
        val name = b.str(k + "Name")?.trim().orEmpty().ifEmpty { fail("Name cant be empty") }
        val type = (b.str(k + "Type") ?: "").uppercase()
            .let { if (it.startsWith("POLY")) "POLYGON" else if (it == "CIRCLE") it else fail("Not a valid type") }
        val points = b.get(k + "Coordinate")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e ->
            e.takeIf { it.isJsonArray && it.asJsonArray.size() >= 2 && !it.asJsonArray[0].isJsonNull }?.asJsonArray
                ?.let { it[0].asDouble to it[1].asDouble }
        } ?: emptyList()
        if (points.isEmpty()) fail("Coordinates cant be empty")
        if (type == "POLYGON" && points.size < 3) fail("coordinates_most")
        val radius = if (type == "CIRCLE") b.int(k + "Radius")?.takeIf { it > 0 } ?: fail("Not a valid radius") else 0
        val mine = devicesOf(acc).map { it.id }
        val ids = b.ints(k + "Devices").filter { it in mine }.distinct().toMutableList()
        if (ids.isEmpty()) fail("Devices Array cant be empty")
        val shape = if (type == "CIRCLE") points.take(1) else points
        val description = b.str(k + "Description") ?: ""
        if (old == null) {
            store.geofences.add(Geofence(store.nextId(), acc.id, name, description, type, radius, shape, ids))
            return done("Geofence created")
        }
        old.name = name
        old.description = description
        old.type = type
        old.radius = radius
        old.points = shape
        old.deviceIds = ids
        return done("Geofence updated")
    }

    // History

    private fun historyOf(acc: Account, b: JsonObject): Pair<Device, List<Position>> {
        val d = deviceOf(acc, b.int("DeviceID"))
        val from = localTime(b.str("FROM")) ?: fail("FROM is missing")
        val to = localTime(b.str("TO")) ?: fail("TO is missing")
        val points = d.positions.filter { !it.time.isBefore(from) && !it.time.isAfter(to) }
        if (points.isEmpty()) fail("You don't have positions under this period")
        return d to points
    }

    /** The points, then {TotalDistance (metres, as the app divides by 1000 for km), TotalTime}. */
    private fun history(acc: Account, b: JsonObject): Reply {
        val (d, points) = historyOf(acc, b)
        val metres = points.zipWithNext { a, c -> distanceMetres(a.latitude, a.longitude, c.latitude, c.longitude) }.sum()
        val s = Duration.between(points.first().time, points.last().time).seconds
        val total = "Days: ${s / 86400} Hours: ${s % 86400 / 3600} Minutes: ${s % 3600 / 60} Seconds: ${s % 60}"
        return json(points.map {
            mapOf(
                "id" to it.id, "name" to d.name, "address" to Documents.address(it.latitude, it.longitude),
                "altitude" to 0, "course" to it.course, "latitude" to it.latitude, "longitude" to it.longitude,
                "speed" to it.speed.roundToInt(), "fixtime" to iso(it.time)
            )
        } + listOf(mapOf("TotalDistance" to String.format(Locale.US, "%.1f", metres), "TotalTime" to total)))
    }

    private fun exportHistory(acc: Account, b: JsonObject): Reply {
        val (d, points) = historyOf(acc, b)
        val local = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
        val rows = points.map {
            listOf(
                local.format(it.time), String.format(Locale.US, "%.6f", it.latitude), String.format(Locale.US, "%.6f", it.longitude),
                it.speed.roundToInt().toString(), Documents.address(it.latitude, it.longitude), d.name
            )
        }
        val header = listOf("Time", "Latitude", "Longitude", "Speed (km/h)", "Address", "Device")
        return Reply(200, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", Documents.xlsx(header, rows))
    }

    // Outside the app's API: geocoding, receipt files, tracker input

    private fun geocode(query: String): Reply {
        // Only the latlng parameter is read, and any key, language or result_type parameter is
        // ignored. Google's Geocoding API, by contrast, answers a request without a valid key with
        // status REQUEST_DENIED.
        val latlng = query.split("&").map { URLDecoder.decode(it, "UTF-8") }
            .firstOrNull { it.startsWith("latlng=") }?.removePrefix("latlng=")?.split(",")
        val lat = latlng?.getOrNull(0)?.trim()?.toDoubleOrNull()
        val lng = latlng?.getOrNull(1)?.trim()?.toDoubleOrNull()
        if (lat == null || lng == null) return json(mapOf("results" to emptyList<Any>(), "status" to "INVALID_REQUEST"))
        // Google's Geocoding API returns a list of results, and each carries address_components,
        // geometry, place_id and types besides formatted_address; it answers ZERO_RESULTS where
        // nothing is found. Here, any parsable latitude and longitude get exactly one result
        // holding only formatted_address, with status OK.
        return json(mapOf("results" to listOf(mapOf("formatted_address" to Documents.address(lat, lng))), "status" to "OK"))
    }

    private fun receiptPdf(id: Int): Reply {
        val r = store.receipts.firstOrNull { it.id == id } ?: return errorReply(404, "No receipt $id")
        val acc = store.accounts.firstOrNull { it.id == r.accountId }
        val d = store.devices.firstOrNull { it.id == r.deviceId }
        val lines = listOfNotNull(
            "Receipt ${r.id}", "Date: ${iso(r.date)}", "Type: ${r.type}",
            acc?.let { "Account: ${it.name} <${it.email}>" },
            d?.let { "Device: ${it.name}, IMEI ${it.imei}" },
            d?.subscription?.validUntil?.let { "Valid until: ${iso(it)}" },
            r.amount.takeIf { it.isNotEmpty() }?.let { "Amount: $it" }
        )
        return Reply(200, "application/pdf", Documents.pdf(lines))
    }

    /** POST /tracker/position {imei, latitude, longitude, speed, time, battery, externalVolt}, /tracker/event {imei, type, time, latitude, longitude}; time is ISO or epoch ms. */
    private fun tracker(kind: String, b: JsonObject): Reply {
        val imei = b.need("imei")
        val time = b.str("time")?.let { t -> t.toLongOrNull()?.let { Instant.ofEpochMilli(it) } ?: Instant.parse(t) } ?: Instant.now()
        return when (kind) {
            "position" -> {
                val p = reportPosition(
                    imei, b.need("latitude").toDouble(), b.need("longitude").toDouble(), b.str("speed")?.toDouble() ?: 0.0,
                    time, b.int("battery"), b.str("externalVolt")?.toDouble()
                )
                json(mapOf("message" to "Position stored", "Successful" to true, "id" to p.id))
            }
            "event" -> {
                val e = reportEvent(imei, b.need("type"), time, b.str("latitude")?.toDouble(), b.str("longitude")?.toDouble())
                json(mapOf("message" to "Event stored", "Successful" to true, "id" to e.id))
            }
            else -> errorReply(404, "Not found: /tracker/$kind")
        }
    }
}
