/*
 * Tests the Vehicle performance and Dashcam menu tiles by driving the app's fragments in
 * Robolectric through AppTestBase's login, click, find, waitFor and waitForScreen helpers and its
 * backend. Each test logs in, clicks its tile, and moves from picker to date buttons to report. It
 * then checks list rows and screen text against totals that expected() recomputes from the
 * backend's journeys and fuel data. Rows are chosen by calling performItemClick on the ListView,
 * and the main looper is idled after each tap. The marketing test empties the backend's dashcams,
 * so the tile starts MarketingActivity, and the test builds that activity itself from the intent
 * it captures.
 */
package com.ixlavio.kinesis

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import backend.str
import com.google.gson.JsonArray
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary
import com.ixlavio.kinesis.views.activities.MarketingActivity
import com.ixlavio.kinesis.views.fragments.*
import com.ixlavio.kinesis.views.fragments.Dashcam.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale

/** Vehicle performance (MPG) and dashcam footage from the main menu, and the dashcam enquiry. */
class VehiclesDashcamTest : AppTestBase() {

    /**
     * Walks the decor view depth-first for the first shown KinesisMenuButton whose
     * menuType.buttonType matches. It waits until that tile exists, then walks again to click it,
     * because the waitFor lambda only yields a boolean.
     */
    private fun openTile(type: MenuItem) {
        login()
        waitForScreen<MainMenuFragment>()
        fun walk(v: View): View? {
            if (v is KinesisMenuButton && v.menuType.buttonType == type && v.isShown) return v
            // The first match in child order is returned straight up the recursion; null means no
            // matching tile anywhere below v.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        waitFor("tile $type") { walk(activity.window.decorView) != null }
        walk(activity.window.decorView)!!.performClick()
    }

    private fun tap(list: ListView, pos: Int) {
        // performItemClick needs a row view, so one is made from the adapter with a null
        // convertView. Idling afterwards runs any posted work, such as fragment changes.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads every item the adapter holds, in adapter order, not just the rows that have been laid
     * out.
     */
    private fun rows(list: ListView): List<Any> = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    /** What the MPG report should say for a vehicle over the last [days] days, from fleet.json (the user reads miles). */
    private fun expected(service: String, days: Int): Triple<String, String, String> {
        // A record counts when day > -days: with days = 7, day -6 counts and day -7 does not. A
        // fill at day -12 is left out for 7 days and counted for 30.
        val km = backend.arr("journeys").filter { it.str("service_id") == service && it.get("day").asInt > -days }.sumOf { it.get("km").asDouble }
        val litres = backend.arr("fuel").filter { it.str("service_id") == service && it.get("day").asInt > -days }.sumOf { it.get("litres").asDouble }
        // MPG divides miles by imperial gallons (litres / 4.54609). For example, 100 km and 10
        // litres give 62.1371 miles over 2.1997 gallons, shown as "28.2". Zero litres gives "0.0"
        // instead of a division by zero. Locale.US keeps the decimal point a dot.
        val miles = km * 0.621371
        return Triple(String.format(Locale.US, "%.1f", if (litres == 0.0) 0.0 else miles / (litres / 4.54609)),
            String.format(Locale.US, "%.2f", litres), String.format(Locale.US, "%.1f", miles))
    }

    /**
     * Gives the same order as expected(): efficiency, litres, miles.
     */
    private fun summaryText(s: VPerformanceSummary) = Triple(s.fuel_efficiency, s.volume, s.distance)

    @Test
    fun allVehiclesMpgForSevenDaysThenOneVehiclesFuelTransactions() {
        openTile(MenuItem.Vehicle_Performance)
        waitForScreen<VehiclePerformanceSelectTypeFragment>()
        click(R.id.vehicle_performance_all_vehicles)
        waitForScreen<VehiclePerformanceDatePickerFragment>()
        click(R.id.seven_day_button)
        val report = waitForScreen<VehiclePerformanceFragment>()
        waitFor("MPG rows") { (report.listAdapter?.count ?: 0) > 0 }
        val summaries = rows(report.listView).map { it as VPerformanceSummary }
        assertEquals(listOf("AB12 CDE", "FG34 HIJ", "KL56 MNO"), summaries.map { it.vehicle_registration })
        assertEquals(listOf(expected("S1", 7), expected("S2", 7), expected("S3", 7)), summaries.map { summaryText(it) })
        // Giving the list a size lets it create its row views, so their text can be read by
        // screenText.
        report.listView.layout(0, 0, 1080, 4000)
        val shown = screenText()
        assertTrue(shown.toString(), shown.containsAll(listOf("Fuel efficiency (mpg)", expected("S1", 7).first, "AB12 CDE Alice Brown")))

        // A fill the server sends with two decimals of litres
        summaries[0].transaction_list.add(com.ixlavio.kinesis.models.vehicleperformance.VPerformanceTransactions().apply {
            datetime = "2024-05-01T10:00:00"; card_no = "7001"; product = "unleaded"; location = "Texaco Hendon"; volume = "41.25" })
        // Row 0 is AB12 CDE, whose transaction_list now also holds the fill added above, so the
        // detail screen lists it with the server's fills.
        tap(report.listView, 0)
        waitForScreen<VehiclePerformanceDetailFragment>()
        // The two fills of the last 7 days (the one 12 days ago is outside), litres cut to one decimal place
        val detail = screenText()
        assertTrue(detail.toString(), detail.containsAll(listOf(expected("S1", 7).second, "Shell Wembley", "6.2", "BP Edgware Road", "5.0", "Diesel")))
        assertFalse(detail.contains("Esso Park Royal"))
        // two decimals are shown as they come
        assertTrue(detail.toString(), detail.containsAll(listOf("Texaco Hendon", "41.25")))
    }

    @Test
    fun vehicleGroupOverThirtyDaysAndTheRefusalWithNoVehicleChosen() {
        openTile(MenuItem.Vehicle_Performance)
        waitForScreen<VehiclePerformanceSelectTypeFragment>()
        click(R.id.vehicle_performance_individual_vehicles)
        val vehicles = waitForScreen<VehiclePerformanceSelectVehiclesFragment>()
        // Rows start ticked: untick them all, then Go is refused
        waitFor("vehicles") { (vehicles.listAdapter?.count ?: 0) > 0 }
        // The select-all button toggles, so on rows that start ticked it clears them.
        click(R.id.button_select_all)
        click(R.id.button_select_go)
        // The refusal is an alert dialog with no_vehicle_selected, and the screen stays on the
        // vehicle picker.
        assertEquals(activity.getString(R.string.no_vehicle_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        assertTrue(current() is VehiclePerformanceSelectVehiclesFragment)
        // A search shows (and ticks) one vehicle: select all then acts on that row alone, so Go is refused again
        find<android.widget.SearchView>(R.id.standard_search_box).setQuery("FG34", false)
        // Idling lets the search filter run, so the adapter count reflects the query.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, vehicles.listAdapter!!.count)
        click(R.id.button_select_all)
        click(R.id.button_select_go)
        assertTrue(current() is VehiclePerformanceSelectVehiclesFragment)
        // The earlier dialog was dismissed, so a showing latest dialog means Go raised a new
        // refusal.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        activity.onBackPressed()
        waitForScreen<VehiclePerformanceSelectTypeFragment>()
        click(R.id.vehicle_performance_vehicle_groups)
        val picker = waitForScreen<VehiclePerformanceSelectGroupFragment>()
        waitFor("groups") { (picker.listAdapter?.count ?: 0) > 0 }
        assertEquals(listOf("North depot"), rows(picker.listView).map { (it as GroupModel).name })
        // Tapping toggles the group, so it is tapped only when not already visible; an
        // unconditional tap could untick it.
        if (!(rows(picker.listView)[0] as GroupModel).visible) tap(picker.listView, 0)
        click(R.id.button_select_go)
        waitForScreen<VehiclePerformanceDatePickerFragment>()
        click(R.id.thirty_day_button)
        val report = waitForScreen<VehiclePerformanceFragment>()
        waitFor("MPG rows") { (report.listAdapter?.count ?: 0) > 0 }
        // Only the group's vehicles, with the fill of 12 days ago counted
        val summaries = rows(report.listView).map { it as VPerformanceSummary }
        // KL56 MNO is not in the group, so it has no row.
        assertEquals(listOf("AB12 CDE", "FG34 HIJ"), summaries.map { it.vehicle_registration })
        assertEquals(listOf(expected("S1", 30), expected("S2", 30)), summaries.map { summaryText(it) })
        // Thirty days covers all three of S1's fills, including the one 12 days back.
        assertEquals(3, summaries[0].transaction_list.size)
    }

    @Test
    fun brakingClipsOfADriverWithAddressesThenTheClipOnTheMapWithItsVideo() {
        openTile(MenuItem.Dashcam)
        waitForScreen<DashcamTelematicsPickerFragment>()
        click(R.id.journey_history_all_drivers)
        waitForScreen<DashcamDatePickerFragment>()
        click(R.id.seven_day_button)
        waitForScreen<DashcamTileFragment>()
        click(R.id.dashcam_harsh_braking_event)
        waitForScreen<DashcamDriverSelectorFragment>()
        // The dashcam paths follow the server address as every other path does
        assertEquals(backend.url + "api/v5/mobile/kinesis/reports/scores/summary-event-videos/", URLConstructor.constructor.fetchEventVideosSummary())
        val drivers = find<ListView>(R.id.journey_driver_list)
        // Waits for exactly two rows, since Chris's van yields no clips.
        waitFor("drivers with clips") { (drivers.adapter?.count ?: 0) == 2 }
        // Braking clips of the last 7 days: two of Alice's (S1), one of Bob's (S2); Chris's van has no camera
        assertEquals(listOf("Alice Brown", "Bob Carter"), rows(drivers).map { (it as HistorySummary).driver_name })
        drivers.layout(0, 0, 1080, 3000)
        val counts = screenText()
        assertTrue(counts.toString(), counts.containsAll(listOf("Alice Brown", "2", "Bob Carter", "1")))

        tap(drivers, 0)
        val clips = waitForScreen<DashcamHistoryFragment>()
        // Row 0 is Alice, and the list is ready once both of her clips have their addresses.
        waitFor("clips with addresses") { (clips.listAdapter?.count ?: 0) == 2 }
        clips.listView.layout(0, 0, 1080, 3000)
        val shown = screenText()
        assertTrue(shown.toString(), shown.containsAll(listOf("Braking", "09:10", "Acme Head Office, 12 Strand, London, WC2N 5HR",
            "08:05", "Thames Depot, 3 Thames Road, London, E16 2EZ")))

        tap(clips.listView, 0)
        val map = waitForScreen<DashcamMapFragment>()
        // The marker is added after the clip loads, so the test polls for exactly one.
        waitFor("clip marker") { (map.mapView?.markers?.size ?: 0) == 1 }
        val position = map.mapView!!.markers[0].position
        assertEquals(51.5085, position.latitude, 1e-6)
        assertEquals(-0.1265, position.longitude, 1e-6)
        val video = find<VideoView>(R.id.video_player)
        // The clip's video path is the backend base URL plus the clip's path.
        assertEquals(backend.url + "dashcam/clips/C1.mp4", shadowOf(video).videoPath)
        // The address text arrives after the marker, so it is awaited separately.
        waitFor("address") { find<TextView>(R.id.event_location).text.contains("Acme Head Office") }
        // Clicking the marker fills the event_details popup; idling lets it show before its text
        // is read.
        map.mapView!!.clickMarker(map.mapView!!.markers[0])
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screenText(find(R.id.event_details)).containsAll(listOf("Braking", "Acme Head Office, 12 Strand, London, WC2N 5HR")))
        // Street view of the clip's place
        click(R.id.wrd_goto_streetview_popup)
        val street = waitForScreen<DriverPerformanceEventStreetViewFragment>()
        // The panorama location is set asynchronously, so the test waits for it before comparing
        // the latitude.
        waitFor("panorama") { street.streetView?.location != null }
        assertEquals(51.5085, street.streetView!!.location.position.latitude, 1e-6)
    }

    /** From the dashcam tile: the one row [keep] picks in the [pickerId] list, over [dateId], then the [eventId] clips. */
    private fun clipsOfOne(pickerId: Int, keep: (com.ixlavio.kinesis.models.filtercontainers.FilterDriver) -> Boolean, dateId: Int, eventId: Int): List<HistorySummary> {
        // Returns the driver-selector rows after narrowing the individual picker to the rows that
        // keep accepts. Because a tap toggles a row, only rows whose ticked state differs from
        // keep(row) are tapped, leaving exactly the kept rows ticked.
        openTile(MenuItem.Dashcam)
        waitForScreen<DashcamTelematicsPickerFragment>()
        click(pickerId)
        val picker = waitForScreen<DashcamSelectIndividualsFragment>()
        waitFor("rows") { (picker.listAdapter?.count ?: 0) > 0 }
        // Rows start ticked: leave only the chosen one ticked
        for (i in 0 until picker.listAdapter!!.count) {
            val row = picker.listAdapter!!.getItem(i) as com.ixlavio.kinesis.models.filtercontainers.FilterDriver
            if (row.selected != keep(row)) tap(picker.listView, i)
        }
        click(R.id.button_select_go)
        waitForScreen<DashcamDatePickerFragment>()
        click(dateId)
        waitForScreen<DashcamTileFragment>()
        click(eventId)
        waitForScreen<DashcamDriverSelectorFragment>()
        val list = find<ListView>(R.id.journey_driver_list)
        // Any non-empty list counts as loaded here; the callers check its contents.
        waitFor("rows with clips") { (list.adapter?.count ?: 0) > 0 }
        return rows(list).map { it as HistorySummary }
    }

    @Test
    fun incidentsOfOneChosenVehicleYesterday() {
        val vehicles = clipsOfOne(R.id.journey_history_individual_vehicles, { it.registration == "FG34 HIJ" }, R.id.yesterday_button, R.id.dashcam_suspected_incidents_event)
        assertEquals(listOf("S2"), vehicles.map { it.service_id })
        // The count per service id is read from VideoHelper.instance after the list has loaded.
        assertEquals(1, com.ixlavio.kinesis.helperclasses.VideoHelper.instance.getVideoCount("S2"))
    }

    @Test
    fun brakingClipsOfOneChosenDriver() {
        // The first visit to the picker loads the vehicles and then the drivers
        val drivers = clipsOfOne(R.id.journey_history_individual_drivers, { it.driverName == "Alice Brown" }, R.id.seven_day_button, R.id.dashcam_harsh_braking_event)
        assertEquals(listOf("Alice Brown"), drivers.map { it.driver_name })
        assertEquals(2, com.ixlavio.kinesis.helperclasses.VideoHelper.instance.getVideoCount("S1"))
    }

    @Test
    fun withoutCamerasTheEnquiryIsRefusedWithAnEmptyNameThenSent() {
        // JsonObject.add replaces the dashcams member, and with an empty list the tile starts
        // MarketingActivity instead of the dashcam screens.
        backend.data.add("dashcams", JsonArray())
        openTile(MenuItem.Dashcam)
        val intent = waitForStarted()
        assertEquals(MarketingActivity::class.java.name, intent.component!!.className)
        // Robolectric records started activities without running them, so MarketingActivity is
        // built from the captured intent.
        val marketing = Robolectric.buildActivity(MarketingActivity::class.java, intent).setup().get()
        assertEquals(backend.url + "promo/dashcams/", shadowOf(marketing.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val name = marketing.findViewById<ComboEditBox>(R.id.text_cuf_name)
        marketing.findViewById<ComboEditBox>(R.id.text_cuf_email).setText("pat@fleet.example")
        marketing.findViewById<ComboEditBox>(R.id.text_cuf_phone).setText("07700 900123")
        // With the name empty, submit sets an error on the name box and leaves it enabled for
        // editing.
        marketing.findViewById<View>(R.id.marketing_submit).performClick()
        assertNotNull(name.error)
        assertTrue(name.edit.isEnabled)

        name.setText("Pat Jones")
        marketing.findViewById<View>(R.id.marketing_submit).performClick()
        waitFor("thanks") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(marketing.getString(R.string.thankyou), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // single() fails unless exactly one enquiry reached the backend.
        val sent = backend.received["dashcam_enquiry"]!!.single()
        assertEquals(listOf("100", "Pat Jones", "pat@fleet.example", "07700 900123"), listOf(sent["customer"], sent["name"], sent["email"], sent["phone"]))
        // The dialog's positive button finishes the marketing activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(marketing.isFinishing)

        // A number the form accepts but the server refuses (too short): the generic error, nothing stored
        val again = Robolectric.buildActivity(MarketingActivity::class.java, intent).setup().get()
        again.findViewById<ComboEditBox>(R.id.text_cuf_name).setText("Pat Jones")
        again.findViewById<ComboEditBox>(R.id.text_cuf_email).setText("pat@fleet.example")
        again.findViewById<ComboEditBox>(R.id.text_cuf_phone).setText("123")
        again.findViewById<View>(R.id.marketing_submit).performClick()
        waitFor("error") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString() == again.getString(R.string.generic_error) }
        // The refused enquiry is not stored, so the count stays at one.
        assertEquals(1, backend.received["dashcam_enquiry"]!!.size)
        // The form comes back: the number put right, the enquiry goes
        assertTrue(again.findViewById<ComboEditBox>(R.id.text_cuf_phone).isEnabled)
        assertTrue(again.findViewById<View>(R.id.marketing_submit).isEnabled)
        again.findViewById<ComboEditBox>(R.id.text_cuf_phone).setText("07700 900123")
        again.findViewById<View>(R.id.marketing_submit).performClick()
        // Sending the enquiry again raises the stored count to two.
        waitFor("second enquiry") { backend.received["dashcam_enquiry"]!!.size == 2 }
    }

    private fun waitForStarted(): android.content.Intent {
        var started: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is kept from inside the
        // lambda rather than read a second time.
        waitFor("marketing screen started") { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }
}
