/*
 * Exercises the driver-performance and speeding flows through the UI. Each test logs in, presses a
 * main-menu tile and walks pickers for drivers, groups or vehicles and a date range, then checks
 * scores, dial values, event counts, severity rows and map markers against fixed expected figures.
 * The helpers read a list by building each row view through its adapter and collecting its texts,
 * and they tap rows through performItemClick. After each action the main looper is run so that
 * posted work completes. Dials are read only after a wait for their expected text, because their
 * values count up before settling.
 */
package com.ixlavio.kinesis

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.views.fragments.*
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Driver performance and speeding, from the main menu tiles, against the fleet's events. */
class PerformanceTest : AppTestBase() {

    /** Logs in and presses the menu tile of [item]. */
    private fun openTile(item: MenuItem) {
        login()
        pressTile(item)
    }

    /**
     * Waits for the main menu, then for a tile of the given item to exist, then clicks it.
     */
    private fun pressTile(item: MenuItem) {
        waitForScreen<MainMenuFragment>()
        // Collects menu buttons from the fragment's view tree and from every child fragment,
        // recursively, because tiles can be held by nested fragments.
        fun tiles(f: Fragment): List<KinesisMenuButton> {
            val out = ArrayList<KinesisMenuButton>()
            // Depth-first walk: a matching view is added, and if it is also a ViewGroup its
            // children are still visited.
            fun walk(v: View) { if (v is KinesisMenuButton) out.add(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            f.view?.let { walk(it) }
            // The tiles of child fragments are appended after this fragment's own.
            return out + f.childFragmentManager.fragments.flatMap { tiles(it) }
        }
        waitFor("tile $item") { tiles(current()!!).any { it.menuType.buttonType == item } }
        // The tile is looked up again after the wait instead of reusing the wait's result.
        tiles(current()!!).first { it.menuType.buttonType == item }.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The texts each row of [list] shows. */
    private fun rows(list: ListView): List<List<String>> = (0 until (list.adapter?.count ?: 0)).map { screenText(list.adapter.getView(it, null, list)) }

    private fun waitRows(list: () -> ListView?, n: Int): List<List<String>> {
        // Waits until the adapter reports exactly n rows, so a list holding more or fewer keeps
        // waiting and n must be exact.
        waitFor("$n rows") { list()?.adapter?.count == n }
        return rows(list()!!)
    }

    private fun tap(list: ListView, pos: Int) {
        // Builds the row with getView and passes the adapter's item id, so item listeners see what
        // a real tap would give them.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        idle()
    }

    /**
     * The dial is taken as the first child of the container with this id, and the cast fails if
     * any other view sits there.
     */
    private fun dial(id: Int): AnimatedCircle = find<android.view.ViewGroup>(id).getChildAt(0) as AnimatedCircle

    /** The value a dial shows once its count-up has run. */
    private fun dialText(id: Int, expected: String): String {
        waitFor("dial $expected") { dial(id).textView.text.toString() == expected }
        return dial(id).textView.text.toString()
    }

    /**
     * android.R.id.list is the id of the list in a ListFragment layout.
     */
    private fun listIn(f: Fragment): ListView = f.view!!.findViewById(android.R.id.list)

    /** Picks [daysAgo] in the calendar dialog the date text [id] opens. */
    private fun pickDate(id: Int, daysAgo: Int) {
        click(id)
        // The calendar dialog is found by fragment tag "A", and its picker and done button by view
        // tags.
        val dialog = activity.supportFragmentManager.findFragmentByTag("A") as androidx.fragment.app.DialogFragment
        // Counts back from today. A daysAgo of 2 on the 3rd gives the 1st, and Calendar.add rolls
        // across months, so 1 on the 1st gives the last day of the previous month.
        val day = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -daysAgo) }
        // Calendar.MONTH is already zero-based, as updateDate expects, so it is passed straight
        // through.
        dialog.requireView().findViewWithTag<android.widget.DatePicker>("date_picker").updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH))
        dialog.requireView().findViewWithTag<View>("done").performClick()
        idle()
    }

    /**
     * Resolves a colour resource to an ARGB int, for comparison with ColorDrawable.color.
     */
    private fun colour(id: Int) = ContextCompat.getColor(activity, id)

    @Test
    fun driverPerformanceRefusesNoSelectionThenScoresDialsAndBreakdown() {
        openTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_individual_drivers)
        val picker = waitForScreen<DriverPerformanceSelectIndividualsFragment>()
        // The joined row texts let later taps pick drivers by name instead of by position.
        val names = waitRows({ picker.listView }, 3).map { it.joinToString(" ") }
        click(R.id.button_select_all)   // all were selected: deselects all
        click(R.id.button_select_go)
        // With nothing selected, go shows the no_vehicle_selected alert and the picker stays on
        // screen.
        assertEquals(activity.getString(R.string.no_vehicle_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(current() is DriverPerformanceSelectIndividualsFragment)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Each name is turned into its row index in the picker's list before the tap.
        listOf("Alice Brown", "Bob Carter").forEach { n -> tap(picker.listView, names.indexOfFirst { it.contains(n) }) }
        click(R.id.button_select_go)
        waitForScreen<DriverPerformanceDatePickerFragment>()
        click(R.id.seven_day_button)

        // The list of the two chosen drivers, worst score first, coloured by band
        val selector = waitForScreen<DriverPerformanceDriverSelectorFragment>()
        val list = selector.listView!!
        val shown = waitRows({ list }, 2)
        // Worst score first, so 37 comes before 54. Each row reads score, name and registration.
        assertEquals(listOf(listOf("37", "Bob Carter", "FG34 HIJ"), listOf("54", "Alice Brown", "AB12 CDE")), shown)
        // Reads the background colour of a freshly built row. The cast fails if that background is
        // not a ColorDrawable.
        val band = { pos: Int -> (list.adapter.getView(pos, null, list).findViewById<View>(R.id.event_strong_colour_background).background as ColorDrawable).color }
        // A score of 37 gets the strong orange band and 54 gets strong yellow.
        assertEquals(colour(R.color.strong_orange), band(0))
        assertEquals(colour(R.color.strong_yellow), band(1))

        // Bob's summary: his dial against the company's score, and his event count
        tap(list, 0)
        waitForScreen<DriverPerformanceSummaryFragment>()
        // The summary figures arrive after the screen appears, so the event count of 13 is waited
        // for.
        waitFor("summary") { find<TextView>(R.id.number_of_events).text.toString() == "13" }
        assertEquals("62", find<TextView>(R.id.companyScore).text.toString())   // the fleet over the 7 days before today
        assertEquals("37", dialText(R.id.summary_dial_view, "37"))
        click(R.id.continue_to_breakdown)

        // Breakdown per event type (a core customer: cornering dial and idle bar)
        waitForScreen<DriverPerformanceBreakdownFragment>()
        waitFor("breakdown") { find<TextView>(R.id.speeding_number_of_events).text.toString() == "4" }
        // The event counts in this order: speeding, acceleration, braking, cornering.
        assertEquals(listOf("4", "3", "3", "2"), listOf(R.id.speeding_number_of_events, R.id.acceleration_number_of_events,
            R.id.braking_number_of_events, R.id.cornering_number_of_events).map { find<TextView>(it).text.toString() })
        // Each dial is zipped with its own expected value and waited on through dialText.
        assertEquals(listOf("22", "27", "27", "71"), listOf(R.id.speeding_view, R.id.acceleration_view, R.id.braking_view, R.id.cornering_view)
            .zip(listOf("22", "27", "27", "71")).map { (id, v) -> dialText(id, v) })
        // The idle bar's time text is read directly, with no wait.
        assertEquals("15:00", find<TextView>(R.id.idling_time_text).text.toString())
    }

    @Test
    fun speedingEventsBySeverityOnTheEventMapAndInStreetView() {
        openTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_all_drivers)
        waitForScreen<DriverPerformanceDatePickerFragment>()
        click(R.id.seven_day_button)
        val selector = waitForScreen<DriverPerformanceDriverSelectorFragment>()
        val shown = waitRows({ selector.listView }, 3)
        // With all drivers, the three rows come in ascending score order: 37, 54, 65.
        assertEquals(listOf("37", "54", "65"), shown.map { it[0] })
        // The first row, the lowest score, opens the same 13-event summary as in the previous
        // test.
        tap(selector.listView!!, 0)
        waitForScreen<DriverPerformanceSummaryFragment>()
        waitFor("summary") { find<TextView>(R.id.number_of_events).text.toString() == "13" }
        click(R.id.continue_to_breakdown)
        waitForScreen<DriverPerformanceBreakdownFragment>()
        waitFor("breakdown") { find<TextView>(R.id.speeding_number_of_events).text.toString() == "4" }
        // Clicking the speeding dial opens that driver's speeding events grouped by severity.
        dial(R.id.speeding_view).performClick()
        idle()

        // Bob's speeding events by severity
        val severities = waitForScreen<DriverPerformanceEventSelectorFragment>()
        // The list is looked up on every call, so a view built after the screen appears is still
        // found.
        val list = { severities.view!!.findViewById<ListView>(R.id.event_list) }
        val bySeverity = waitRows(list, 3)
        // Rows show severity and count, and 1 + 1 + 2 = 4 matches the breakdown's speeding count
        // of 4.
        assertEquals(listOf(listOf("Low", "1"), listOf("Medium", "1"), listOf("High", "2")), bySeverity)
        // Row 2 is High, holding the two high events.
        tap(list(), 2)
        val items = waitForScreen<DriverPerformanceSpeedItemSelectorFragment>()
        val speeds = waitRows({ listIn(items) }, 2)
        // limit, speed, date and time, latest first
        assertEquals(listOf(listOf("40", "61 mph", "07:25"), listOf("70", "84 mph", "13:26")), speeds.map { listOf(it[0], it[1], it[3]) })
        // Row 0 is the latest high event, the one with the 40 limit.
        tap(listIn(items), 0)

        // The latest high one (yesterday on the A45) on the map, then in street view
        val map = waitForScreen<DriverPerformanceEventMapFragment>()
        waitFor("marker") { map.mapView?.markers?.size == 1 }
        val marker = map.mapView!!.markers[0]
        assertEquals(52.436, marker.position.latitude, 1e-6)
        assertEquals(-1.657, marker.position.longitude, 1e-6)
        // Clicking the marker fills the event details popup.
        map.mapView!!.clickMarker(marker)
        idle()
        // The excess 61 − 40 = 21 mph is shown as (53%), since 21 / 40 = 52.5% is rounded up.
        assertTrue(screenText(find(R.id.event_details)).containsAll(listOf("A45 Coventry Road, Meriden CV7", "61 mph", "21 mph (53%)", "40 mph", "High")))
        click(R.id.wrd_goto_streetview_popup)
        val street = waitForScreen<DriverPerformanceEventStreetViewFragment>()
        // The panorama location is set after the fragment appears, so it is awaited.
        waitFor("panorama") { street.streetView?.location != null }
        // The panorama sits at the same latitude as the event's marker.
        assertEquals(52.436, street.streetView!!.location.position.latitude, 1e-6)
    }

    @Test
    fun idlingListAndAPrivateEventStaysOffTheMap() {
        openTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_all_drivers)
        waitForScreen<DriverPerformanceDatePickerFragment>()
        click(R.id.seven_day_button)
        val selector = waitForScreen<DriverPerformanceDriverSelectorFragment>()
        waitRows({ selector.listView }, 3)
        tap(selector.listView!!, 1)   // Alice, 54
        waitForScreen<DriverPerformanceSummaryFragment>()
        // The second row's driver has 6 events over the seven days.
        waitFor("summary") { find<TextView>(R.id.number_of_events).text.toString() == "6" }
        click(R.id.continue_to_breakdown)
        waitForScreen<DriverPerformanceBreakdownFragment>()
        waitFor("idle") { find<TextView>(R.id.idling_time_text).text.toString() == "02:00" }
        // The idle bar's play button opens the list of idling events.
        click(R.id.idle_bar_play_button)
        val idling = waitForScreen<DriverPerformanceIdlingItemSelectorFragment>()
        val idleRows = waitRows({ listIn(idling) }, 1)
        // One idle row, whose duration 02:00 matches the bar, and whose time text ends in 17:00.
        assertEquals("02:00", idleRows[0][1])
        assertTrue(idleRows[0][0].endsWith("17:00"))
        // Back returns to the breakdown, which is waited for below.
        activity.onBackPressed()
        idle()

        // Cornering: the low one was on a private journey, so it opens no map
        waitForScreen<DriverPerformanceBreakdownFragment>()
        waitFor("cornering") { find<TextView>(R.id.cornering_number_of_events).text.toString() == "2" }
        dial(R.id.cornering_view).performClick()
        idle()
        val severities = waitForScreen<DriverPerformanceEventSelectorFragment>()
        val list = { severities.view!!.findViewById<ListView>(R.id.event_list) }
        // Counts per severity, 1 + 0 + 1 = 2, match the cornering count of 2.
        assertEquals(listOf("1", "0", "1"), waitRows(list, 3).map { it[1] })
        tap(list(), 0)
        val items = waitForScreen<DriverPerformanceEventItemSelectorFragment>()
        assertEquals("09:40", waitRows({ listIn(items) }, 1)[0][1])
        // The row shows the lock drawable, checked by the resource id the shadow recorded.
        val lock = listIn(items).adapter.getView(0, null, listIn(items)).findViewById<android.widget.ImageView>(R.id.play_button)
        assertEquals(R.drawable.lock, shadowOf(lock.drawable).createdFromResId)
        // Tapping the locked row must leave the item list on screen, with no map opened.
        tap(listIn(items), 0)
        assertTrue(current() is DriverPerformanceEventItemSelectorFragment)
    }

    @Test
    fun driverGroupScoresOnThePerformanceGraph() {
        openTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_driver_groups)
        val picker = waitForScreen<DriverPerformanceSelectGroupFragment>()
        val groups = waitRows({ picker.listView }, 1)
        assertTrue(groups[0].contains("Day shift"))
        // Taps only when the group is not already marked visible, so the tap selects it and never
        // clears it.
        if (!(picker.listAdapter!!.getItem(0) as com.ixlavio.kinesis.models.vehiclemodels.GroupModel).visible) tap(picker.listView, 0)
        click(R.id.button_select_go)
        waitForScreen<DriverPerformanceDatePickerFragment>()
        // the day before yesterday to yesterday, from the calendar
        click(R.id.custom_date_range)
        // The start date is two days back and the end date one day back.
        pickDate(R.id.start_date_text, 2)
        pickDate(R.id.end_date_text, 1)
        click(R.id.specific_date_select)
        val selector = waitForScreen<DriverPerformanceDriverSelectorFragment>()
        // take(2) keeps the score and name from each row.
        assertEquals(listOf(listOf("68", "Alice Brown"), listOf("75", "Chris Dale")), waitRows({ selector.listView }, 2).map { it.take(2) })
        click(R.id.graph_button)
        waitForScreen<DriverPerformanceGraphFragment>()
        waitFor("graph") { screenText(find(R.id.graph_view)).isNotEmpty() }
        // The graph shows score then name for each driver, in the same order as the list.
        assertEquals(listOf("68", "Alice Brown", "75", "Chris Dale"), screenText(find(R.id.graph_view)))
        // The graph header shows one figure, 72.
        assertEquals(listOf("72"), screenText(find(R.id.graph_headerimage)))
        click(R.id.graph_top_right_button)   // speeding view
        // The same graph view switches to speeding figures in place, read right after the click
        // with no wait.
        assertEquals(listOf("100", "Alice Brown", "15", "Chris Dale"), screenText(find(R.id.graph_view)))
    }

    @Test
    fun searchThenSelectAllTakesOnlyTheShownDriversAndGroups() {
        // A second driver group, with Bob in it
        backend.data.getAsJsonArray("groups").add(com.google.gson.JsonParser.parseString(
            """{"id": "G5", "customer": "100", "name": "Night shift", "color": "#000000", "type": "driver"}"""))
        // Driver D2 joins G5, so the "Day" search below must leave that driver out.
        backend.arr("drivers").first { it.get("driver_id").asString == "D2" }.getAsJsonArray("groups").add("G5")
        // In a picker of [all] rows, search down to one, untick it, select all (which ticks only
        // the shown row again) and go on for the last seven days
        fun searchSelectAllAndGo(list: () -> ListView?, all: Int, query: String): DriverPerformanceDriverSelectorFragment {
            waitRows(list, all)
            find<android.widget.SearchView>(R.id.standard_search_box).setQuery(query, false)
            idle()
            waitRows(list, 1)
            // Taps the one remaining row, which clears its tick.
            tap(list()!!, 0)
            click(R.id.button_select_all)
            click(R.id.button_select_go)
            waitForScreen<DriverPerformanceDatePickerFragment>()
            click(R.id.seven_day_button)
            return waitForScreen<DriverPerformanceDriverSelectorFragment>()
        }
        openTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_individual_drivers)
        val picker = waitForScreen<DriverPerformanceSelectIndividualsFragment>()
        // Three drivers narrowed to one by "Alice".
        val selector = searchSelectAllAndGo({ picker.listView }, 3, "Alice")
        waitFor("scores") { (selector.listView?.adapter?.count ?: 0) > 0 }
        // Select all ticked only the row being shown, so a single score row comes back.
        assertEquals(listOf(listOf("54", "Alice Brown", "AB12 CDE")), rows(selector.listView!!))

        // Three back presses: selector, date picker, then the individual picker, ending on the
        // type picker.
        activity.onBackPressed(); activity.onBackPressed(); activity.onBackPressed()
        idle()
        waitForScreen<DriverPerformanceTypePickerFragment>()
        click(R.id.journey_history_driver_groups)
        val groups = waitForScreen<DriverPerformanceSelectGroupFragment>()
        // Two groups narrowed to one by "Day".
        val byGroup = searchSelectAllAndGo({ groups.listView }, 2, "Day")
        val names = { rows(byGroup.listView!!).map { it[1] } }
        // The group's drivers load after the screen appears, so one of them is waited for.
        waitFor("the group's scores") { names().contains("Chris Dale") }
        assertEquals(listOf("Alice Brown", "Chris Dale"), names())
    }

    @Test
    fun vehicleFleetPicksVehiclesAndScoresTheUnit() {
        // This account holds more than one customer, so login shows the customer list first.
        login("multi", "secret2")
        val customers = waitForScreen<SelectCustomerListFragment>()
        waitFor("customers") { (customers.listAdapter?.count ?: 0) > 1 }
        // Finds the row whose Customer has id "200".
        val row = (0 until customers.listAdapter!!.count).first { (customers.listAdapter!!.getItem(it) as Customer).customer_id == "200" }
        // The list view itself is passed as the clicked view, with item id 0.
        customers.listView.performItemClick(customers.listView, row, 0)
        pressTile(MenuItem.Driver_Performance)
        waitForScreen<DriverPerformanceTypePickerFragment>()
        // For this customer the picker title reads individual_vehicles, so the picker lists
        // vehicles.
        assertEquals(activity.getString(R.string.individual_vehicles), find<TextView>(R.id.indi_title).text.toString())
        click(R.id.journey_history_individual_drivers)
        val picker = waitForScreen<DriverPerformanceSelectIndividualsFragment>()
        waitFor("vehicles") { (picker.listView?.adapter?.count ?: 0) > 1 }
        // As in the driver picker, select all clears the full selection, so the single tap below
        // leaves only PQ78 RST.
        click(R.id.button_select_all)
        tap(picker.listView, rows(picker.listView).indexOfFirst { it.contains("PQ78 RST") })
        click(R.id.button_select_go)
        waitForScreen<DriverPerformanceDatePickerFragment>()
        click(R.id.seven_day_button)
        val selector = waitForScreen<DriverPerformanceDriverSelectorFragment>()
        // One row: score, driver name and registration.
        assertEquals(listOf("90", "Dana Evans", "PQ78 RST"), waitRows({ selector.listView }, 1)[0])
        tap(selector.listView!!, 0)
        waitForScreen<DriverPerformanceSummaryFragment>()
        waitFor("summary") { find<TextView>(R.id.number_of_events).text.toString() == "2" }
        assertEquals("90", dialText(R.id.summary_dial_view, "90"))
    }

    @Test
    fun liveMapDPActionOpensItForItsUnit() {
        openTile(MenuItem.Live_Map)
        // Opening the live map starts an activity for result, which is captured so a result can be
        // handed back later.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The three services S1 to S3 must be listed and the app's calls finished before the DP
        // message is sent, waited for with a longer limit.
        waitFor("telematics", 30000) { CoreVehicleDriverHelper.getInstance().GetCurrentTelematicsList().map { it.service_id }.toSet() == setOf("S1", "S2", "S3") && appCallsEnded() }
        (activity.application as KinesisApplication).flutterEngine.dartExecutor.sendToApp("radius.solutions.telematics/token", "DP", mapOf("serviceID" to "S3"))
        // Handing back a cancelled result returns control to this activity, which then opens
        // performance for S3.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        idle()
        waitForScreen<DriverPerformanceDatePickerFragment>()
        click(R.id.today_button)
        waitForScreen<DriverPerformanceSummaryFragment>()
        // Today's summary holds one event.
        waitFor("summary") { find<TextView>(R.id.number_of_events).text.toString() == "1" }
        assertEquals("75", dialText(R.id.summary_dial_view, "75"))
        // The screen names the driver of unit S3.
        assertTrue(screenText().contains("Chris Dale"))
    }

    @Test
    fun speedingScoresBreakdownExcessBandsAndGraph() {
        openTile(MenuItem.Speeding_Performance)
        waitForScreen<SpeedTypePickerFragment>()
        click(R.id.journey_history_individual_drivers)
        val picker = waitForScreen<SpeedSelectIndividualsFragment>()
        val names = waitRows({ picker.listView }, 3).map { it.joinToString(" ") }
        // All were selected, so this clears them before the two taps.
        click(R.id.button_select_all)
        listOf("Bob Carter", "Chris Dale").forEach { n -> tap(picker.listView, names.indexOfFirst { it.contains(n) }) }
        click(R.id.button_select_go)
        waitForScreen<SpeedDatePickerFragment>()
        click(R.id.yesterday_button)
        val selector = waitForScreen<SpeedDriverSelectorFragment>()
        val list = { selector.view!!.findViewById<ListView>(R.id.driver_performance_driver_list) }
        // Bob sped on 31 km; Chris drove nothing yesterday, so has no score
        assertEquals(listOf(listOf("0", "Bob Carter"), listOf("-", "Chris Dale")), waitRows(list, 2).map { it.take(2) })
        tap(list(), 0)
        waitForScreen<SpeedBreakdownFragment>()
        // This text holds the number of speeding events, 1, while the dial shows the score, 0.
        waitFor("speeding events") { find<TextView>(R.id.text_speeding_score).text.toString() == "1" }
        assertEquals("0", dialText(R.id.speeding_view, "0"))
        click(R.id.view_events)
        val severities = waitForScreen<DriverPerformanceSpeedingSelectorFragment>()
        val sevList = { severities.view!!.findViewById<ListView>(R.id.event_list) }
        // Each severity row reads label, unit and count, and 0 + 0 + 1 = 1 matches the single
        // event.
        assertEquals(listOf(listOf("Low", "mph", "0"), listOf("Medium", "mph", "0"), listOf("High", "mph", "1")), waitRows(sevList, 3))
        tap(sevList(), 2)
        val bands = waitForScreen<DriverPerformanceSpeedExcessSelectorFragment>()
        val bandRows = waitRows({ listIn(bands) }, 3)
        // 61 in a 40 limit is 21 over, so the event falls in the "Over 20 mph" band.
        assertEquals(listOf(listOf("Over 0 mph", "0"), listOf("Over 10 mph", "0"), listOf("Over 20 mph", "1")), bandRows)
        tap(listIn(bands), 2)
        val items = waitForScreen<DriverPerformanceSpeedItemSelectorFragment>()
        // The single item shows a limit of 40 and a speed of 61 mph.
        assertEquals(listOf("40", "61 mph"), waitRows({ listIn(items) }, 1)[0].take(2))
        // Four back presses: items, bands, severities and breakdown, ending on the driver
        // selector.
        activity.onBackPressed(); activity.onBackPressed(); activity.onBackPressed(); activity.onBackPressed()
        idle()
        waitForScreen<SpeedDriverSelectorFragment>()
        click(R.id.graph_button)
        waitForScreen<SpeedingGraphFragment>()
        waitFor("graph") { screenText(find(R.id.graph_view)).isNotEmpty() }
        // The driver with no score is shown as "-" on the graph as well as in the list.
        assertEquals(listOf("0", "Bob Carter", "-", "Chris Dale"), screenText(find(R.id.graph_view)))
    }
}
