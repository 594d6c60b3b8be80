package com.ixlavio.kinesis

import android.view.View
import com.ixlavio.kinesis.constants.ContactsConstants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.views.fragments.*
import com.ixlavio.kinesis.views.fragments.invoices.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NicScratchTest : AppTestBase() {
    fun step(name: String, block: () -> Unit) {
        try { block() } catch (e: Throwable) { println("NIC FAIL $name: $e"); e.printStackTrace(System.out) }
    }
    @Test
    fun smoke() {
        login()
        waitForScreen<MainMenuFragment>()
        step("invoices") {
            activity.NavigateToFragment(Fragments.Invoice_Tiles)
            waitForScreen<InvoiceTileFragment>()
            click(R.id.invoice_button_latest_invoices)
            val picker = waitForScreen<InvoicePickerFragment>()
            waitFor("rows") { picker.listView.adapter != null && picker.listView.adapter.count > 0 }
            println("NIC invoices: " + screenText())
            picker.listView.performItemClick(picker.listView.getChildAt(0) ?: View(activity), 0, 0)
            val pdf = waitForScreen<ShowPDFFragment>()
            waitFor("pdf") { pdf.pdfFile != null }
            println("NIC pdf: " + pdf.pdfFile + " size " + pdf.pdfFile!!.length() + " pages " + (pdf.view!!.findViewById<android.widget.LinearLayout>(R.id.pdf_pages).childCount))
            click(R.id.email_pdf)
            println("NIC email: " + shadowOf(activity).nextStartedActivity)
        }
        step("notifications") {
            NotificationHelper.getInstance().selectedNotificationType = 1
            activity.NavigateToFragment(Fragments.NotificationList)
            val list = waitForScreen<SelectNotificationFragment>()
            waitFor("notifs", 20000) { list.listView.adapter != null && list.listView.adapter.count > 0 }
            for (i in 0 until 20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20) }
            println("NIC notifs: " + list.listView.adapter.count + " step " + list.stepCount + " " + screenText().take(20))
            list.listView.performItemClick(list.listView.getChildAt(0) ?: View(activity), 0, 0)
            waitForScreen<NotificationMapFragment>()
            println("NIC map: " + screenText())
            activity.NavigateToFragment(Fragments.Notification_Menu)
            waitForScreen<NotificationMenuFragment>()
            for (i in 0 until 20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20) }
            println("NIC menu: " + screenText() + " received " + backend.received.keys)
        }
        step("contact") {
            ContactHelper.getInstance().currentContact = ContactsConstants.ContactQueryTypes.Report_Problem
            activity.NavigateToFragment(Fragments.Contact_Us)
            val c = waitForScreen<NewContactUsFragment>()
            (c.view!!.findViewById<com.ixlavio.kinesis.customcomponents.ComboEditBox>(R.id.text_cuf_description)).setText("Broken tracker")
            click(R.id.button_cuf_submit)
            waitFor("nps") { c.view!!.findViewById<View>(R.id.slider_layout).visibility == View.VISIBLE }
            println("NIC nps id " + ContactHelper.getInstance().npsID)
        }
        step("marketing") {
            activity.NavigateToFragment(Fragments.Driver_Performance_Marketing_Page)
            val m = waitForScreen<MarketingFragment>()
            waitFor("cms") { m.mTitle.text.isNotEmpty() }
            println("NIC marketing: " + screenText())
        }
    }
}
