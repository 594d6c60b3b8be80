/*
 * Part of the backend stand-in (see Backend.kt): contact us (old and new), NPS, and the CMS the marketing page reads.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

private val validEmail = Regex("^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$")
private val validPhone = Regex("^[+]*[\\s\\./0-9]*\$")
private val formTypes = setOf("P", "D", "F", "T", "C", "V", "R", "Q")

fun Backend.contactRoutes() {
    // Old contact form: JSON customer, description, name, email; the app looks for "true" in the reply
    route("POST", "api/v4/mobile/kinesis/contact-us/") { r ->
        val errors = JsonObject()
        if (customerOf(r).isEmpty()) errors.add("customer", fieldError("Unknown customer."))
        for (f in listOf("name", "email", "description")) if (r.param(f).isBlank()) errors.add(f, fieldError("Missing."))
        if (r.param("email").isNotBlank() && !validEmail.matches(r.param("email").trim())) errors.add("email", fieldError("Not an e-mail address."))
        if (errors.size() > 0) Reply(200, Backend.obj("success" to false, "errors" to errors))
        else {
            Reply(200, Backend.obj("success" to true, "reference" to "C" + remember("contact_us_old", r)))
        }
    }
    // New contact form: JSON user_id, customer_surr_id, comments, name, email_address, contact_form_type, contact_number?, invoice?
    // Field errors come back as a ContactError (400); success carries the feedback id the NPS rating uses.
    route("POST", "vapi/v1/telematics/contactus/email/") { r ->
        val errors = JsonObject()
        val user = r.param("user_id")
        if (user.isBlank()) errors.add("user_id", fieldError("Missing."))
        else if (user != r.user!!.str("user_id")) errors.add("user_id", fieldError("Invalid user."))
        val allowed = r.user!!.getAsJsonArray("customers").map { it.asString }
        if (r.param("customer_surr_id") !in allowed) errors.add("customer_surr_id", fieldError("Invalid customer."))
        if (r.param("name").isBlank()) errors.add("name", fieldError("Missing."))
        val email = r.param("email_address").trim()
        if (email.isEmpty()) errors.add("email_address", fieldError("Missing."))
        else if (!validEmail.matches(email)) errors.add("email_address", fieldError("Not an e-mail address."))
        if (r.param("comments").isBlank()) errors.add("comments", fieldError("Missing."))
        if (r.param("contact_form_type") !in formTypes) errors.add("contact_form_type", fieldError("Unknown contact form type."))
        val phone = r.params["contact_number"]
        if (phone != null && (phone.isBlank() || !validPhone.matches(phone.trim()) || phone.none { it.isDigit() })) errors.add("contact_number", fieldError("Not a phone number."))
        if (r.param("invoice").length > 200) errors.add("invoice", fieldError("Longer than 200 characters."))
        if (errors.size() > 0) Reply(400, errors)
        else {
            val n = remember("contact_us", r)
            Reply(200, Backend.obj("success" to true, "feedback_id" to "FB-$n"))
        }
    }
    // NPS rating of a contact request: JSON feedback_id, score 0..10
    route("POST", "vapi/v1/telematics/contactus/nps/") { r ->
        val n = r.param("feedback_id").removePrefix("FB-").toIntOrNull()
        val contact = received["contact_us"]?.getOrNull((n ?: 0) - 1)
        val score = r.param("score").toIntOrNull()
        val errors = JsonObject()
        if (contact == null || contact["user_id"] != r.user!!.str("user_id")) errors.add("feedback_id", fieldError("Unknown feedback id."))
        if (score == null || score !in 0..10) errors.add("score", fieldError("Give a score from 0 to 10."))
        if (errors.size() > 0) Reply(400, Backend.obj("success" to false, "errors" to errors))
        else {
            remember("nps", r)
            Reply(200, Backend.obj("success" to true, "feedback_id" to r.param("feedback_id"), "score" to score))
        }
    }
    // CMS (R.string.cms_url under the server): the refs, newest (master) first
    route("GET", "cms/api/v2/", auth = false) { r ->
        val cms = data.getAsJsonObject("cms")
        if (r.param("access_token") != cms.str("access_token")) return@route Reply(400, Backend.obj("error" to "Invalid access token"))
        Reply(200, Backend.obj("refs" to cms.getAsJsonArray("refs").map { it.asJsonObject }.sortedByDescending { it.get("isMasterRef").asBoolean },
            "languages" to cms.getAsJsonArray("documents").map { it.asJsonObject.str("lang") }.distinct()))
    }
    // CMS documents of a ref in a language: ?ref=&lang=&access_token=
    route("GET", "cms/api/v2/documents/search/", auth = false) { r ->
        val cms = data.getAsJsonObject("cms")
        if (r.param("access_token") != cms.str("access_token")) return@route Reply(400, Backend.obj("error" to "Invalid access token"))
        if (cms.getAsJsonArray("refs").none { it.asJsonObject.str("ref") == r.param("ref") }) return@route Reply(404, Backend.obj("error" to "Ref not found"))
        val host = r.headers["host"] ?: "127.0.0.1"
        val docs = cms.getAsJsonArray("documents").map { it.asJsonObject }
            .filter { it.str("ref") == r.param("ref") && (r.param("lang").isEmpty() || r.param("lang") == "*" || it.str("lang").equals(r.param("lang"), true)) }
        Reply(200, Backend.obj("page" to 1, "total_results_size" to docs.size, "results" to docs.map { d ->
            Backend.obj("id" to d.str("id"), "type" to d.str("type"), "lang" to d.str("lang"), "data" to Backend.obj(
                "title" to d.getAsJsonArray("title").map { Backend.obj("type" to "heading1", "text" to it.asString) },
                "body" to d.getAsJsonArray("body").map { Backend.obj("type" to "paragraph", "text" to it.asString) },
                "image" to if (d.str("image").isEmpty()) null else Backend.obj("url" to "http://$host/cms/images/" + d.str("image"), "alt" to d.getAsJsonArray("title")[0].asString)))
        }))
    }
    // The documents' images: a plain PNG in the document's colour
    route("GET", "cms/images/([^/]+)/", auth = false) { r ->
        val name = r.path.removePrefix("cms/images/").trimEnd('/')
        val doc = data.getAsJsonObject("cms").getAsJsonArray("documents").map { it.asJsonObject }.firstOrNull { it.str("image") == name }
            ?: return@route Reply(404, Backend.obj("detail" to "No such item."))
        Reply(200, "", "image/png", png(doc.str("image_color").ifEmpty { "#888888" }, 96, 48))
    }
}

/** A field's error as the backend sends it: a list of one message. */
private fun fieldError(message: String) = JsonArray().apply { add(message) }

/** A width x height PNG of one colour ("#RRGGBB"). */
private fun png(color: String, width: Int, height: Int): ByteArray {
    val rgb = color.removePrefix("#").chunked(2).map { it.toInt(16).toByte() }
    val raw = ByteArrayOutputStream()
    repeat(height) { raw.write(0); repeat(width) { rgb.forEach { b -> raw.write(b.toInt()) } } }
    val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    fun chunk(type: String, body: ByteArray) {
        out.write(int(body.size))
        val typed = type.toByteArray() + body
        out.write(typed)
        out.write(int(CRC32().apply { update(typed) }.value.toInt()))
    }
    chunk("IHDR", int(width) + int(height) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", idat)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
