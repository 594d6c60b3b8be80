/*
 * Part of the backend stand-in (see Backend.kt): notification token, fetch, mark read, unread totals.
 * The data's speeds are in mph and odometers in miles.
 */
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

private val alertNames = mapOf(1 to "Speeding", 2 to "Excessive idling", 3 to "Out of hours use", 4 to "Power loss", 6 to "Geofence", 14 to "Mileage reminder")
/** The count fields of NotificationCountDataModel, by alert type. */
private val countKeys = mapOf(1 to "speeding", 2 to "idling", 3 to "OOH", 4 to "powerLoss", 6 to "geofence", 14 to "mileage")

fun Backend.notificationRoutes() {
    // Push token: POST JSON customer_surr_id, user_id, push_token, bundle_id
    route("POST", "vapi/v1/telematics/alerts/token/") { r ->
        val errors = JsonObject()
        if (r.param("push_token").isBlank()) errors.add("push_token", toJsonList("Missing."))
        if (r.param("user_id") != r.user!!.str("user_id")) errors.add("user_id", toJsonList("Invalid user."))
        if (customerOf(r, "customer_surr_id") == null) errors.add("customer_surr_id", toJsonList("Invalid customer."))
        if (errors.size() > 0) Reply(400, Backend.obj("success" to false, "errors" to errors))
        else {
            remember("notification_token", r)
            Reply(200, Backend.obj("success" to true, "user_id" to r.param("user_id"), "push_token" to r.param("push_token")))
        }
    }
    // A page of one alert type (or all types), newest first: URL user_id, start, end (the page window), alert_type_id; form userId,
    // alertTypeID, customerId. The form's start, end, pageSize and lastkey are not read: the window is the URL's.
    route("POST", "vapi/v1/telematics/notifications/") { r ->
        val user = firstOf(r, "user_id", "userId")
        val customers = customerOf(r, "customerId")
        if (user != r.user!!.str("user_id") || customers == null) return@route Reply(400, Backend.obj("detail" to "Unknown user or customer."))
        val type = firstOf(r, "alert_type_id", "alertTypeID").toIntOrNull()
        val all = notificationsOf(user, customers).filter { type == null || it.get("type").asInt == type }
        val start = r.query["start"]?.toIntOrNull() ?: 0
        val end = r.query["end"]?.toIntOrNull()?.takeIf { it > start } ?: (start + 20)
        val page = all.drop(start).take(end - start)
        val more = start + page.size < all.size && page.isNotEmpty()
        Reply(200, Backend.obj("data" to Backend.obj("items" to page.map { notificationJson(it, miles(r)) }, "total" to all.size, "start" to start, "end" to start + page.size,
            "lastKey" to if (more) Backend.obj("notificationId" to page.last().str("id"), "timestamp" to dateOf(page.last()).time) else null)))
    }
    // Marks notifications read: a DELETE with JSON {"notificationIds":[...]}
    route("DELETE", "vapi/v1/telematics/notifications/unread/") { r ->
        val ids = r.list("notificationIds")
        val own = notificationsOf(r.user!!.str("user_id"), r.user!!.getAsJsonArray("customers").map { it.asString }).map { it.str("id") }.toSet()
        val known = ids.filter { it in own }
        if (ids.isEmpty()) return@route Reply(400, Backend.obj("notificationIds" to listOf("Missing.")))
        // Stored as the ids of this user's notifications that were marked, with the user
        val marked = Request(r.method, r.path, mapOf("user_id" to r.user!!.str("user_id"), "notificationIds" to known.joinToString(",")), r.headers, "")
        remember("notifications_read", marked)
        Reply(200, Backend.obj("success" to true, "marked" to known, "unknown" to ids.filter { it !in own }))
    }
    // Unread totals per type since each type's last-seen time: path <user>/<customer>/, form userId, customerId, typeTimestamps
    route("POST", "vapi/v1/telematics/notifications/unread/totals/([^/]+)/([^/]+)/") { r ->
        val parts = r.path.trimEnd('/').split("/")
        val user = parts[parts.size - 2]
        val customer = parts.last().takeIf { it != "0" } ?: r.param("customerId")
        val allowed = r.user!!.getAsJsonArray("customers").map { it.asString }
        if (user != r.user!!.str("user_id") || (customer != "0" && customer !in allowed)) return@route Reply(400, Backend.obj("detail" to "Unknown user or customer."))
        val seen = try { com.google.gson.JsonParser.parseString(r.param("typeTimestamps")).asJsonObject } catch (e: Exception) { JsonObject() }
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        val list = notificationsOf(user, if (customer == "0") allowed else listOf(customer))
        val counts = countKeys.map { (type, key) ->
            val since = try { utc.parse(seen.str(type.toString())) } catch (e: Exception) { utc.parse("2020-01-01 00:00:00") }
            key to list.count { it.get("type").asInt == type && dateOf(it).after(since) && !isRead(it) }
        }
        Reply(200, Backend.obj("data" to Backend.obj(*counts.toTypedArray()), "success" to true))
    }
}

private fun toJsonList(vararg s: String) = Backend.toJson(s.toList())

private fun firstOf(r: Request, vararg names: String) = names.map { r.query[it] ?: r.param(it) }.firstOrNull { it.isNotEmpty() } ?: ""

/** The customers a request names under `name` that the user may see: all of them for "0"/none, null for a foreign one. */
private fun customerOf(r: Request, name: String): List<String>? {
    val allowed = r.user?.getAsJsonArray("customers")?.map { it.asString } ?: listOf()
    val c = r.param(name)
    return if (c.isEmpty() || c == "0") allowed else if (c in allowed) listOf(c) else null
}

/** The user's notifications of those customers that have happened by now, newest first. */
private fun Backend.notificationsOf(user: String, customers: List<String>): List<JsonObject> {
    val now = Date()
    return arr("notifications").filter { it.str("user") == user && it.str("customer") in customers && !dateOf(it).after(now) }
        .sortedByDescending { dateOf(it).time }
}

/** Read when the data says so or the app has sent its id back as read. */
private fun Backend.isRead(n: JsonObject): Boolean {
    if (n.get("read")?.asBoolean == true) return true
    val id = n.str("id")
    return received["notifications_read"]?.any { p -> p["notificationIds"]?.split(",")?.map { it.trim() }?.contains(id) == true } ?: false
}

/** One notification in the fields of the app's NotificationEntry, speeds and odometer in the user's unit. */
private fun Backend.notificationJson(n: JsonObject, miles: Boolean): JsonObject {
    val type = n.get("type").asInt
    val date = dateOf(n)
    val vehicle = arr("vehicles").firstOrNull { it.str("service_id") == n.str("vehicle") } ?: JsonObject()
    val name = n.str("name").ifEmpty { alertNames[type] ?: "Alert" }
    fun d(k: String) = n.get(k)?.asDouble ?: 0.0
    return Backend.obj("notificationId" to n.str("id"), "alertType" to type, "alertTypeId" to type,
        "alertName" to if (type == 2 && n.has("minutes")) "$name (${n.get("minutes").asInt} min)" else name,
        "speed" to Backend.fromMiles(n.get("speed")?.asInt ?: 0, miles), "roadSpeedLimit" to Backend.fromMiles(n.get("limit")?.asInt ?: 0, miles),
        "odometerValue" to Backend.fromMiles(n.get("odometer")?.asLong ?: 0L, miles),
        "journeyStartLatitude" to if (n.has("start_lat")) d("start_lat") else d("lat"), "journeyStartLongitude" to if (n.has("start_lon")) d("start_lon") else d("lon"),
        "latitude" to d("lat"), "longitude" to d("lon"), "dateTime" to Backend.format(date), "timestamp" to date.time,
        "address" to n.str("address"), "pulseAlertId" to "PA-" + n.str("id"), "serviceId" to n.str("vehicle"),
        "driverName" to driver(n.str("driver")).str("driver_name"), "vehicleRegistration" to vehicle.str("vehicle_registration"),
        "updatedAt" to Backend.format(date), "speedUnit" to if (miles) "mph" else "km/h", "odometerUnit" to if (miles) "miles" else "km", "isRead" to isRead(n))
}
