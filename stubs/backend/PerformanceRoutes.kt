/*
 * Part of the backend stand-in (see Backend.kt): score summary, score events and company scores.
 * Scores come from the fleet's "events" (severity weights low 1, medium 3, high 6) per 100 km
 * driven in the "journeys" of the period: each type scores 100 - 8 x weight per 100 km (at least
 * 20 km counted), clamped to 0..100; the driver score is the mean of the speeding, acceleration,
 * braking and cornering scores. A unit that neither drove nor had events has no score ("-").
 */
package backend

import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Date

private val weights = mapOf("low" to 1, "medium" to 3, "high" to 6)
private val typeTexts = mapOf(13 to "SPEEDING", 51 to "ACCELERATION", 52 to "BRAKING", 99 to "CORNERING", 11 to "IDLING")
private val colours = mapOf("low" to listOf("#F9A825", "Yellow", "#FFF9C4"), "medium" to listOf("#EF6C00", "Amber", "#FFE0B2"),
    "high" to listOf("#C62828", "Red", "#FFCDD2"))

/** A summary row: a driver, or a vehicle (driver null) whose events are counted by service, leaving out those of the drivers in [except]. */
private class ScoreRow(val driver: JsonObject?, val vehicle: JsonObject?, val except: List<String> = listOf())

fun Backend.performanceRoutes() {
    route("POST", "api/v4/mobile/kinesis/reports/scores/summary/") { r -> Reply(200, scoreSummary(rowsOf(r), period(r))) }
    // The company's scores over all its drivers and vehicles; the previous 7 days unless a period is sent
    route("POST", "api/v4/mobile/kinesis/reports/scores/company/") { r ->
        val dated = listOf("date_preset", "date_start_utc", "date_start", "start_date").any { r.param(it).isNotEmpty() }
        val from = today.clone() as Calendar
        from.add(Calendar.DAY_OF_MONTH, -7)
        Reply(200, scoreSummary(allRows(customerOf(r)), if (dated) period(r) else from.time to today.time))
    }
    route("POST", "api/v5/mobile/kinesis/reports/scores/events/") { r ->
        val miles = miles(r)
        val type = r.param("event_type").toIntOrNull()
        val p = period(r)
        val events = rowsOf(r).flatMap { eventsOf(it, p) }.distinctBy { it.str("id") }
            .filter { type == null || it.get("type").asInt == type }.sortedByDescending { dateOf(it) }
        val seen = HashSet<String>()
        val items = events.mapIndexed { i, e -> eventItem(e, i, miles, seen.add(e.str("service_id"))) }
        val unit = if (miles) "mph" else "km/h"
        val breakdowns = if (r.param("include_event_breakdowns") != "true") listOf() else listOf("low", "medium", "high").map { sev ->
            val ofSev = events.filter { it.str("severity") == sev }
            val bands = if (type != 13) listOf() else listOf(0, 10, 20).mapIndexed { n, over ->
                val inBand = ofSev.filter { e -> val x = speedIn(e.get("kmh").asInt - e.get("limit").asInt, miles); x >= over && (n == 2 || x < over + 10) }
                breakdown(listOf("low", "medium", "high")[n], "Over $over", unit, inBand.map { e -> items[events.indexOf(e)] })
            }
            breakdown(sev, sev.replaceFirstChar { it.uppercase() }, if (type == 13) unit else "", ofSev.map { e -> items[events.indexOf(e)] }).also { it.add("event_breakdowns", Backend.toJson(bands)) }
        }
        Reply(200, Backend.obj("distance_unit" to if (miles) "miles" else "km", "data" to Backend.obj("event_breakdowns" to breakdowns, "items" to items)))
    }
}

/**
 * The rows a request selects: drivers, services, driver_groups, device_groups (form or JSON); none of them means the whole fleet for
 * search type 13. As in the journey routes, a chosen vehicle leaves out what the chosen drivers did in it, and is dropped when that
 * leaves it nothing in the period.
 */
private fun Backend.rowsOf(r: Request): List<ScoreRow> {
    val c = customerOf(r)
    val keys = listOf("drivers", "services", "driver_groups", "device_groups")
    if (keys.none { r.params.containsKey(it) }) return if (r.param("search_by_type") in listOf("", "13")) allRows(c) else listOf()
    val (ds, ss, dg, vg) = keys.map { r.list(it) }
    fun inGroups(o: JsonObject, g: List<String>) = o.getAsJsonArray("groups")?.any { it.asString in g } ?: false
    val chosen = drivers(c).filter { it.str("driver_id") in ds || inGroups(it, dg) }
    val except = chosen.map { it.str("driver_id") }
    val p = period(r)
    return chosen.map { d -> ScoreRow(d, vehicles(c).firstOrNull { it.str("driver_id") == d.str("driver_id") }) } +
        vehicles(c).filter { it.str("service_id") in ss || inGroups(it, vg) }.map { ScoreRow(null, it, except) }
            .filter { except.isEmpty() || eventsOf(it, p).isNotEmpty() || kmOf(it, p) > 0 }
}

/** Every driver of the customer, and the vehicles that have no driver of it. */
private fun Backend.allRows(c: String): List<ScoreRow> {
    val ds = drivers(c)
    return ds.map { d -> ScoreRow(d, vehicles(c).firstOrNull { it.str("driver_id") == d.str("driver_id") }) } +
        vehicles(c).filter { v -> ds.none { it.str("driver_id") == v.str("driver_id") } }.map { ScoreRow(null, it) }
}

private fun Backend.belongs(o: JsonObject, row: ScoreRow) =
    if (row.driver != null) o.str("driver_id") == row.driver.str("driver_id") else o.str("service_id") == row.vehicle!!.str("service_id") && o.str("driver_id") !in row.except

private fun Backend.eventsOf(row: ScoreRow, p: Pair<Date, Date>) = arr("events").filter { belongs(it, row) && inPeriod(dateOf(it), p) }

private fun Backend.kmOf(row: ScoreRow, p: Pair<Date, Date>) = arr("journeys").filter { belongs(it, row) && inPeriod(dateOf(it, "day", "start"), p) }.sumOf { it.get("km").asDouble }

private fun Backend.scoreSummary(rows: List<ScoreRow>, p: Pair<Date, Date>): JsonObject {
    val summaries = rows.map { row ->
        val events = eventsOf(row, p)
        val km = kmOf(row, p)
        val scored = km > 0 || events.isNotEmpty()
        fun score(type: Int): Int {
            val w = events.filter { it.get("type").asInt == type }.sumOf { weights[it.str("severity")] ?: 1 }
            return Math.round(100 - 8.0 * w * 100 / maxOf(km, 20.0)).toInt().coerceIn(0, 100)
        }
        val s = listOf(13, 51, 52, 99).associateWith { if (scored) score(it) else -1 }
        fun count(type: Int) = events.count { it.get("type").asInt == type }
        val vehicle = row.vehicle ?: JsonObject()
        Backend.obj("driver_name" to (row.driver ?: driver(vehicle.str("driver_id"))).str("driver_name"),
            "vehicle_registration" to vehicle.str("vehicle_registration"), "driver_id" to (row.driver?.str("driver_id") ?: ""),
            "service_id" to vehicle.str("service_id"),
            "driver_score" to if (scored) Math.round(s.values.average()).toString() else "-", "speeding_score" to s[13],
            "accelerating_score" to text(s[51]!!), "braking_score" to text(s[52]!!), "cornering_score" to text(s[99]!!),
            "number_of_events" to events.size.toString(), "speeding_events" to count(13), "acceleration_events" to count(51),
            "braking_events" to count(52), "cornering_events" to count(99), "idling_events" to count(11),
            "idling_duration" to events.sumOf { it.get("idle")?.asInt ?: 0 }, "distance_km" to Math.round(km * 10) / 10.0)
    }
    fun mean(key: String): String {
        val v = summaries.mapNotNull { it.str(key).toIntOrNull()?.takeIf { n -> n >= 0 } }
        return if (v.isEmpty()) "-" else Math.round(v.average()).toString()
    }
    fun sum(key: String) = summaries.sumOf { it.get(key).asInt }
    val keys = listOf("driver_score", "speeding_score", "accelerating_score", "braking_score", "cornering_score")
    val total = Backend.obj(*keys.map { it to mean(it) }.toTypedArray(), "number_of_events" to sum("number_of_events").toString(),
        *listOf("speeding_events", "acceleration_events", "braking_events", "cornering_events", "idling_events", "idling_duration").map { it to sum(it) }.toTypedArray())
    total.addProperty("speeding_score", mean("speeding_score").toIntOrNull() ?: -1)
    return Backend.obj("average" to Backend.obj(*keys.map { it to mean(it) }.toTypedArray()), "total" to total, "summaries" to summaries)
}

private fun text(score: Int) = if (score < 0) "-" else score.toString()

private fun speedIn(kmh: Int, miles: Boolean) = if (miles) Math.round(kmh / 1.609344).toInt() else kmh

private fun breakdown(sev: String, text: String, unit: String, items: List<JsonObject>) = Backend.obj("severity_level" to sev, "display_text" to text,
    "speed_unit" to unit, "number_of_events" to items.size.toString(), "items" to items,
    "display_colours" to colours[sev]!!.let { Backend.obj("strong" to it[0], "name" to it[1], "light" to it[2]) })

/** One event as the app's DetailedReportItem reads it. */
private fun Backend.eventItem(e: JsonObject, i: Int, miles: Boolean, first: Boolean): JsonObject {
    val type = e.get("type").asInt
    val kmh = e.get("kmh").asInt
    val limit = e.get("limit").asInt
    val speeding = type == 13
    val vehicle = arr("vehicles").firstOrNull { it.str("service_id") == e.str("service_id") } ?: JsonObject()
    val journey = arr("journeys").firstOrNull { it.str("id") == e.str("journey") }
    val idle = e.get("idle")?.asInt ?: 0
    val date = dateOf(e)
    val sev = e.str("severity")
    return Backend.obj("severity_level" to sev.uppercase(), "severity_text" to sev.replaceFirstChar { it.uppercase() },
        "event_type" to type.toString(), "event_type_text" to typeTexts[type], "order_no" to (i + 1).toString(),
        "idle_time" to if (type != 11) "" else if (idle >= 3600) "%02d:%02d:%02d".format(idle / 3600, idle / 60 % 60, idle % 60) else "%02d:%02d".format(idle / 60, idle % 60),
        "datetime" to Backend.format(date), "date_text" to Backend.format(date, "dd/MM/yyyy"), "time_text" to Backend.format(date, "HH:mm"),
        "lat" to e.get("lat"), "lon" to e.get("lon"), "location" to e.str("address"),
        "speed" to speedIn(kmh, miles).toString(), "speed_limit" to speedIn(limit, miles).toString(), "speed_measure_text" to if (miles) "mph" else "km/h",
        "raw_speed_in_mph" to speedIn(kmh, true).toString(),
        "percentage_over_speed_limit" to if (speeding) Math.round((kmh - limit) * 100.0 / limit).toString() else "",
        "speed_excess" to if (speeding) "${speedIn(kmh - limit, miles)} ${if (miles) "mph" else "km/h"}" else "",
        "first_event_for_device" to first.toString(), "device_header" to vehicle.str("vehicle_registration"),
        "vehicle_registration" to vehicle.str("vehicle_registration"), "driver_name" to driver(e.str("driver_id")).str("driver_name"),
        "service_id" to e.str("service_id"), "is_private" to (journey?.get("is_private")?.asBoolean ?: false), "videoUrl" to "")
}
