/*
 * Part of the backend stand-in (see Backend.kt): directions and geocode.
 * Places are the "places" of fleet.json; a route is a gentle curve of a few points from the origin to the
 * place found, its distance measured along the points and its duration taken at an average road speed.
 */
package backend

import backend.Backend.Companion.obj
import backend.Backend.Companion.parseForm
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

fun Backend.mapRoutes() {
    // ETA: JSON {"customer", "search_string": "origin=lat,lon&destination=..&language=..&units=0|1|2"}, Google Directions answer
    route("POST", "api/v4/mobile/kinesis/directions/") { r ->
        val search = parseForm(r.param("search_string"))
        val origin = latLon(search["origin"] ?: "")
        val wanted = (search["destination"] ?: "").replace('+', ' ').trim()
        val places = arr("places")
        val status = when {
            customerOf(r).isEmpty() -> "REQUEST_DENIED"
            origin == null || wanted.isEmpty() -> "INVALID_REQUEST"
            else -> ""
        }
        if (status.isNotEmpty()) return@route Reply(200, obj("status" to status, "routes" to listOf<Any>()))
        val from = origin!!
        // Destinations are looked up only among the fleet data's places, and coordinates snap to a
        // place within 500 m, whereas Google geocodes free-text addresses in general.
        val place = latLon(wanted)?.let { p -> nearestPlace(places, p)?.takeIf { distance(it.second, p) < 500 }?.first ?: obj("lat" to p.first, "lon" to p.second) }
            ?: findPlace(places, wanted).minByOrNull { distance(from, pointOf(it)) }
            ?: return@route Reply(200, obj("status" to "NOT_FOUND", "routes" to listOf<Any>()))
        val to = pointOf(place)
        val landFrom = nearestPlace(places, from)?.first?.str("land")?.ifEmpty { "GB" } ?: "GB"
        if (distance(from, to) < 50 || landFrom != place.str("land").ifEmpty { "GB" })
            return@route Reply(200, obj("status" to "ZERO_RESULTS", "routes" to listOf<Any>()))
        // Unlike the Google Directions service, which follows the road network, the route here is
        // nine points along a slightly bowed line from origin to destination, so its shape ignores
        // roads.
        val points = curve(from, to)
        val metres = points.zipWithNext { a, b -> distance(a, b) }.sum()
        // The duration comes from fixed average speeds, 30 km/h under 10 km and 65 km/h beyond,
        // not from road speeds or traffic; for example 5,000 m gives 5000 / 30 × 3.6 = 600 s.
        val seconds = (metres / (if (metres < 10_000) 30.0 else 65.0) * 3.6).roundToLong()
        val miles = search["units"] == "1"
        val distanceText = if (miles) String.format(Locale.US, "%.1f mi", metres / 1609.344) else if (metres < 1000) "${metres.roundToInt()} m" else String.format(Locale.US, "%.1f km", metres / 1000)
        val leg = obj("distance" to obj("value" to metres.roundToLong(), "text" to distanceText),
            "duration" to obj("value" to seconds, "text" to durationText(seconds)),
            "start_location" to location(from), "end_location" to location(to),
            "start_address" to addressOf(from, r).first.joinToString(", "), "end_address" to addressOf(to, r).first.joinToString(", "))
        val bounds = obj("northeast" to location(points.maxOf { it.first } to points.maxOf { it.second }),
            "southwest" to location(points.minOf { it.first } to points.minOf { it.second }))
        // The answer holds one route with one leg and no steps, whereas Google's legs list their
        // steps.
        Reply(200, obj("status" to "OK", "routes" to listOf(obj("overview_polyline" to obj("points" to encode(points)),
            "bounds" to bounds, "legs" to listOf(leg), "summary" to place.str("street")))))
    }
    // Reverse geocode: form customer, lat, lon, force_google_lookup; answer models.directions.Address
    route("POST", "api/v4/mobile/kinesis/geocode/") { r ->
        val p = latLon(r.param("lat") + "," + r.param("lon"))
            ?: return@route Reply(400, obj("detail" to "lat and lon are required."))
        val (lines, parts) = addressOf(p, r)
        Reply(200, obj("address" to lines, "street" to parts.str("street"), "town" to parts.str("town"),
            "post_code" to parts.str("post_code"), "country" to parts.str("country")))
    }
}

private fun latLon(s: String): Pair<Double, Double>? {
    val parts = s.split(",").map { it.trim().toDoubleOrNull() }
    if (parts.size != 2 || parts[0] == null || parts[1] == null || abs(parts[0]!!) > 90 || abs(parts[1]!!) > 180) return null
    return parts[0]!! to parts[1]!!
}

private fun pointOf(o: JsonObject) = o.get("lat").asDouble to o.get("lon").asDouble

private fun location(p: Pair<Double, Double>) = obj("lat" to p.first, "lng" to p.second)

/** Metres between two points (haversine). */
private fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val rad = PI / 180
    val h = sin((b.first - a.first) * rad / 2).let { it * it } +
        cos(a.first * rad) * cos(b.first * rad) * sin((b.second - a.second) * rad / 2).let { it * it }
    return 2 * 6_371_000 * asin(sqrt(h))
}

private fun nearestPlace(places: List<JsonObject>, p: Pair<Double, Double>) =
    places.map { it to pointOf(it) }.minByOrNull { distance(it.second, p) }

private fun words(s: String) = s.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }

/** Places whose name, street, town or post code is the text, or that hold every word of it. */
private fun findPlace(places: List<JsonObject>, text: String): List<JsonObject> {
    val keys = listOf("name", "street", "town", "post_code")
    val exact = places.filter { p -> keys.any { p.str(it).equals(text, true) || p.str(it).replace(" ", "").equals(text.replace(" ", ""), true) } }
    if (exact.isNotEmpty()) return exact
    val wanted = words(text)
    return places.filter { p -> words((keys + "number").joinToString(" ") { p.str(it) }).containsAll(wanted) }
}

/** The address lines and parts of a point: a place within 500 m, else a unit's last position within 500 m, else none. */
private fun Backend.addressOf(p: Pair<Double, Double>, r: Request): Pair<List<String>, JsonObject> {
    val place = nearestPlace(arr("places"), p)
    if (place != null && distance(place.second, p) <= 500) {
        val o = place.first
        return listOf(o.str("name"), (o.str("number") + " " + o.str("street")).trim(), o.str("town"), o.str("post_code"))
            .filter { it.isNotEmpty() } to o
    }
    val unit = vehicles(customerOf(r)).minByOrNull { distance(pointOf(it), p) }
    if (unit != null && distance(pointOf(unit), p) <= 500) return listOf("Not Available") to unit
    return listOf("Not Available") to JsonObject()
}

/** A few points from a to b, bowed a little to one side as a road would be. */
private fun curve(a: Pair<Double, Double>, b: Pair<Double, Double>, n: Int = 8): List<Pair<Double, Double>> =
    (0..n).map { i ->
        if (i == n) return@map b
        val t = i.toDouble() / n
        val bow = 0.12 * sin(PI * t)
        (a.first + (b.first - a.first) * t - (b.second - a.second) * bow) to (a.second + (b.second - a.second) * t + (b.first - a.first) * bow)
    }

/** Google's encoded polyline form. */
private fun encode(points: List<Pair<Double, Double>>): String {
    val out = StringBuilder()
    var lastLat = 0L
    var lastLon = 0L
    fun put(delta: Long) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) { out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
        out.append((v.toInt() + 63).toChar())
    }
    for ((lat, lon) in points) {
        val la = (lat * 1e5).roundToLong()
        val lo = (lon * 1e5).roundToLong()
        put(la - lastLat); put(lo - lastLon)
        lastLat = la; lastLon = lo
    }
    return out.toString()
}

private fun durationText(seconds: Long): String {
    val minutes = ((seconds + 30) / 60).coerceAtLeast(1)
    val h = minutes / 60
    val m = minutes % 60
    val mins = "$m min" + if (m == 1L) "" else "s"
    return if (h == 0L) mins else "$h hour" + (if (h == 1L) "" else "s") + if (m > 0) " $mins" else ""
}
