/*
 * Part of the backend stand-in (see Backend.kt): invoices list, search, PDF link and the PDF files.
 */
package backend

import com.google.gson.JsonObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date

fun Backend.invoiceRoutes() {
    // All invoices of the customer, newest first: GET ?customer=
    route("GET", "api/v2/mobile/invoices/") { r ->
        val c = customerOf(r)
        if (c.isEmpty()) return@route Reply(400, Backend.obj("detail" to "Unknown customer."))
        invoiceReply(invoicesOf(c))
    }
    // Search: JSON customer, search_type amount / invoice_no / month ("MM-yyyy") / date_range (start_date, end_date "dd-MM-yyyy")
    route("POST", "api/v2/mobile/invoices/search/") { r ->
        val c = customerOf(r)
        if (c.isEmpty()) return@route Reply(400, Backend.obj("detail" to "Unknown customer."))
        val all = invoicesOf(c)
        when (r.param("search_type")) {
            "invoice_no" -> {
                val no = r.param("invoice_no").trim()
                if (no.isEmpty()) Reply(400, Backend.obj("invoice_no" to listOf("Missing.")))
                else invoiceReply(all.filter { it.str("invoice_no").contains(no, ignoreCase = true) })
            }
            "amount" -> {
                val amount = parseAmount(r.param("amount"))
                if (amount == null) Reply(400, Backend.obj("amount" to listOf("Not an amount.")))
                else invoiceReply(all.filter { Math.abs(it.str("amount").toDouble() - amount) < 0.005 })
            }
            "month" -> {
                val m = Regex("(\\d{1,2})-(\\d{4})").matchEntire(r.param("month").trim())
                if (m == null || m.groupValues[1].toInt() !in 1..12) Reply(400, Backend.obj("month" to listOf("Enter a month as MM-yyyy.")))
                else invoiceReply(all.filter { i ->
                    val cal = Calendar.getInstance().apply { time = dateOf(i) }
                    cal.get(Calendar.MONTH) + 1 == m.groupValues[1].toInt() && cal.get(Calendar.YEAR) == m.groupValues[2].toInt()
                })
            }
            "date_range" -> {
                val from = try { Backend.parseDate(r.param("start_date")) } catch (e: Exception) { null }
                val to = try { Backend.parseDate(r.param("end_date")) } catch (e: Exception) { null }
                if (from == null || to == null) Reply(400, Backend.obj("detail" to "Enter start_date and end_date as dd-MM-yyyy."))
                else if (to.before(from)) Reply(400, Backend.obj("end_date" to listOf("The end date is before the start date.")))
                else invoiceReply(all.filter { inPeriod(dateOf(it), from to Date(to.time + 86_400_000L)) })
            }
            else -> Reply(400, Backend.obj("search_type" to listOf("Choose amount, invoice_no, month or date_range.")))
        }
    }
    // The link of an invoice's PDF on this server: JSON customer, invoice_no
    route("POST", "api/v2/mobile/invoices/pdf_url/") { r ->
        val c = customerOf(r)
        val invoice = invoicesOf(c).firstOrNull { it.str("invoice_no") == r.param("invoice_no") }
            ?: return@route Reply(404, Backend.obj("detail" to "No such item."))
        val host = r.headers["host"] ?: "127.0.0.1"
        Reply(200, Backend.obj("pdf_url" to "http://$host/invoices/pdf/" + URLEncoder.encode(invoice.str("invoice_no"), "UTF-8") + ".pdf",
            "invoice_no" to invoice.str("invoice_no")))
    }
    // The PDF itself (fetched without the token, as a plain link)
    route("GET", "invoices/pdf/([^/]+)\\.pdf/", auth = false) { r ->
        val no = URLDecoder.decode(r.path.removePrefix("invoices/pdf/").removeSuffix(".pdf/"), "UTF-8")
        val invoice = arr("invoices").firstOrNull { it.str("invoice_no") == no } ?: return@route Reply(404, Backend.obj("detail" to "No such item."))
        val customer = arr("customers").firstOrNull { it.str("customer_id") == invoice.str("customer") } ?: JsonObject()
        Reply(200, "", "application/pdf", invoicePdf(listOf("Invoice " + no, customer.str("customer_name"),
            "Date: " + Backend.format(dateOf(invoice), "dd/MM/yyyy"), "Amount: " + invoice.str("amount") + " " + invoice.str("currency"))))
    }
}

private fun Backend.invoicesOf(customer: String) = arr("invoices").filter { it.str("customer") == customer }.sortedByDescending { dateOf(it).time }

private fun Backend.invoiceReply(list: List<JsonObject>) = Reply(200, Backend.obj("count" to list.size, "results" to list.map {
    Backend.obj("invoice_no" to it.str("invoice_no"), "invoice_date" to Backend.format(dateOf(it), "yyyy-MM-dd"),
        "invoice_amount" to it.str("amount"), "invoice_currency" to it.str("currency"))
}))

/** "1,250.50", "1250.5" or "89,99" as a number; null when it is none. */
private fun parseAmount(s: String): Double? {
    var t = s.trim().replace(" ", "")
    t = if (t.contains(".") || Regex(".*,\\d{3}").matches(t)) t.replace(",", "") else t.replace(",", ".")
    return t.toDoubleOrNull()?.takeIf { !it.isNaN() && it >= 0 }
}

/** A one-page A4 PDF with the lines in Helvetica, offsets computed. */
private fun invoicePdf(lines: List<String>): ByteArray {
    val text = StringBuilder("BT /F1 20 Tf 72 770 Td")
    lines.forEachIndexed { i, l ->
        text.append(if (i == 0) "" else " 0 -28 Td").append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").filter { it.code in 32..126 }).append(") Tj")
        if (i == 0) text.append(" /F1 14 Tf")
    }
    text.append(" ET")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${text.length} >>\nstream\n$text\nendstream")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> val at = out.length; out.append("${i + 1} 0 obj\n$o\nendobj\n"); at }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}
