/*
 * Part of the backend stand-in (see Backend.kt): MPG summary, dashcam has-cameras, event video summary and individual clips, dashcam enquiry.
 * Fuel bought is fleet.json "fuel" (litres per vehicle), distance is the "journeys" km; cameras are "dashcams", clips are "clips"
 * (type = event code: 52 braking, 51 acceleration, 99 cornering, 100 incidents), each served as a small MP4 by the server itself.
 */
package backend

import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.util.Locale
import java.util.TimeZone

private const val CLIP_DATE = "yyyy-MM-dd'T'HH:mm:ss"
private const val LITRES_PER_GALLON = 4.54609
private const val MILES_PER_KM = 0.621371

fun Backend.vehicleRoutes() {
    // JSON: customer, services[] or device_groups[], date_preset or date_start_utc/date_end_utc, distance_unit ("1" miles -> mpg, else km/l)
    route("POST", "api/v4/mobile/kinesis/reports/mpg/summary/") { r ->
        val c = customerOf(r)
        val p = period(r)
        val miles = miles(r)
        val services = r.list("services"); val groups = r.list("device_groups")
        val chosen = vehicles(c).filter { v -> services.isEmpty() && groups.isEmpty() || v.str("service_id") in services ||
            v.getAsJsonArray("groups").any { it.asString in groups } }
        val summaries = chosen.map { v ->
            val id = v.str("service_id")
            val km = arr("journeys").filter { it.str("service_id") == id && inPeriod(dateOf(it, "day", "start"), p) }.sumOf { it.get("km").asDouble }
            val fills = arr("fuel").filter { it.str("service_id") == id && inPeriod(dateOf(it), p) }.sortedBy { dateOf(it) }
            val litres = fills.sumOf { it.get("litres").asDouble }
            val distance = if (miles) km * MILES_PER_KM else km
            val efficiency = if (litres == 0.0) 0.0 else if (miles) distance / (litres / LITRES_PER_GALLON) else distance / litres
            Backend.obj("vehicle_registration" to v.str("vehicle_registration"), "driver_name" to driver(v.str("driver_id")).str("driver_name"),
                "fuel_efficiency" to fmt(1, efficiency), "volume" to fmt(2, litres), "distance" to fmt(1, distance),
                "transaction_list" to fills.map { f -> Backend.obj("datetime" to Backend.format(dateOf(f), CLIP_DATE), "card_no" to f.str("card_no"),
                    "product" to f.str("product"), "location" to f.str("location"), "volume" to fmt(3, f.get("litres").asDouble)) })
        }
        Reply(200, Backend.obj("fuel_efficiency_measure_text" to if (miles) "mpg" else "km/l", "summaries" to summaries))
    }
    // JSON: customer. Items: the service id and driver id of each vehicle with a camera
    route("POST", "api/v5/mobile/kinesis/reports/scores/has-cameras/") { r ->
        val fitted = vehicles(customerOf(r)).filter { v -> arr("dashcams").any { it.str("service_id") == v.str("service_id") } }
        val items = JsonObject()
        fitted.forEach { items.addProperty(it.str("service_id"), true); if (it.str("driver_id").isNotEmpty()) items.addProperty(it.str("driver_id"), true) }
        Reply(200, Backend.obj("success" to true, "data" to Backend.obj("found" to fitted.size, "items" to items)))
    }
    // Form: event_type, search_by, services / drivers / device_groups / driver_groups (", " lists) or all_services / all_drivers, date_start / date_end
    route("POST", "api/v5/mobile/kinesis/reports/scores/summary-event-videos/") { r ->
        val data = clipsOf(r).groupBy { it.str("service_id") }.map { (service, clips) ->
            Backend.obj("serviceId" to service, "number_of_events" to clips.size,
                "high_events" to clips.map { Backend.obj("eventTime" to utc(it), "sssUrl" to clipUrl(r, it)) })
        }
        Reply(200, Backend.obj("success" to true, "data" to data))
    }
    // Form as above with services or drivers: each clip, newest first
    route("POST", "api/v5/mobile/kinesis/reports/scores/individual-event-videos/") { r ->
        val data = clipsOf(r).sortedByDescending { dateOf(it) }.map { clip ->
            Backend.obj("lat" to clip.get("lat"), "lon" to clip.get("lon"), "date" to Backend.format(dateOf(clip), "dd/MM/yyyy"),
                "time" to Backend.format(dateOf(clip), "HH:mm"), "videoUrl" to clipUrl(r, clip), "start" to utc(clip))
        }
        Reply(200, Backend.obj("success" to true, "data" to data))
    }
    route("GET", "dashcam/clips/([^/]+)\\.mp4/", auth = false) { r ->
        val clip = arr("clips").firstOrNull { it.str("id") == r.path.removePrefix("dashcam/clips/").removeSuffix(".mp4/") }
            ?: return@route Reply(404, Backend.obj("detail" to "No such item."))
        Reply(200, "", "video/mp4", mp4(clip.str("id")))
    }
    // JSON: customer, company, name, email, fleet_size, phone
    route("POST", "vapi/v1/telematics/dashcam-marketing/contact/") { r ->
        val errors = JsonObject()
        if (r.param("name").isBlank()) errors.addProperty("name", "Missing.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(r.param("email"))) errors.addProperty("email", "Not an e-mail address.")
        if (!Regex("\\+*[0-9 ./]+").matches(r.param("phone")) || r.param("phone").count { it.isDigit() } < 7) errors.addProperty("phone", "Not a phone number.")
        if (errors.size() > 0) return@route Reply(400, Backend.obj("success" to false, "errors" to errors))
        remember("dashcam_enquiry", r)
        Reply(200, Backend.obj("success" to true))
    }
    route("GET", "promo/dashcams/", auth = false) {
        Reply(200, "<html><body><h1>Kinesis dashcams</h1><p>See what happened on the road: forward-facing cameras record every " +
            "harsh braking, acceleration, cornering and suspected incident, and the footage appears beside the event in the app.</p>" +
            "<p>Fill in the form below and we will call you back.</p></body></html>", "text/html")
    }
}

/**
 * The customer's clips of the asked event type in the period, for the selection sent: the vehicles in services and device_groups (every
 * vehicle with all_services), or the drivers in drivers and driver_groups (every driver with all_drivers). search_by 8 and 9 choose by
 * vehicle, the others by driver; a clip list opened from a row sends that row's vehicle or driver under the tile's search_by, so where
 * the named kind has no field, the other kind decides. An empty list chooses nothing.
 */
private fun Backend.clipsOf(r: Request): List<JsonObject> {
    val c = customerOf(r)
    val p = period(r)
    fun inGroups(o: JsonObject, key: String) = o.getAsJsonArray("groups").any { it.asString in r.list(key) }
    val services = vehicles(c).filter { r.param("all_services") == "true" || it.str("service_id") in r.list("services") || inGroups(it, "device_groups") }
        .map { it.str("service_id") }
    val drivers = drivers(c).filter { r.param("all_drivers") == "true" || it.str("driver_id") in r.list("drivers") || inGroups(it, "driver_groups") }
        .map { it.str("driver_id") }
    val vehicleFields = listOf("all_services", "services", "device_groups").any { it in r.params }
    val driverFields = listOf("all_drivers", "drivers", "driver_groups").any { it in r.params }
    val byVehicle = if (r.param("search_by") in listOf("8", "9")) vehicleFields || !driverFields else !driverFields
    return arr("clips").filter { clip -> vehicles(c).any { it.str("service_id") == clip.str("service_id") } && clip.str("type") == r.param("event_type") &&
        inPeriod(dateOf(clip), p) && if (byVehicle) clip.str("service_id") in services else clip.str("driver_id") in drivers }
}

private fun clipUrl(r: Request, clip: JsonObject) = "http://${r.headers["host"]}/dashcam/clips/${clip.str("id")}.mp4"

private fun Backend.utc(clip: JsonObject) = java.text.SimpleDateFormat(CLIP_DATE, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(dateOf(clip))

private fun fmt(decimals: Int, v: Double) = String.format(Locale.US, "%.${decimals}f", v)

/** A small MP4 file: ftyp, a movie header of ten seconds and the clip id in a free box. */
private fun mp4(id: String): ByteArray {
    val label = id.toByteArray()
    val b = ByteBuffer.allocate(24 + 108 + 8 + 8 + label.size)
    b.putInt(24).put("ftyp".toByteArray()).put("isom".toByteArray()).putInt(512).put("isommp41".toByteArray())
    b.putInt(116).put("moov".toByteArray()).putInt(108).put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(10000)
        .putInt(0x00010000).putShort(0x0100.toShort()).put(ByteArray(10))
    for (m in intArrayOf(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)) b.putInt(m)
    b.put(ByteArray(24)).putInt(1)
    b.putInt(8 + label.size).put("free".toByteArray()).put(label)
    return b.array().copyOf(b.position())
}
