/*
 * Stand-in for the vendor's telematics REST server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers the endpoints the app calls, computing each answer from the request and the
 * sample fleet in fleet.json (dates there are day offsets from the day the server starts).
 * Start it with `Backend(port).start()`, or `main` for the README's start command.
 * Each area's endpoints are in the *Routes.kt files beside this one.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    /** Form fields or the top level of a JSON body, as strings (arrays joined by commas). */
    val params: Map<String, String> by lazy {
        val out = HashMap<String, String>(query)
        val trimmed = body.trim()
        if (trimmed.startsWith("{")) {
            for ((k, v) in json.entrySet()) out[k] = if (v.isJsonArray) v.asJsonArray.joinToString(",") { it.asString } else if (v.isJsonPrimitive) v.asString else v.toString()
        } else out.putAll(Backend.parseForm(trimmed))
        out
    }
    val json: JsonObject by lazy { if (body.trim().startsWith("{")) JsonParser.parseString(body).asJsonObject else JsonObject() }
    var user: JsonObject? = null
    fun param(name: String) = params[name] ?: ""
    /** A list sent either as a JSON array or as a comma-separated / repeated form value. */
    fun list(name: String): List<String> {
        val e = json.get(name)
        if (e != null && e.isJsonArray) return e.asJsonArray.map { it.asString }
        return param(name).split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}

class Reply(val status: Int, val body: String, val type: String = "application/json", val bytes: ByteArray? = null) {
    constructor(status: Int, json: JsonElement) : this(status, json.toString())
}

class Backend(private val port: Int = 0, dataFile: File = File("stubs/backend/fleet.json")) {
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    /** Today at midnight, the day the server started: data dates are offsets from it. */
    val today: Calendar = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
    // The connection threads share these two maps.
    val tokens = ConcurrentHashMap<String, JsonObject>()
    /** What the app posted, by endpoint name (kept through remember): read by later answers (read marks, the NPS feedback id) and by tests. */
    val received = ConcurrentHashMap<String, MutableList<Map<String, String>>>()
    private val routes = ArrayList<Triple<String, Regex, (Request) -> Reply>>()
    private var server: ServerSocket? = null

    init {
        coreRoutes()
        journeyRoutes()
        mapRoutes()
        performanceRoutes()
        vehicleRoutes()
        notificationRoutes()
        invoiceRoutes()
        contactRoutes()
    }

    /** Registers a handler for a method and a path pattern (a regex over the path without the leading slash). */
    fun route(method: String, pattern: String, auth: Boolean = true, handler: (Request) -> Reply) {
        routes.add(Triple(method, Regex(pattern), { r: Request -> if (auth && !authorise(r)) Reply(401, obj("detail" to "Token refused.")) else handler(r) }))
    }

    /** Serves on 127.0.0.1, one thread a connection; returns the port. */
    fun start(): Int {
        val s = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = s
        Thread {
            while (!s.isClosed) {
                val c = try { s.accept() } catch (e: Exception) { break }
                Thread { c.use { serve(it) } }.apply { isDaemon = true }.start()
            }
        }.apply { isDaemon = true }.start()
        return s.localPort
    }

    fun stop() { server?.close() }

    val url: String get() = "http://127.0.0.1:${server!!.localPort}/"

    private fun serve(c: Socket) {
        val input = BufferedInputStream(c.getInputStream())
        fun line(): String {
            val b = StringBuilder()
            while (true) { val ch = input.read(); if (ch < 0 || ch == '\n'.code) break; if (ch != '\r'.code) b.append(ch.toChar()) }
            return b.toString()
        }
        val first = line().split(" ")
        if (first.size < 2) return
        val headers = HashMap<String, String>()
        while (true) { val h = line(); if (h.isEmpty()) break; headers[h.substringBefore(":").trim().lowercase()] = h.substringAfter(":").trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0)
        var read = 0
        while (read < body.size) { val n = input.read(body, read, body.size - read); if (n < 0) break; read += n }
        val target = first[1]
        val reply = try {
            val path = target.substringBefore("?").replace(Regex("/+"), "/").trim('/') + "/"
            val req = Request(first[0], path, parseForm(if (target.contains("?")) target.substringAfter("?") else ""), headers, body.toString(Charsets.UTF_8))
            val r = routes.firstOrNull { it.first == req.method && it.second.matches(path) }
            r?.third?.invoke(req) ?: Reply(404, obj("detail" to "No such item."))
        } catch (e: Exception) {
            Reply(500, obj("detail" to e.toString()))
        }
        val bytes = if (reply.bytes != null) reply.bytes else reply.body.toByteArray()
        val out = c.getOutputStream()
        out.write(("HTTP/1.1 ${reply.status} ${if (reply.status < 400) "OK" else "Error"}\r\nContent-Type: ${reply.type}\r\n" +
            "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(bytes)
        out.flush()
    }

    private fun authorise(r: Request): Boolean {
        val token = r.headers["authorization"]?.removePrefix("Token ")?.trim() ?: return false
        r.user = tokens[token] ?: return false
        return true
    }

    /** Keeps the request's fields under the name; returns how many that name now holds. */
    fun remember(name: String, r: Request): Int {
        val list = received.computeIfAbsent(name) { CopyOnWriteArrayList() }
        return synchronized(list) { list.add(r.params); list.size }
    }

    // ---- data helpers ----

    fun arr(name: String): List<JsonObject> = data.getAsJsonArray(name)?.map { it.asJsonObject } ?: listOf()

    /** The customers the logged-in user may see; a request's `customer` must be one of them. */
    fun customerOf(r: Request): String {
        val c = r.param("customer")
        val allowed = r.user?.getAsJsonArray("customers")?.map { it.asString } ?: listOf()
        return if (c in allowed) c else ""
    }

    fun vehicles(customer: String) = arr("vehicles").filter { it.str("customer") == customer }
    fun drivers(customer: String) = arr("drivers").filter { it.str("customer") == customer }
    fun groups(customer: String) = arr("groups").filter { it.str("customer") == customer }

    /** The date a data item falls on: its `day` offset from today and its `time` ("HH:mm"). */
    fun dateOf(o: JsonObject, dayKey: String = "day", timeKey: String = "time"): Date {
        val c = today.clone() as Calendar
        c.add(Calendar.DAY_OF_MONTH, o.get(dayKey)?.asInt ?: 0)
        val t = (o.get(timeKey)?.asString ?: "00:00").split(":")
        c.set(Calendar.HOUR_OF_DAY, t[0].toInt()); c.set(Calendar.MINUTE, t.getOrElse(1) { "0" }.toInt())
        return c.time
    }

    /**
     * The period a request asks for: `date_preset` 11 today, 12 yesterday, 13 the last 7 days up to today, 14 the last 30 days, or a
     * start and end date under any of the names the app sends. The end is exclusive.
     */
    fun period(r: Request): Pair<Date, Date> {
        val start = listOf("date_start_utc", "date_start", "start_date").map { r.param(it) }.firstOrNull { it.isNotEmpty() }
        val end = listOf("date_end_utc", "date_end", "end_date").map { r.param(it) }.firstOrNull { it.isNotEmpty() }
        if (start != null && end != null) {
            val e = parseDate(end)
            val endDay = if (isDateOnly(end)) Date(e.time + 86_400_000L) else e
            return parseDate(start) to endDay
        }
        val from = today.clone() as Calendar
        val to = today.clone() as Calendar
        to.add(Calendar.DAY_OF_MONTH, 1)
        when (r.param("date_preset")) {
            "12" -> { from.add(Calendar.DAY_OF_MONTH, -1); to.add(Calendar.DAY_OF_MONTH, -1) }
            "13" -> from.add(Calendar.DAY_OF_MONTH, -6)
            "14" -> from.add(Calendar.DAY_OF_MONTH, -29)
        }
        return from.time to to.time
    }

    fun inPeriod(d: Date, p: Pair<Date, Date>) = !d.before(p.first) && d.before(p.second)

    /** The user's distance unit: the request's `distance_unit`, else the user's own; "1" is miles, any other kilometres. */
    fun miles(r: Request) = r.param("distance_unit").ifEmpty { r.user?.str("distance_unit") ?: "" } == "1"

    fun issueToken(user: JsonObject): String {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = user
        return t
    }

    // ---- login, positions, telematics objects and groups ----

    private fun coreRoutes() {
        route("GET", "api/v4/mobile/login/", auth = false) { r ->
            val basic = r.headers["authorization"]?.removePrefix("Basic ")?.trim() ?: ""
            val pair = try { String(Base64.getDecoder().decode(basic)).split(":", limit = 2) } catch (e: IllegalArgumentException) { listOf() }
            val user = arr("users").firstOrNull { pair.size == 2 && it.str("username") == pair[0] && it.str("password") == pair[1] }
            if (user == null) Reply(200, obj("success" to false, "detail" to "Wrong user name or password."))
            else Reply(200, obj("success" to true, "token" to issueToken(user), "permissions" to user.get("permissions"),
                "user_config" to obj("user_id" to user.get("user_id"), "user_first_name" to user.get("first_name"),
                    "user_last_name" to user.get("last_name"), "user_distance_unit" to user.get("distance_unit"),
                    "user_email" to user.get("email"),
                    "customer_list" to JsonArray().also { a -> user.getAsJsonArray("customers").forEach { id -> a.add(arr("customers").first { it.str("customer_id") == id.asString }) } })))
        }
        // The last position of each unit of the customer, with the device groups
        route("GET", "(vapi/v1/mobile/telematics/device-positions|api/v4/mobile/kinesis/device-live-positions)/") { r ->
            val c = customerOf(r)
            Reply(200, obj("devices" to vehicles(c).map { positionOf(it, miles(r)) },
                "device_groups" to groups(c).filter { it.str("type") == "vehicle" }.map { groupOf(it, vehicles(c)) }))
        }
        // Telematics objects: each unit with its driver
        route("GET", "api/v4/mobile/kinesis/telematics-objects/") { r ->
            Reply(200, obj("telematics_objects" to vehicles(customerOf(r)).map { v ->
                val d = driver(v.str("driver_id"))
                obj("telematics_object_id" to "T" + v.str("id"), "driver_id" to v.str("driver_id"), "driver_name" to d.str("driver_name"),
                    "mobile_phone" to d.str("mobile_phone"), "service_id" to v.str("service_id"),
                    "vehicle_registration" to v.str("vehicle_registration"), "cardpack_ref" to "CP" + v.str("id"), "type" to v.str("type"))
            }))
        }
        // Telematics object groups; type "3" is a driver group
        route("GET", "api/v4/mobile/kinesis/telematics-object-groups/") { r ->
            val c = customerOf(r)
            Reply(200, obj("telematics_object_groups" to groups(c).map { g -> groupOf(g, if (g.str("type") == "driver") drivers(c) else vehicles(c)) }))
        }
    }

    fun driver(id: String): JsonObject = arr("drivers").firstOrNull { it.str("driver_id") == id } ?: JsonObject()

    private fun groupOf(g: JsonObject, members: List<JsonObject>) = obj("id" to g.str("id"), "name" to g.str("name"), "color" to g.str("color"),
        "type" to if (g.str("type") == "driver") "3" else "2", "members" to members.count { m -> m.getAsJsonArray("groups").any { it.asString == g.str("id") } })

    /** A unit's last position; the data's speed is in mph. */
    fun positionOf(v: JsonObject, miles: Boolean): JsonObject {
        val d = driver(v.str("driver_id"))
        val group = arr("groups").firstOrNull { g -> v.getAsJsonArray("groups").any { it.asString == g.str("id") } }
        val driverGroup = arr("groups").firstOrNull { g -> d.getAsJsonArray("groups")?.any { it.asString == g.str("id") } ?: false }
        return obj("id" to v.get("id"), "service_id" to v.str("service_id"), "vehicle_registration" to v.str("vehicle_registration"),
            "driver_id" to v.str("driver_id"), "driver_name" to d.str("driver_name"), "driver_name_list_display" to d.str("driver_name"),
            "mobile_phone" to d.str("mobile_phone"), "lat" to v.get("lat"), "lon" to v.get("lon"), "speed" to fromMiles(v.get("speed").asInt, miles),
            "speed_measure_text" to if (miles) "mph" else "km/h", "direction" to v.get("direction"), "ignition" to v.str("ignition"),
            "street" to v.str("street"), "town" to v.str("town"), "post_code" to v.str("post_code"), "country" to v.str("country"),
            "time" to format(dateOf(v)), "groups" to v.get("groups"), "device_groups" to v.get("groups"), "driver_groups" to d.get("groups"),
            "device_group_color" to (group?.str("color") ?: ""), "group_color" to (group?.str("color") ?: ""),
            "driver_group_color" to (driverGroup?.str("color") ?: ""), "private_vehicle" to false, "visible" to true)
    }

    companion object {
        fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

        private val formats = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "dd-MM-yyyy")
        fun isDateOnly(s: String) = !s.contains(":")
        fun parseDate(s: String): Date {
            for (f in formats) try {
                val fmt = SimpleDateFormat(f)
                fmt.isLenient = false
                return fmt.parse(s.replace("Z", ""))
            } catch (e: Exception) {}
            throw IllegalArgumentException("bad date $s")
        }
        fun format(d: Date, f: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(f).format(d)
        /** A speed or distance the data gives in miles, in the user's unit. */
        fun fromMiles(n: Number, miles: Boolean): Long = if (miles) n.toLong() else Math.round(n.toDouble() * 1.609344)

        fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
            val o = JsonObject()
            for ((k, v) in pairs) o.add(k, toJson(v))
            return o
        }
        fun toJson(v: Any?): JsonElement = when (v) {
            null -> com.google.gson.JsonNull.INSTANCE
            is JsonElement -> v
            is Number -> com.google.gson.JsonPrimitive(v)
            is Boolean -> com.google.gson.JsonPrimitive(v)
            is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(toJson(it)) } }
            else -> com.google.gson.JsonPrimitive(v.toString())
        }

        @JvmStatic fun main(args: Array<String>) {
            val b = Backend(args.firstOrNull()?.toInt() ?: 8089)
            b.start()
            println("Backend stand-in on ${b.url}")
            Thread.currentThread().join()
        }
    }
}

fun JsonObject.str(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
