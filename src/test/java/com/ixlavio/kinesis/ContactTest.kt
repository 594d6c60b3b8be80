package com.ixlavio.kinesis

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.customcomponents.KinesisCallButton
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.views.fragments.ContactMenuFragment
import com.ixlavio.kinesis.views.fragments.EmptyMenuFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.MarketingFragment
import com.ixlavio.kinesis.views.fragments.NewContactUsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Contact us: the topics, a topic's form, the NPS rating, call us, and the driver-performance marketing page. */
class ContactTest : AppTestBase() {

    /**
     * Runs the tasks already queued on the main looper, so the clicks and fragment transactions
     * triggered by a tap take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until a tile of that type is attached under the current screen, its child menu pages
     * included, and returns the first one.
     */
    private fun tile(item: MenuItem): KinesisMenuButton {
        waitFor("tile $item") { tiles(current()!!).any { it.menuType.buttonType == item } }
        return tiles(current()!!).first { it.menuType.buttonType == item }
    }

    /**
     * The helpers build on one another: openTopic goes through this full path from the login
     * screen.
     */
    private fun openContactMenu(): ContactMenuFragment {
        login()
        waitForScreen<MainMenuFragment>()
        tile(MenuItem.Contact_Us).performClick()
        idle()
        return waitForScreen()
    }

    /**
     * The topic tiles live in the contact menu's child pages; tapping one replaces the screen with
     * the form.
     */
    private fun openTopic(item: MenuItem): NewContactUsFragment {
        openContactMenu()
        tile(item).performClick()
        idle()
        return waitForScreen()
    }

    /**
     * find casts to the inferred type, so a wrong id or a view of another class fails the test at
     * the cast.
     */
    private fun box(id: Int): ComboEditBox = find(id)

    @Test
    fun topicFormIsPrefilledSentAndThenRatedWithNps() {
        val menu = openContactMenu()
        // Two pages of topics: six, then two and the call-us row
        val pages = menu.childFragmentManager.fragments.filterIsInstance<EmptyMenuFragment>().sortedBy { it.fragmentID.ordinal }
        assertEquals(listOf(MenuItem.Report_A_Problem, MenuItem.Request_Additional_Device, MenuItem.Remove_Device, MenuItem.Change_Vehicle,
            MenuItem.Request_A_Callback, MenuItem.Invoice_Query), tiles(pages[0]).map { it.menuType.buttonType })
        // The call-us row is not among the tiles returned, so the second page lists only two.
        assertEquals(listOf(MenuItem.Suggest_New_Feature, MenuItem.Request_Training), tiles(pages[1]).map { it.menuType.buttonType })

        tile(MenuItem.Invoice_Query).performClick()
        idle()
        waitForScreen<NewContactUsFragment>()
        // The prefilled name and e-mail must match the backend's record for the user logged in as
        // "fleet".
        val fran = backend.arr("users").first { it.get("username").asString == "fleet" }
        assertEquals(fran.get("first_name").asString + " " + fran.get("last_name").asString, box(R.id.text_cuf_name).getText())
        assertEquals(fran.get("email").asString, box(R.id.text_cuf_email).getText())
        assertEquals(View.VISIBLE, find<View>(R.id.invoice_layout).visibility)
        assertEquals(View.GONE, find<View>(R.id.additional_devices_view).visibility)
        box(R.id.text_cuf_invoice).setText("INV-10027")
        box(R.id.text_cuf_description).setText("Charged twice")
        val sent = submitForm()
        // "Q" is the contact_form_type sent for an invoice query.
        assertEquals("Q", sent["contact_form_type"])
        assertEquals("INV-10027", sent["invoice"])
        assertEquals("Charged twice", sent["comments"])
        // The feedback id returned for the form is kept for the rating that follows.
        assertEquals("FB-1", ContactHelper.getInstance().npsID)

        // The rating: sent only once the slider is touched, then back to the main menu
        val slider = find<SeekBar>(R.id.nps_rating)
        // A submit before the slider is touched must send nothing.
        click(R.id.nps_submit)
        assertNull(backend.received["nps"])
        // The start of a touch is reported by hand, because setting progress from code does not
        // call onStartTrackingTouch.
        shadowOf(slider).onSeekBarChangeListener.onStartTrackingTouch(slider)
        slider.progress = 9
        click(R.id.nps_submit)
        waitForScreen<MainMenuFragment>()
        assertEquals("FB-1", backend.received["nps"]!!.single()["feedback_id"])
        // The score is sent as a string, the slider's progress.
        assertEquals("9", backend.received["nps"]!!.single()["score"])
    }

    @Test
    fun callbackFormRefusesEmptyFieldsAndShowsTheBackendsFieldErrors() {
        openTopic(MenuItem.Request_A_Callback)
        // A callback needs a phone number and every form a message: refused without a request
        box(R.id.text_cuf_description).setText("")
        // One tap marks both empty required fields; the prefilled name is left without an error.
        click(R.id.button_cuf_submit)
        assertNotNull(box(R.id.text_cuf_phone).error)
        assertNotNull(box(R.id.text_cuf_description).error)
        assertNull(box(R.id.text_cuf_name).error)
        assertNull(backend.received["contact_us"])
        // A number the app lets through but the backend refuses: marked on the phone field
        box(R.id.text_cuf_phone).setText("+")
        box(R.id.text_cuf_description).setText("Please call after lunch")
        click(R.id.button_cuf_submit)
        // The submit button is enabled again once the answer is handled, so that marks the end of
        // the request.
        waitFor("phone error") { find<View>(R.id.button_cuf_submit).isEnabled }
        assertNotNull(box(R.id.text_cuf_phone).error)
        assertNull(box(R.id.text_cuf_description).error)
        // The thanks panel stays hidden because the form was not accepted.
        assertEquals(View.GONE, find<View>(R.id.slider_layout).visibility)
        // A request the backend refuses is not recorded under contact_us.
        assertNull(backend.received["contact_us"])
        // With a real number it goes, as a callback request; with no connection the failure is
        // said and the form comes back, so the same request can be sent again
        box(R.id.text_cuf_phone).setText("07700 900123")
        // With the backend stopped, the next submit fails at the connection.
        backend.stop()
        click(R.id.button_cuf_submit)
        waitFor("failure") { ShadowToast.getLatestToast() != null }
        assertTrue(find<View>(R.id.button_cuf_submit).isEnabled)
        assertTrue(box(R.id.text_cuf_description).isEnabled)
        // After the restart the server is set again from backend.url before the retry.
        backend.start()
        URLConstructor.constructor.updateServer(backend.url)
        // "C" marks a callback; the single() inside submitForm also shows that the failed attempt
        // left no record.
        assertEquals("C", submitForm()["contact_form_type"])
        assertEquals("07700 900123", backend.received["contact_us"]!!.single()["contact_number"])
    }

    @Test
    fun callUsDialsCustomerServices() {
        val menu = openContactMenu()
        // The call row may appear after the menu does, so the test waits for it.
        waitFor("call row") { callButton(menu) != null }
        val call = callButton(menu)!!
        assertEquals("03301234567", call.buttonText.text.toString())
        call.buttonText.performClick()
        // nextStartedActivity returns the first intent started since the last call and removes it.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Acme's Kinesis service number with the country code in place of the trunk 0
        assertEquals("tel:+443301234567", dial.data.toString())
        // A device with no dialler: nothing opens, and the app stays on the menu
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity matches, as on a device with no dialler.
        call.buttonText.performClick()
        idle()
        // The same instance shows that the tap neither replaced the screen nor ended the activity.
        assertTrue(current() === menu)
    }

    @Test
    fun deviceRequestSendsEveryVehicleDetailWithTheComments() {
        openTopic(MenuItem.Request_Additional_Device)
        // The vehicle fields are shown for this topic, unlike the invoice query, where they are
        // hidden.
        assertEquals(View.VISIBLE, find<View>(R.id.additional_devices_view).visibility)
        box(R.id.registration).setText("AB12 CDE")
        box(R.id.vehicle_make).setText("Ford")
        box(R.id.num_devices).setText("3")
        box(R.id.text_cuf_description).setText("Fit them before Monday")
        val sent = submitForm()
        assertEquals("D", sent["contact_form_type"])
        // The vehicle details go inside the comments text, not as fields of their own; each part
        // is only checked to occur, not its order.
        for (part in listOf("vehicle registration: AB12 CDE", "vehicle make: Ford", "number of devices: 3", "Fit them before Monday")) {
            assertTrue("$part in ${sent["comments"]}", sent["comments"]!!.contains(part))
        }
    }

    /** Sends the form, waits for the thanks panel and gives back the one request the backend took. */
    private fun submitForm(): Map<String, String> {
        click(R.id.button_cuf_submit)
        // slider_layout is the thanks panel; it shows only after the backend accepts the form.
        waitFor("thanks") { find<View>(R.id.slider_layout).visibility == View.VISIBLE }
        // single() fails if more than one contact_us request arrived.
        return backend.received["contact_us"]!!.single()
    }

    private fun callButton(f: Fragment): KinesisCallButton? {
        // A depth-first search of the view tree that returns the first call button found.
        fun walk(v: View): KinesisCallButton? = if (v is KinesisCallButton) v else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { walk(v.getChildAt(it)) } else null
        // If the fragment's own views have none, its child fragments are searched in turn.
        return f.view?.let { walk(it) } ?: f.childFragmentManager.fragments.firstNotNullOfOrNull { callButton(it) }
    }

    @Test
    fun marketingPageShowsTheCmsDocumentAndSendsItsContactRequest() {
        // A customer without driver performance of its own (Atom only) sees the marketing page from the tile
        backend.arr("customers").first { it.get("customer_id").asString == "100" }.addProperty("is_atom_only_customer", true)
        login()
        waitForScreen<MainMenuFragment>()
        tile(MenuItem.Driver_Performance).performClick()
        idle()
        waitForScreen<MarketingFragment>()
        // The expected text comes from the same CMS data the backend serves, in en-gb.
        val doc = backend.data.getAsJsonObject("cms").getAsJsonArray("documents").map { it.asJsonObject }
            .first { it.get("ref").asString == "XkD1r4" && it.get("lang").asString == "en-gb" }
        // The title is the first element of the document's title array; it is filled after the
        // page's own request, so the test waits for it.
        waitFor("cms content") { find<TextView>(R.id.marketing_title).text.toString() == doc.getAsJsonArray("title")[0].asString }
        // Only the start of the body text is compared.
        assertTrue(find<TextView>(R.id.marketing_body).text.toString().startsWith(doc.getAsJsonArray("body")[0].asString))
        assertTrue(find<View>(R.id.marketing_submit).isEnabled)
        box(R.id.text_cuf_phone).setText("07700 900456")
        // With no connection the failure is said and the fields come back for another try
        backend.stop()
        click(R.id.marketing_submit)
        waitFor("failure") { ShadowToast.getLatestToast() != null }
        // After the failure, the fields are enabled again for another try.
        assertTrue(box(R.id.text_cuf_phone).isEnabled)
        assertTrue(box(R.id.text_cuf_name).isEnabled)
        backend.start()
        URLConstructor.constructor.updateServer(backend.url)
        click(R.id.marketing_submit)
        // Waits until both the recorded request and the confirmation dialog are present.
        waitFor("request sent") { backend.received["contact_us"] != null && ShadowAlertDialog.getLatestAlertDialog() != null }
        val sent = backend.received["contact_us"]!!.single()
        assertEquals("C", sent["contact_form_type"])
        assertEquals("07700 900456", sent["contact_number"])
        // The e-mail was not typed by the test; it comes from the logged-in user's prefill.
        assertEquals("fran@acme.example", sent["email_address"])
        assertEquals(activity.getString(R.string.yourrequest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // This page ends with a dialog and sends no NPS rating, unlike the topic form.
        assertFalse(backend.received.containsKey("nps"))
    }
}
