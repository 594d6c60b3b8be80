/*
 * Part of the backend stand-in (see Backend.kt): journey history summary, individual journeys, telemetry and map data.
 * Trips are fleet.json "journeys" (km, km/h); dates sent as *_utc are read and returned in UTC, display dates are in user_timezone.
 */
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val JOURNEY_DATE = "yyyy-MM-dd'T'HH:mm:ss"

/** One row asked for: a driver, or a vehicle (in a mixed request only its trips without a listed driver). */
private class JourneyRow(val driverId: String, val serviceId: String, val trips: List<JsonObject>)

fun Backend.journeyRoutes() {
    route("POST", "api/v4/mobile/kinesis/reports/historical/journey_history_summary/") { r ->
        remember("journey_history_summary", r)
        val scale = scaleOf(r)
        val rows = journeyRows(r).map { row -> summaryOf(r, row.trips, row.driverId, row.serviceId, scale) }
        val total = summaryOf(r, journeyRows(r).flatMap { it.trips }.distinct().sortedBy { dateOf(it, "day", "start") }, "", "", scale)
        for (k in listOf("driver_name", "vehicle_registration", "service_id")) total.addProperty(k, "")
        Reply(200, Backend.obj("hSummary" to rows, "hTotal" to total))
    }
    route("POST", "api/v4/mobile/kinesis/reports/historical/individual_journeys/") { r ->
        remember("individual_journeys", r)
        val scale = scaleOf(r)
        val zone = zoneOf(r)
        val groups = journeyRows(r).filter { it.trips.isNotEmpty() }.map { row ->
            val head = summaryOf(r, row.trips, row.driverId, row.serviceId, scale)
            val days = row.trips.groupBy { local(dateOf(it, "day", "start"), zone, "yyyy-MM-dd") }.values.map { day ->
                Backend.obj("thedays" to day.map { tripOf(it, scale, zone) },
                    "total_distance" to Math.round(day.sumOf { distance(it, scale) } * 100) / 100.0,
                    "start_of_first_journey" to utc(dateOf(day.first(), "day", "start")),
                    "end_of_last_journey" to utc(dateOf(day.last(), "day", "end")),
                    "total_duration" to day.sumOf { minutes(it) * 60 }.toString())
            }
            Backend.obj("earliest_start" to utc(dateOf(row.trips.first(), "day", "start")), "latest_end" to utc(dateOf(row.trips.last(), "day", "end")),
                "distance" to head.str("distance"), "duration" to head.str("duration"), "driver_name" to head.str("driver_name"),
                "vehicle_registration" to head.str("vehicle_registration"), "days" to days)
        }
        Reply(200, Backend.obj("theGroups" to groups))
    }
    // The GPS points of each trip of the chosen driver or vehicle in the period; map_data with journey_playback=true
    // gives the playback form (plain lat/lon with speeds and events) instead.
    route("POST", "api/v4/mobile/kinesis/reports/historical/(telemetry_data|map_data)/") { r ->
        remember(if (r.path.contains("map_data")) "map_data" else "telemetry_data", r)
        val key = if (r.list("drivers").isNotEmpty()) "drivers" else "services"
        val playback = r.path.contains("map_data") && r.param("journey_playback") == "true"
        val scale = scaleOf(r)
        val zone = zoneOf(r)
        val data = JsonObject()
        for (row in journeyRows(r)) data.add(row.driverId.ifEmpty { row.serviceId }, Backend.obj("journeys" to row.trips.map { trip ->
            val points = trip.getAsJsonArray("points").map { pointOf(trip, it.asJsonObject, scale, zone, playback) }
            if (playback) Backend.obj("journey_playback_data" to Backend.obj("map_data" to points)) else Backend.obj("journey_data" to points)
        }))
        Reply(200, Backend.obj(key to data.keySet().toList(), "journey_playback" to playback, "journey_data" to data))
    }
}

/** The rows a request asks for, from drivers / services / driver_groups / device_groups, with their trips in the period. */
private fun Backend.journeyRows(r: Request): List<JourneyRow> {
    val c = customerOf(r)
    val p = journeyPeriod(r)
    val trips = arr("journeys").filter { t -> vehicles(c).any { it.str("service_id") == t.str("service_id") } && inPeriod(dateOf(t, "day", "start"), p) }
        .sortedBy { dateOf(it, "day", "start") }
    val drivers = drivers(c).filter { d -> d.str("driver_id") in r.list("drivers") || d.getAsJsonArray("groups").any { it.asString in r.list("driver_groups") } }
        .map { it.str("driver_id") }
    val services = vehicles(c).filter { v -> v.str("service_id") in r.list("services") || v.getAsJsonArray("groups").any { it.asString in r.list("device_groups") } }
        .map { it.str("service_id") }
    val mixed = drivers.isNotEmpty()
    return drivers.map { d -> JourneyRow(d, "", trips.filter { it.str("driver_id") == d }) } +
        services.map { s -> JourneyRow("", s, trips.filter { it.str("service_id") == s && (!mixed || it.str("driver_id") !in drivers) }) }
            .filter { !mixed || it.trips.isNotEmpty() }
}

/** The period: explicit date_start_utc / date_end_utc read as UTC (end inclusive), else the preset. */
private fun Backend.journeyPeriod(r: Request): Pair<Date, Date> {
    val s = r.param("date_start_utc")
    val e = r.param("date_end_utc")
    if (s.isEmpty() || e.isEmpty()) return period(r)
    val end = parseUtc(e)
    return parseUtc(s) to Date(end.time + if (Backend.isDateOnly(e)) 86_400_000L else 1000L)
}

private fun parseUtc(s: String): Date {
    for (f in listOf(JOURNEY_DATE, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) try {
        return SimpleDateFormat(f, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }.parse(s.replace("Z", ""))
    } catch (e: Exception) {}
    throw IllegalArgumentException("bad date $s")
}

private fun utc(d: Date) = SimpleDateFormat(JOURNEY_DATE, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(d)
private fun local(d: Date, zone: TimeZone, f: String) = SimpleDateFormat(f, Locale.US).apply { timeZone = zone }.format(d)
private fun zoneOf(r: Request): TimeZone = if (r.param("user_timezone").isEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(r.param("user_timezone"))
/** What one km (or km/h) is in the user's unit: miles for a miles user, else km. */
private fun Backend.scaleOf(r: Request) = if (miles(r)) 0.621371 else 1.0
private fun Backend.minutes(t: JsonObject) = ((dateOf(t, "day", "end").time - dateOf(t, "day", "start").time) / 60_000L).toInt()
private fun distance(t: JsonObject, scale: Double) = t.get("km").asDouble * scale
private fun hhmm(minutes: Int) = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60)

/** A summary row (or the total): name, registration, distance, journey count, first start, last end, duration. */
private fun Backend.summaryOf(r: Request, trips: List<JsonObject>, driverId: String, serviceId: String, scale: Double): JsonObject {
    val zone = zoneOf(r)
    val vehicle = vehicles(customerOf(r)).firstOrNull { v ->
        if (serviceId.isNotEmpty()) v.str("service_id") == serviceId else v.str("service_id") == (trips.lastOrNull()?.str("service_id") ?: "") || (trips.isEmpty() && v.str("driver_id") == driverId)
    }
    val name = driver(if (driverId.isNotEmpty()) driverId else trips.lastOrNull { it.str("driver_id").isNotEmpty() }?.str("driver_id") ?: vehicle?.str("driver_id") ?: "").str("driver_name")
    return Backend.obj("driver_name" to name, "vehicle_registration" to (vehicle?.str("vehicle_registration") ?: ""),
        "distance" to String.format(Locale.US, "%.1f", trips.sumOf { distance(it, scale) }), "no_journeys" to trips.size.toString(),
        "driver_id" to driverId, "service_id" to if (serviceId.isNotEmpty()) serviceId else (vehicle?.str("service_id") ?: ""),
        "displayStartDate" to (trips.firstOrNull()?.let { local(dateOf(it, "day", "start"), zone, "dd MM yyyy HH:mm") } ?: ""),
        "displayEndDate" to (trips.lastOrNull()?.let { local(dateOf(it, "day", "end"), zone, "dd MM yyyy HH:mm") } ?: ""),
        "duration" to hhmm(trips.sumOf { minutes(it) }))
}

private fun Backend.tripOf(t: JsonObject, scale: Double, zone: TimeZone) = Backend.obj(
    "date_start_utc" to utc(dateOf(t, "day", "start")), "date_end_utc" to utc(dateOf(t, "day", "end")),
    "display_start_time" to local(dateOf(t, "day", "start"), zone, "HH:mm"), "display_end_time" to local(dateOf(t, "day", "end"), zone, "HH:mm"),
    "start_address" to t.str("start_address"), "end_address" to t.str("end_address"),
    "distance" to String.format(Locale.US, "%.2f", distance(t, scale)), "duration" to hhmm(minutes(t)), "is_private" to t.get("is_private").asBoolean)

/** Event codes and the map pin ids (per severity HIGH, MEDIUM, LOW) the app's MapHelper knows. */
private val eventCodes = mapOf("SPEEDING" to "13", "BRAKING" to "52", "ACCELERATION" to "51", "IDLING" to "11", "CORNERING" to "99")
private val eventNames = mapOf("SPEEDING" to "Speeding", "BRAKING" to "Harsh braking", "ACCELERATION" to "Harsh acceleration", "IDLING" to "Idling", "CORNERING" to "Harsh cornering")
private val eventPins = mapOf("SPEEDING" to listOf(5, 4, 3), "ACCELERATION" to listOf(8, 7, 6), "BRAKING" to listOf(11, 10, 9), "CORNERING" to listOf(14, 13, 12), "IDLING" to listOf(2, 2, 2))

private fun Backend.pointOf(trip: JsonObject, p: JsonObject, scale: Double, zone: TimeZone, playback: Boolean): JsonObject {
    val at = dateOf(JsonObject().apply { add("day", trip.get("day")); add("time", p.get("time")) })
    val points = trip.getAsJsonArray("points")
    val location = when {
        p.has("road") -> p.str("road")
        p == points.first().asJsonObject -> trip.str("start_address")
        p == points.last().asJsonObject -> trip.str("end_address")
        else -> "N/A"
    }
    val speed = Math.round(p.get("kmh").asDouble * scale)
    val limit = Math.round(p.get("limit").asDouble * scale)
    val measure = if (scale == 1.0) "km/h" else "mph"
    val event = p.str("event")
    val severity = listOf("HIGH", "MEDIUM", "LOW").indexOf(p.str("severity"))
    val out = Backend.obj("location" to location, "date_text" to local(at, zone, "dd/MM/yyyy"), "time_text" to local(at, zone, "HH:mm"),
        "event_type_text" to event, "speed_limit_text" to "$limit $measure", "speed" to speed.toString(), "speed_measure_text" to measure,
        "percentage_over_speed_limit" to if (p.get("kmh").asDouble > p.get("limit").asDouble) Math.round((p.get("kmh").asDouble / p.get("limit").asDouble - 1) * 100).toInt() else 0,
        "event_type" to (eventCodes[event] ?: ""), "severity_level" to p.str("severity"))
    if (playback) return out.apply { add("lat", p.get("lat")); add("lon", p.get("lon")) }
    return out.apply {
        addProperty("time_for_display", local(at, zone, "dd/MM/yyyy HH:mm"))
        add("lat", Backend.obj("_element" to p.get("lat"))); add("lon", Backend.obj("_element" to p.get("lon")))
        addProperty("event_name", eventNames[event] ?: ""); addProperty("icon_id", if (severity < 0) 0 else eventPins[event]?.get(severity) ?: 0)
    }
}
