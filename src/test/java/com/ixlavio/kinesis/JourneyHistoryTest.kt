/*
 * Tests journey history end to end under Robolectric against the test backend. Each test opens the
 * tile, chooses how units are picked (single drivers or vehicles, groups, everything, or a
 * live-map action), sets a period, and then checks the summary list, a unit's trips and the maps.
 * sent reads the last request the backend received under a name, so each test also checks the
 * filter parameters the app sent for its summary, trips or telemetry. summary and trips poll until
 * their adapters hold rows, because the lists fill only after the backend answers. Resetting the
 * history helper before each test keeps one test's summary from reaching the next.
 */
package com.ixlavio.kinesis

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListView
import android.widget.SearchView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.views.fragments.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

/** Journey history (fleet/secret1, customer 100, miles); expected figures are fleet.json "journeys" in the period. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class JourneyHistoryTest : AppTestBase() {
    /** The app keeps the last summary in its history helper; each test starts with none. */
    @Before
    fun noSummaryYet() { JourneyHistoryHelper.instance.currentJourneyHistories = null }

    /**
     * item defaults to the journey history tile. The live-map test passes another tile and reaches
     * the trips by a different route.
     */
    private fun openTile(item: MenuItem = MenuItem.Journey_History) {
        login()
        waitForScreen<MainMenuFragment>()
        // Depth-first search of the window's view tree for the menu button of item. The sequence
        // stops at the first match, and null means the button is not laid out yet, which is why it
        // is polled before the click.
        fun walk(v: View): View? = when {
            v is KinesisMenuButton && v.menuType.buttonType == item -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { walk(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        waitFor("tile") { walk(activity.window.decorView) != null }
        walk(activity.window.decorView)!!.performClick()
    }

    /** Menu tile, then the search type tile. */
    private fun searchBy(tileId: Int) {
        openTile()
        waitForScreen<JourneyHistoryTelematicsPickerFragment>()
        click(tileId)
    }

    /**
     * Each row is built by the adapter without a recycled view, so every row is read whether it is
     * on screen or not.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { screenText(list.adapter.getView(it, null, list)) }
    /**
     * Hands the list the row's view, position and the adapter's own item id, as a real tap would
     * pass them to the item click listener.
     */
    private fun tap(list: ListView, i: Int) { list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i)); waitFor { true } }
    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
    /**
     * Returns the latest request under that name. !! fails the test if the app never sent one, and
     * a parameter left out reads as null.
     */
    private fun sent(name: String) = backend.received[name]!!.last()

    /** The summary list once the backend answered, as (registration, name, journeys, distance) per row in the app's order. */
    private fun summary(): Pair<ListView, List<List<String>>> {
        waitForScreen<JourneyHistoryDriverSelectorFragment>()
        val list = find<ListView>(R.id.journey_driver_list)
        waitFor("summary") { (list.adapter?.count ?: 0) > 0 }
        // Rows can hold more texts than four, so only the first three and the last are kept, and
        // extra middle columns do not affect the comparisons.
        return list to rows(list).map { listOf(it[0], it[1], it[2], it.last()) }
    }

    private fun trips(): Pair<ListView, List<List<String>>> {
        val f = waitForScreen<JourneyHistoryFragment>()
        // listAdapter is null until the fragment has data, so the count defaults to 0 and the wait
        // goes on.
        waitFor("trips") { (f.listAdapter?.count ?: 0) > 0 }
        return f.listView to rows(f.listView)
    }

    @Test
    fun individualDriverFoundBySearchThenYesterdaysSummary() {
        searchBy(R.id.journey_history_individual_drivers)
        val picker = waitForScreen<JourneyHistorySelectIndividualsFragment>()
        // Three drivers are listed, and the button already offers deselect_all, so the picker
        // opens with them selected.
        waitFor("drivers") { (picker.listAdapter?.count ?: 0) == 3 }
        assertEquals(activity.getString(R.string.deselect_all), find<Button>(R.id.button_select_all).text.toString())
        // The query narrows the adapter itself, which the next check reads back through getItem.
        find<SearchView>(R.id.standard_search_box).setQuery("bob", false)
        assertEquals(listOf("Bob Carter"), (0 until picker.listAdapter!!.count).map { (picker.listAdapter!!.getItem(it) as FilterDriver).driverName })
        // only Bob is shown and selected now, so the button offers to deselect him; select all
        // then takes only the shown row, not the drivers the search hides
        assertEquals(activity.getString(R.string.deselect_all), find<Button>(R.id.button_select_all).text.toString())
        // First click: the one shown driver is deselected, so the label turns to select_all.
        click(R.id.button_select_all)
        assertEquals(activity.getString(R.string.select_all), find<Button>(R.id.button_select_all).text.toString())
        click(R.id.button_select_all)
        click(R.id.button_select_go)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.yesterday_button)
        assertEquals(listOf(listOf("FG34 HIJ", "Bob Carter", "1", "19.6 mi")), summary().second)
        // With one driver chosen, drivers holds a single id instead of a comma-joined list.
        assertEquals("D2", sent("journey_history_summary")["drivers"])
        // A preset period is sent as date_preset, while the calendar range in the two-dates test
        // is sent as date_start_utc.
        assertEquals("12", sent("journey_history_summary")["date_preset"])
    }

    @Test
    fun nothingSelectedIsRefusedThenOneVehicleToday() {
        searchBy(R.id.journey_history_individual_vehicles)
        val picker = waitForScreen<JourneyHistorySelectIndividualsFragment>()
        waitFor("vehicles") { (picker.listAdapter?.count ?: 0) == 3 }
        // The picker opens with every row selected, so this click clears them all and the label
        // goes back to select_all.
        click(R.id.button_select_all)
        assertEquals(activity.getString(R.string.select_all), find<Button>(R.id.button_select_all).text.toString())
        click(R.id.button_select_go)
        // Go with nothing selected is refused by an alert, and the picker stays the current
        // screen.
        assertEquals(activity.getString(R.string.no_vehicle_selected), alert())
        assertTrue(current() is JourneyHistorySelectIndividualsFragment)
        // Dismisses the alert through its positive button so that the later clicks reach the
        // picker.
        ShadowAlertDialog.getLatestAlertDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The row is found by service id rather than by position, so the adapter's order does not
        // matter. The tap selects that vehicle alone.
        tap(picker.listView, (0 until 3).first { (picker.listAdapter!!.getItem(it) as FilterDriver).serviceID == "S3" })
        click(R.id.button_select_go)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.today_button)
        assertEquals(listOf(listOf("KL56 MNO", "Chris Dale", "1", "3.8 mi")), summary().second)
        // Chosen vehicles go out as services, and chosen drivers as drivers.
        assertEquals("S3", sent("journey_history_summary")["services"])
    }

    @Test
    fun driverGroupPickedAfterAnEmptySearchIsRefused() {
        searchBy(R.id.journey_history_driver_groups)
        val picker = waitForScreen<JourneyHistorySelectGroupFragment>()
        waitFor("groups") { (picker.listAdapter?.count ?: 0) == 1 }
        val search = find<SearchView>(R.id.standard_search_box)
        // A query that matches no group leaves nothing to select, so Go is refused with the same
        // alert as an empty selection.
        search.setQuery("night", false)
        click(R.id.button_select_go)
        assertEquals(activity.getString(R.string.no_vehicle_selected), alert())
        ShadowAlertDialog.getLatestAlertDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        search.setQuery("day", false)
        // Changing the query to one that matches shows the one group, and Go then proceeds.
        assertEquals(listOf("Day shift"), rows(picker.listView).map { it[0] })
        click(R.id.button_select_go)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.seven_day_button)
        // the group's drivers, longest distance first
        assertEquals(listOf(listOf("KL56 MNO", "Chris Dale", "3", "45.8 mi"), listOf("AB12 CDE", "Alice Brown", "5", "45.7 mi")), summary().second)
        // A driver group is sent as driver_groups, and a vehicle group as device_groups, as the
        // next test shows.
        assertEquals("G2", sent("journey_history_summary")["driver_groups"])
    }

    /** Picks [daysAgo] in the calendar dialog the date text [id] opens. */
    private fun pickDate(id: Int, daysAgo: Int) {
        click(id)
        // Same dialog lookup as the other date tests: tag "A", with a cast that fails if something
        // else holds the tag.
        val dialog = activity.supportFragmentManager.findFragmentByTag("A") as DialogFragment
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        dialog.requireView().findViewWithTag<DatePicker>("date_picker").updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.requireView().findViewWithTag<View>("done").performClick()
        // The condition holds at once, so this only passes through waitFor after the dialog's done
        // click.
        waitFor { true }
    }

    @Test
    fun vehicleGroupOverTwoDatesFromTheCalendar() {
        searchBy(R.id.journey_history_vehicle_groups)
        val picker = waitForScreen<JourneyHistorySelectGroupFragment>()
        waitFor("groups") { (picker.listAdapter?.count ?: 0) == 1 }
        assertEquals(listOf("North depot"), rows(picker.listView).map { it[0] })
        click(R.id.button_select_go)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.custom_date_range)
        // Start two days ago and end one day ago, which is a two-day range picked in the calendar
        // dialogs.
        pickDate(R.id.start_date, 2)
        pickDate(R.id.end_date, 1)
        click(R.id.specific_range_ok_button)
        // two days: S2 with Bob's trip and an unassigned one, S1 with Alice's (one of them of no distance)
        assertEquals(listOf(listOf("FG34 HIJ", "Bob Carter", "2", "35.7 mi"), listOf("AB12 CDE", "Alice Brown", "2", "17.3 mi")), summary().second)
        assertEquals("G1", sent("journey_history_summary")["device_groups"])
        // Only the presence of the UTC start is checked, since its value depends on the day and
        // time zone of the run.
        assertTrue(sent("journey_history_summary")["date_start_utc"]!!.isNotEmpty())
    }

    @Test
    fun allDriversThenTripsByDayThenTripMapWithPlayback() {
        searchBy(R.id.journey_history_all_drivers)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.seven_day_button)
        val (list, sum) = summary()
        // by driver, longest distance first, then the mixed fleet's van for its trip without a driver
        assertEquals(listOf("Bob Carter", "Chris Dale", "Alice Brown"), sum.take(3).map { it[1] })
        assertEquals(listOf("102.0 mi", "45.8 mi", "45.7 mi", "16.2 mi"), sum.map { it[3] })
        // The fourth row is a vehicle, not a driver: FG34 HIJ, with the one trip that has no
        // driver.
        assertEquals(listOf("FG34 HIJ", "1"), listOf(sum[3][0], sum[3][2]))
        // All three driver ids are sent comma-joined in this order.
        assertEquals("D1,D2,D3", sent("journey_history_summary")["drivers"])
        // Row 2 is the third driver by distance, and the request that follows asks for D1's trips.
        tap(list, 2)

        val (trips, rows) = trips()
        assertEquals(5, rows.size)  // newest first: today 12:10, 07:30; yesterday 17:00 (no distance), 08:00; private trip
        // The first text of the form HH:MM in each row is taken as that row's time. The five rows
        // come newest first, with the private trip last.
        assertEquals(listOf("12:10", "07:30", "17:00", "08:00", "09:00"), rows.map { r -> r.first { it.matches(Regex("\\d\\d:\\d\\d")) } })
        // The first row carries the day heading, the day's journey count, and the newest trip's
        // place and distance.
        assertTrue(rows[0].containsAll(listOf("Today", "- 2 journeys", "Camden High Street, London NW1 7JE", "3.23")))
        // The day total 14.66 is kept to two decimals here, while the summary shows one.
        assertTrue(rows[1].containsAll(listOf("Day total", "14.66")))
        assertTrue(rows[4].contains("1 journey"))
        assertEquals("D1", sent("individual_journeys")["drivers"])
        // the private trip and the one of no distance open no map
        tap(trips, 4)
        tap(trips, 2)
        assertTrue(current() is JourneyHistoryFragment)
        // The helper still has no trip to show, so neither tap chose a trip for the map.
        assertNull(MapHelper.instance.theTripToShow)

        tap(trips, 0)
        val map = waitForScreen<JourneyHistoryMapFragment>()
        // The route is drawn only after the telemetry answer arrives, so the polyline count is
        // polled.
        waitFor("route") { (map.mapView?.polylines?.size ?: 0) > 0 }
        assertTrue(screenText().containsAll(listOf("Alice Brown", "12:10", "12:40", "30", "3.23 mi")))
        // Four route points in order. tripWithoutPoints empties this same trip and so drops the
        // day's point total from 9 to 5.
        assertEquals(listOf(51.5101, 51.5197, 51.5294, 51.539), map.mapView!!.polylines[0].points.map { it.latitude })
        assertEquals(3, map.mapView!!.markers.size)  // start, end and the braking event's pin
        assertEquals("D1", sent("telemetry_data")["drivers"])

        click(R.id.journey_playback_button)
        // Moving the seek bar to 2 selects the third recorded point, whose street, event and speed
        // the texts then show.
        find<SeekBar>(R.id.playback_seekbar).progress = 2
        assertEquals("Hampstead Road", find<TextView>(R.id.playback_location).text.toString())
        assertEquals(activity.getString(R.string.event_name_braking), find<TextView>(R.id.playback_status).text.toString())
        assertEquals("7", find<TextView>(R.id.wrd_speed_value).text.toString())
    }

    @Test
    fun allVehiclesTodayThenTheFullMapOfTheDay() {
        searchBy(R.id.journey_history_all_vehicles)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.today_button)
        val (list, sum) = summary()
        // The units come longest distance first, and a unit with 0 journeys and 0.0 mi still gets
        // its row.
        assertEquals(listOf(listOf("AB12 CDE", "Alice Brown", "2", "14.7 mi"), listOf("KL56 MNO", "Chris Dale", "1", "3.8 mi"), listOf("FG34 HIJ", "Bob Carter", "0", "0.0 mi")), sum)
        assertEquals("S1,S2,S3", sent("journey_history_summary")["services"])
        // Tapping the row with 0 journeys opens nothing, so the summary stays current.
        tap(list, 2)  // no journeys today: nothing to open
        assertTrue(current() is JourneyHistoryDriverSelectorFragment)
        tap(list, 0)
        trips()
        assertEquals("S1", sent("individual_journeys")["services"])

        // The full-day map is opened through the activity's navigation, after the first unit's
        // trips have loaded.
        activity.NavigateToFragment(Fragments.Driver_Full_Journey_History_Map)
        val full = waitForScreen<JourneyHistoryFullMapFragment>()
        waitFor("route") { (full.mapView?.polylines?.size ?: 0) > 0 }
        assertEquals("Alice Brown", find<TextView>(R.id.drivername).text.toString())
        assertEquals("2", find<TextView>(R.id.number_of_journeys).text.toString())
        assertEquals("14.7 mi", find<TextView>(R.id.text_jhf_dtravelled).text.toString())
        // Hours and minutes are zero-padded. 1 h 15 is less than the 5 h 10 from the 07:30 start
        // to the 12:40 finish, so the figure is not that span.
        assertEquals(listOf("01", "15"), listOf(find<TextView>(R.id.journey_history_map_hours).text.toString(), find<TextView>(R.id.journey_history_map_minutes).text.toString()))
        assertEquals(listOf("07:30", "12:40"), listOf(find<TextView>(R.id.text_jhf_stime).text.toString(), find<TextView>(R.id.text_jhf_ftime).text.toString()))
        // The points of all the day's polylines are added up: the day's routes hold 9 between
        // them.
        assertEquals(9, full.mapView!!.polylines.sumOf { it.points.size })
        assertEquals(2, full.mapView!!.markers.size)
        click(R.id.individual_journeys_button)
        waitForScreen<JourneyHistoryFragment>()
    }

    @Test
    fun journeyInProgressHasNoEndMarkerAndNoPlayback() {
        searchBy(R.id.journey_history_all_vehicles)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.today_button)
        val (list, sum) = summary()
        // The row is found by registration, so the summary's distance order does not matter here.
        tap(list, sum.indexOfFirst { it[0] == "KL56 MNO" })
        val (trips, rows) = trips()
        assertTrue(rows[0].containsAll(listOf("09:00", "Journey in Progress")))
        tap(trips, 0)
        val map = waitForScreen<JourneyHistoryMapFragment>()
        waitFor("route") { (map.mapView?.polylines?.size ?: 0) > 0 }
        assertEquals(2, map.mapView!!.markers.size)  // start and the acceleration event's pin, no end
        // An alpha of 0.5 marks playback as unavailable, and the click below opens no popup.
        assertEquals(0.5f, find<View>(R.id.journey_playback_button).alpha)
        click(R.id.journey_playback_button)
        assertTrue(find<View>(R.id.journey_playback_popup).visibility != View.VISIBLE)
    }

    /** A trip whose GPS sent no points still shows its figures, the day's full map and an "unavailable" thumbnail. */
    @Test
    fun tripWithoutPointsStillShowsOnTheMaps() {
        // JsonObject.add replaces this trip's points with an empty array before the app asks for
        // anything.
        backend.arr("journeys").first { it.get("id").asString == "J2" }.add("points", com.google.gson.JsonArray())
        searchBy(R.id.journey_history_all_vehicles)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.today_button)
        tap(summary().first, 0)
        tap(trips().first, 0)  // today 12:10, the trip without points
        val map = waitForScreen<JourneyHistoryMapFragment>()
        waitFor("trip figures") { find<TextView>(R.id.text_jhf_dtravelled).text.toString() == "3.23 mi" }
        assertEquals("12:10", find<TextView>(R.id.text_jhf_stime).text.toString())
        // With no points the trip map gets no markers, while the trip's figures still show.
        assertEquals(0, map.mapView!!.markers.size)

        activity.NavigateToFragment(Fragments.Driver_Full_Journey_History_Map)
        val full = waitForScreen<JourneyHistoryFullMapFragment>()
        waitFor("day figures") { find<TextView>(R.id.number_of_journeys).text.toString() == "2" }
        // The day's 9 points drop to 5: the 4 points of the emptied trip are gone.
        assertEquals(5, full.mapView!!.polylines.sumOf { it.points.size })
        click(R.id.individual_journeys_button)

        val trips = waitForScreen<JourneyHistoryFragment>().listView
        // Switches the trips list to map thumbnails. The first row is the trip without points, so
        // its unavailable view must become visible.
        click(R.id.select_journey_maps_on)
        waitFor("thumbnail") { trips.adapter?.takeIf { it.count > 0 }?.getView(0, null, trips)?.findViewById<View>(R.id.journey_map_unavailable)?.visibility == View.VISIBLE }
    }

    @Test
    fun liveMapJHActionShowsItsUnitsJourneys() {
        openTile(MenuItem.Live_Map)
        // Opening the live map starts the Flutter screen, and its intent is kept so the screen's
        // result can be returned later.
        val flutter = shadowOf(activity).nextStartedActivityForResult
        val core = CoreVehicleDriverHelper.getInstance()
        // The telematics list must hold S2 and the app's calls must have ended before the JH
        // action for that unit is sent.
        waitFor("telematics") { core.GetCurrentTelematicsList().any { it.service_id == "S2" } && appCallsEnded() }
        (activity.application as KinesisApplication).flutterEngine.dartExecutor.sendToApp("radius.solutions.telematics/token", "JH", mapOf("serviceID" to "S2"))
        // Closing the Flutter screen with RESULT_CANCELED lets the app go on to the period picker
        // for S2.
        shadowOf(activity).receiveResult(flutter.intent, Activity.RESULT_CANCELED, null)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        click(R.id.yesterday_button)
        // With one unit named, the app goes from the period straight to its trips, with no summary
        // list in between.
        val (_, rows) = trips()
        assertEquals(1, rows.size)
        assertTrue(rows[0].containsAll(listOf("1 journey", "06:45", "07:50", "Corporation Street, Coventry CV1 1GF", "19.57")))
        assertEquals("S2", sent("individual_journeys")["services"])
        // The same preset reaches the trips request as date_preset.
        assertEquals("12", sent("individual_journeys")["date_preset"])
    }
}
