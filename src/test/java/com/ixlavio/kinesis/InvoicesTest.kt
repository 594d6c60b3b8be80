/*
 * Drives the invoices screens of the running app under Robolectric and checks them against the
 * test backend's invoice data for customer 100. openInvoices logs in and opens the invoices tile.
 * From there each test takes one route: the full list and one invoice's PDF, the number, amount
 * and month searches, or the date range calendar. rows reads every list row through the adapter,
 * and numbers waits for the result screen and keeps each row's invoice number. The expected lists
 * built from invoices() can then be compared in the app's own newest-first order.
 */
package com.ixlavio.kinesis

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoicePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchByFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceTileFragment
import com.ixlavio.kinesis.views.fragments.invoices.ShowPDFFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Invoices: all of them, the searches, an invoice's PDF and e-mailing it. */
class InvoicesTest : AppTestBase() {

    /**
     * Runs every task already queued on the main looper, so that work a click posted, such as a
     * fragment change, has finished before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openInvoices() {
        login()
        waitForScreen<MainMenuFragment>()
        // The tile is polled before it is clicked, because first would throw if no invoices tile
        // were laid out yet.
        waitFor("invoices tile") { tiles(current()!!).any { it.menuType.buttonType == MenuItem.Invoices } }
        tiles(current()!!).first { it.menuType.buttonType == MenuItem.Invoices }.performClick()
        idle()
        waitForScreen<InvoiceTileFragment>()
    }

    /** Customer 100's invoices in the data, newest first. */
    private fun invoices(): List<JsonObject> = backend.arr("invoices").filter { it.get("customer").asString == "100" }.sortedByDescending { backend.dateOf(it).time }

    private fun list(): ListView = current()!!.view!!.findViewById(android.R.id.list)

    /**
     * getView with a null convertView builds each row fresh from the adapter, so rows off screen
     * are read too. Each row is its list of screen texts, which the tests read as date, invoice
     * number and amount at indexes 0, 1 and 2.
     */
    private fun rows(): List<List<String>> = (0 until list().adapter.count).map { screenText(list().adapter.getView(it, null, list())) }

    private fun numbers(): List<String> { waitForScreen<InvoicePickerFragment>(); return rows().map { it[1] } }

    /** From the search-by tiles, a search of [tile] with [text] typed, sent with the IME's done action. */
    private fun search(tile: Int, text: String) {
        click(tile)
        waitForScreen<InvoiceSearchFragment>()
        find<EditText>(R.id.searchedittext).setText(text)
        find<EditText>(R.id.searchedittext).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
    }

    @Test
    fun allInvoicesShowDateNumberAndAmountThenThePdfIsShownAndEmailed() {
        // An invoice with no currency on record: its amount is shown in pounds
        val noCurrency = invoices()[1].apply { addProperty("currency", "") }
        // The currency was blanked before the screens open, so the list the app loads afterwards
        // is built from the changed record.
        openInvoices()
        click(R.id.invoice_button_latest_invoices)
        waitForScreen<InvoicePickerFragment>()
        val all = invoices()
        // Row 1 is that same invoice, since both the rows and invoices() are newest first. Its
        // amount still gets the pound sign.
        assertEquals("£" + noCurrency.get("amount").asString, rows()[1][2])
        assertEquals(all.map { it.get("invoice_no").asString }, rows().map { it[1] })
        val first = rows()[0]
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(backend.dateOf(all[0])), first[0])
        assertTrue(first[2], first[2].startsWith("£") && first[2].endsWith("1,250.00"))
        // indexOfFirst finds the euro invoice's place in the sorted data, which is also its row
        // because the assertion above proved both orders equal. If there were no euro invoice, -1
        // would make the row lookup throw.
        val euro = rows()[all.indexOfFirst { it.get("currency").asString == "EUR" }]
        assertTrue(euro[2], euro[2].startsWith("€") && euro[2].endsWith("2,075.40"))

        // Its PDF: fetched through its link into a file, then offered for e-mail
        list().performItemClick(list().adapter.getView(2, null, list()), 2, 2)
        idle()
        waitForScreen<ShowPDFFragment>()
        // The e-mail button is only made visible once the PDF is there, so this wait also waits
        // for the download.
        waitFor("pdf") { find<View>(R.id.email_pdf).visibility == View.VISIBLE }
        assertEquals(all[2].get("invoice_no").asString, find<TextView>(R.id.pdf_invoice_number).text.toString())
        click(R.id.email_pdf)
        // The app wraps the send intent in a chooser, so the ACTION_SEND intent with the PDF is
        // read from the chooser's EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.ixlavio.kinesis.fileprovider", uri.authority)
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as text
        // for its header and the invoice string without decoding errors.
        val text = String(activity.contentResolver.openInputStream(uri)!!.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-") && text.contains("(Invoice ${all[2].get("invoice_no").asString})"))
    }

    @Test
    fun searchesByNumberAmountAndMonthAndAnEmptyFieldIsRefused() {
        openInvoices()
        click(R.id.invoice_button_search_invoices)
        waitForScreen<InvoiceSearchByFragment>()
        search(R.id.invoice_button_search_by_invoice_number, "10019")
        assertEquals(listOf("INV-10019"), numbers())
        // Two backs: the first leaves the results for the search page, and the second leaves that
        // page for the search-by tiles.
        activity.onBackPressed(); activity.onBackPressed()
        waitForScreen<InvoiceSearchByFragment>()

        search(R.id.invoice_button_search_by_amount, "89.99")
        assertEquals(invoices().filter { it.get("amount").asString == "89.99" }.map { it.get("invoice_no").asString }, numbers())
        // Only one back this time, so the amount search page stays open for the empty-field check.
        // Its fragment is kept to compare identity later.
        activity.onBackPressed()
        val amountPage = waitForScreen<InvoiceSearchFragment>()

        // An empty amount is refused: the app stays on the search page and says so
        find<EditText>(R.id.searchedittext).setText("")
        click(R.id.searchbutton)
        waitFor("refusal") { ShadowToast.getLatestToast() != null }
        // Identity check with ===: the refusal must not have replaced the page, not even with
        // another instance of the same fragment.
        assertTrue(current() === amountPage)
        activity.onBackPressed()
        waitForScreen<InvoiceSearchByFragment>()

        // By month and year: the month of the invoice 12 days old
        val month = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -12) }
        click(R.id.invoice_button_search_by_month)
        waitForScreen<InvoiceSearchFragment>()
        // The month picker opens on this month
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, find<NumberPicker>(R.id.month_spinner).value)
        // Calendar.MONTH counts from 0 and the picker counts from 1, so a date in January gives
        // picker value 1. The year comes from the same calendar, so a run in early January
        // searches December of the year before.
        find<NumberPicker>(R.id.month_spinner).value = month.get(Calendar.MONTH) + 1
        find<NumberPicker>(R.id.year_spinner).value = month.get(Calendar.YEAR)
        click(R.id.searchbutton)
        // The expected list keeps invoices() order, newest first, and holds the invoices whose
        // date falls in that month and year.
        val expected = invoices().filter { Calendar.getInstance().apply { time = backend.dateOf(it) }.let { c -> c.get(Calendar.MONTH) == month.get(Calendar.MONTH) && c.get(Calendar.YEAR) == month.get(Calendar.YEAR) } }
        // Pins the data, so the month must hold this invoice and the comparison below cannot pass
        // on two empty lists.
        assertTrue(expected.any { it.get("invoice_no").asString == "INV-10027" })
        waitFor("month results") { current() is InvoicePickerFragment }
        assertEquals(expected.map { it.get("invoice_no").asString }, numbers())
    }

    /** Picks the day [daysAgo] in the calendar dialog the date text [id] opens. */
    private fun pickDate(id: Int, daysAgo: Int) {
        click(id)
        // The calendar dialog is found by its fragment tag "A". The cast fails the test if no
        // fragment, or another kind of fragment, has that tag.
        val dialog = activity.supportFragmentManager.findFragmentByTag("A") as DialogFragment
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        // DatePicker takes a zero-based month, as Calendar returns it, so the three fields pass
        // straight through.
        dialog.requireView().findViewWithTag<DatePicker>("date_picker").updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.requireView().findViewWithTag<View>("done").performClick()
        idle()
    }

    /**
     * The Long literal keeps the product from overflowing Int. For example, 40 × 86,400,000 is
     * 3,456,000,000, which is above Int's maximum of 2,147,483,647. The result is in the screen's
     * dd/MM/yyyy form.
     */
    private fun daysAgo(n: Int): String = SimpleDateFormat("dd/MM/yyyy").format(Date(System.currentTimeMillis() - n * 86_400_000L))

    @Test
    fun dateRangeKeepsTheEndWithin31DaysOfTheStartAndNotAfterToday() {
        // A fresh app's range: today to today (the helper outlives a test in this process)
        InvoiceHelper.instance.startDate = SimpleDateFormat("dd-MM-yyyy").format(Date())
        InvoiceHelper.instance.endDate = InvoiceHelper.instance.startDate
        openInvoices()
        click(R.id.invoice_button_search_invoices)
        waitForScreen<InvoiceSearchByFragment>()
        click(R.id.invoice_button_search_by_date_range)
        waitForScreen<InvoiceDatePickerFragment>()
        // A start 40 days ago pulls the end (today) back to 31 days after it
        pickDate(R.id.start_date_value, 40)
        // Worked case: a start 40 days ago leaves today 40 days after it, which is over 31. The
        // end therefore becomes 40 − 31 = 9 days ago.
        assertEquals(daysAgo(40), find<TextView>(R.id.start_date_value).text.toString())
        assertEquals(daysAgo(9), find<TextView>(R.id.end_date_value).text.toString())
        // An end later than that is refused by the calendar: it stays 31 days after the start
        pickDate(R.id.end_date_value, 0)
        assertEquals(daysAgo(9), find<TextView>(R.id.end_date_value).text.toString())
        // and so is an end before the start
        pickDate(R.id.end_date_value, 45)
        // An end 45 days ago would fall before the start, so the end is left on the start date, 40
        // days ago.
        assertEquals(daysAgo(40), find<TextView>(R.id.end_date_value).text.toString())
        pickDate(R.id.end_date_value, 20)
        click(R.id.specific_date_select)
        // A record's "day" field is its offset from today, negative in the past, so age is its
        // negation. With start 40 and end 20 the window is 20..40 inclusive: day -25 gives age 25
        // and is kept, while day -12 is dropped.
        val expected = invoices().filter { val age = -it.get("day").asInt; age in 20..40 }.map { it.get("invoice_no").asString }
        assertEquals(listOf("INV-10019"), expected)
        waitFor("range results") { current() is InvoicePickerFragment }
        // The app's result rows must list the same single invoice in the same order.
        assertEquals(expected, numbers())
    }
}
