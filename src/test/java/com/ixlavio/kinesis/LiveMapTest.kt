/*
 * Tests the live map in its two forms under Robolectric. One is the Flutter screen for customer
 * 100; the other is the native map for customer 200 of the multi-customer user. For the Flutter
 * screen, flutterStarted checks the launch intent, and flutterAnswers plays Dart's side: a method
 * call on the shared channel, then the screen's result. The app then acts on the call, by
 * dialling, alerting, or opening street view, ETA or the menu. For the native map, oldMap picks
 * the customer and waits for its markers, and the tests drive vehicle choice, options, street view
 * and ETA from it. The last test covers the device scanner from camera permission to the e-mail.
 */
package com.ixlavio.kinesis

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.fragments.BarcodeQRFragment
import com.ixlavio.kinesis.views.fragments.ETAFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.OptionsFragment
import com.ixlavio.kinesis.views.fragments.SelectCustomerListFragment
import com.ixlavio.kinesis.views.fragments.SelectVehicleListFragment
import com.ixlavio.kinesis.views.fragments.StreetViewFragment
import com.ixlavio.kinesis.views.fragments.TraditionalLiveMapFragment
import com.ixlavio.kinesis.views.fragments.TraditionalStreetViewFragment
import io.flutter.embedding.android.FlutterActivity
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LiveMapTest : AppTestBase() {
    /**
     * The method channel shared with Dart, used by every sendToApp and lastArgumentsOf call in
     * this class.
     */
    private val channel = "radius.solutions.telematics/token"
    /**
     * Getters, so each use reads the current application's engine and helper rather than ones
     * captured when the test object was built.
     */
    private val dart get() = (activity.application as KinesisApplication).flutterEngine.dartExecutor
    private val core get() = CoreVehicleDriverHelper.getInstance()

    /** Logs in and, for a user with several customers, picks [customer] in the list. */
    private fun menu(user: String = "fleet", pass: String = "secret1", customer: String? = null) {
        login(user, pass)
        if (customer != null) {
            val list = waitForScreen<SelectCustomerListFragment>()
            // More than one row means this user's customer list has loaded.
            waitFor("customers") { (list.listAdapter?.count ?: 0) > 1 }
            // The row is chosen by customer_id, so the list order does not matter.
            val row = (0 until list.listAdapter!!.count).first {
                (list.listAdapter!!.getItem(it) as Customer).customer_id == customer
            }
            // Clicks by position, passing the list view itself as the clicked view and 0 as the
            // id.
            list.listView.performItemClick(list.listView, row, 0)
        }
        waitForScreen<MainMenuFragment>()
    }

    /**
     * Unlike the polling searches in the other tests, this one expects the tile to be laid out
     * already: !! fails the test if it is not.
     */
    private fun tile(item: MenuItem) {
        fun walk(v: View): KinesisMenuButton? = when {
            v is KinesisMenuButton && v.menuType.buttonType == item -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { walk(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        walk(activity.window.decorView)!!.performClick()
        idle()
    }

    /**
     * idleFor runs the main-looper tasks due within ms on the paused clock, so 0 runs only those
     * due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The Flutter screen the app started, checked to be the cached engine's activity for the customer. */
    private fun flutterStarted(customer: String): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FlutterActivity::class.java.name, started.intent.component!!.className)
        // The intent names a cached engine per customer, so customer 100 gives
        // TelematicsFlutterEngine_100.
        assertEquals("TelematicsFlutterEngine_$customer", started.intent.getStringExtra("engine"))
        assertEquals(123, started.requestCode)
        return started.intent
    }

    /** Dart answers an action for a unit; the Flutter screen then closes and the app gets its result. */
    private fun flutterAnswers(flutter: Intent, method: String, serviceID: String? = null) {
        // Unit actions carry a map with serviceID, while actions such as FAIL and Close send null.
        dart.sendToApp(channel, method, if (serviceID == null) null else mapOf("serviceID" to serviceID))
        // The Flutter screen returns RESULT_CANCELED, and the app acts on the earlier method call
        // once the result arrives.
        shadowOf(activity).receiveResult(flutter, Activity.RESULT_CANCELED, null)
        idle()
    }

    /** The dialler intent the app started since the last look, if any. */
    private fun dialled(): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }

    private fun alertText(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun flutterLiveMapGetsTheSessionAndCallsTheChosenDriver() {
        menu()
        tile(MenuItem.Live_Map)
        var flutter = flutterStarted("100")
        // The token the backend issued to this user at login
        val issued = backend.tokens.entries.single { it.value.get("username").asString == "fleet" }.key
        // Dart gets the session token prefixed with "Token ", then the graph token, the customer
        // id, the unit setting and the API URL.
        assertEquals("Token $issued", dart.lastArgumentsOf(channel, "didRecieveToken"))
        assertEquals("graph-acme", dart.lastArgumentsOf(channel, "didRecieveGraphToken"))
        assertEquals("100", dart.lastArgumentsOf(channel, "didRecieveCustomerID"))
        assertEquals("mph", dart.lastArgumentsOf(channel, "didRecieveUnitSettings"))
        assertEquals(activity.getString(R.string.server_live), dart.lastArgumentsOf(channel, "didReceiveAPIUrl"))
        // Three units and three vehicles must be loaded, and the app's calls ended, before any
        // unit action can find its unit.
        waitFor("telematics") { core.GetCurrentTelematicsList().size == 3 && core.GetCurrentVehicleList().size == 3 && appCallsEnded() }

        // P for Alice's van: the dialler with her number; back from the call the map opens again
        flutterAnswers(flutter, "P", "S1")
        // dialled takes started activities until the queue runs dry, stopping at the first dial
        // intent. The ones it passes are consumed, so each call sees only starts since the
        // previous one.
        assertEquals("tel:07700900001", dialled()?.dataString)
        idle(1000)
        // After a second of idle time, pausing and resuming the activity, as on return from the
        // call, makes the app start the Flutter screen again.
        controller.pause().resume()
        flutter = flutterStarted("100")

        // P for Chris's car: he has no number, so the alert instead of the dialler
        flutterAnswers(flutter, "P", "S3")
        // The unit has no phone number, so no dial intent is started and the alert is shown.
        assertNull(dialled())
        assertEquals(activity.getString(R.string.text_lmf_message_1), alertText())
        activity.onBackPressed()
        waitForScreen<MainMenuFragment>()

        // FAIL: the alert, and the app carries on to the menu when the Flutter screen closes
        tile(MenuItem.Live_Map)
        flutter = flutterStarted("100")
        // FAIL names no unit.
        flutterAnswers(flutter, "FAIL")
        assertEquals("Issue retrieving positions...", alertText())
        waitForScreen<MainMenuFragment>()

        // Close: back to the main menu
        tile(MenuItem.Live_Map)
        flutter = flutterStarted("100")
        flutterAnswers(flutter, "Close")
        waitForScreen<MainMenuFragment>()

        // P for Alice's van on a device with no dialler: nothing opens, and the app carries on
        tile(MenuItem.Live_Map)
        flutter = flutterStarted("100")
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // installed activity resolves, as on a device without a dialler. The app must carry on
        // with nothing started.
        shadowOf(activity.application).checkActivities(true)
        flutterAnswers(flutter, "P", "S1")
        assertNull(dialled())
    }

    @Test
    fun flutterStreetViewAndEtaFollowTheChosenUnit() {
        menu()
        tile(MenuItem.Live_Map)
        var flutter = flutterStarted("100")
        waitFor("telematics") { core.GetCurrentTelematicsList().size == 3 && core.GetCurrentVehicleList().size == 3 && appCallsEnded() }

        // SV for Bob's truck in Birmingham
        flutterAnswers(flutter, "SV", "S2")
        val sv = waitForScreen<StreetViewFragment>()
        waitFor("panorama") { sv.streetView?.location != null }
        // Street view opens at the unit's position, compared within 1e-6 degrees.
        assertEquals(52.4862, sv.streetView!!.location.position.latitude, 1e-6)
        assertEquals(-1.8904, sv.streetView!!.location.position.longitude, 1e-6)
        click(R.id.close_streetview)
        // Closing street view starts the Flutter screen again, so the next action has a fresh
        // intent to answer.
        flutter = flutterStarted("100")

        // ETA for Alice's van in London
        flutterAnswers(flutter, "ETA", "S1")
        val eta = waitForScreen<ETAFragment>()
        // One marker: the van's own position before any route.
        waitFor("map") { eta.mapView?.markers?.size == 1 }
        val map: GoogleMap = eta.mapView!!
        assertEquals(51.5074, map.markers[0].position.latitude, 1e-6)

        // No destination: the alert, nothing asked
        click(R.id.button_ejtf_search)
        // Searching with an empty destination shows msg_2 and draws no route.
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alertText())
        assertTrue(map.polylines.isEmpty())

        // A place of the fleet's area: the route from the van to it, with its duration, arrival and distance
        find<EditText>(R.id.direction).setText("Thames Depot")
        click(R.id.button_ejtf_search)
        waitFor("route") { map.polylines.isNotEmpty() }
        val points = map.polylines[0].points
        // The route runs from the van's position to the destination's coordinates.
        assertEquals(51.5074, points.first().latitude, 1e-5)
        assertEquals(51.5035, points.last().latitude, 1e-5)
        assertEquals(0.019, points.last().longitude, 1e-5)
        // After a route there are two markers, for the start and the destination.
        assertEquals(2, map.markers.size)
        assertEquals("10", find<TextView>(R.id.text_ejtf_expected_time).text.toString())
        val miles = find<TextView>(R.id.text_ejtf_distance).text.toString().toDouble()
        // The distance text is parsed as a number and allowed 0.11 either side of 6.9.
        assertEquals(6.9, miles, 0.11)

        // An unknown place: the not-found alert and the figures cleared
        ShadowAlertDialog.reset()
        find<EditText>(R.id.direction).setText("Atlantis")
        click(R.id.button_ejtf_search)
        waitFor("answer") { alertText() != null }
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alertText())
        // A place that is not found clears the distance and arrival texts, so no figures of the
        // earlier route remain.
        assertEquals("", find<TextView>(R.id.text_ejtf_distance).text.toString())
        assertEquals("", find<TextView>(R.id.text_eta).text.toString())

        // Across the sea: no road route, its own alert
        ShadowAlertDialog.reset()
        find<EditText>(R.id.direction).setText("Belfast Harbour Office")
        click(R.id.button_ejtf_search)
        waitFor("answer") { alertText() != null }
        // No road route gives msg_3, which is different from the msg_2 given for a missing or
        // unknown place.
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_3), alertText())
    }

    /** Customer 200 (no new UI) picked by the multi-customer user, then the live map tile: the native map. */
    private fun oldMap(): TraditionalLiveMapFragment {
        menu("multi", "secret2", "200")
        tile(MenuItem.Live_Map)
        // Customer 200's fleet has two units, so the map is ready once two markers are shown.
        return fleetShown(2)
    }

    private fun fleetShown(count: Int): TraditionalLiveMapFragment {
        val f = waitForScreen<TraditionalLiveMapFragment>()
        // Polls until the marker count equals count exactly, so an unfinished filter keeps the
        // wait going.
        waitFor("fleet on the map") { f.mapView?.markers?.size == count }
        return f
    }

    /**
     * Sorting the titles makes the comparisons independent of marker order.
     */
    private fun titles(f: TraditionalLiveMapFragment) = f.mapView!!.markers.map { it.title }.sorted()

    /**
     * The open list holds either vehicles, shown by driver name, or groups, shown by group name.
     */
    private fun rows(choice: SelectVehicleListFragment) = (0 until choice.listAdapter!!.count).map {
        when (val item = choice.listAdapter!!.getItem(it)) {
            is VehicleModel -> item.driver_name
            is GroupModel -> item.name
            else -> item.toString()
        }
    }

    @Test
    fun traditionalLiveMapShowsTheFleetAndOpensStreetViewAndEtaForTheTappedVehicle() {
        val f = oldMap()
        // No Flutter screen was started for this customer: the native fragment is shown instead.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(listOf("Dana Evans", "Evan Ford"), titles(f))
        val evan = f.mapView!!.markers.first { it.title == "Evan Ford" }
        // Street view needs a vehicle: none tapped yet
        click(R.id.live_map_street_view)
        assertEquals(activity.getString(R.string.text_tlm_no_vehicle), alertText())
        // The marker's latitude is the same one the street view opens at later.
        assertEquals(55.8609, evan.position.latitude, 1e-6)

        // Tapping the marker makes S5 the app's current vehicle and shows its title.
        f.mapView!!.clickMarker(evan)
        idle()
        assertEquals("S5", core.GetCurrentVehicle()!!.service_id)
        assertEquals("Evan Ford", find<TextView>(R.id.live_map_vehicle_title).text.toString())

        click(R.id.live_map_street_view)
        val sv = waitForScreen<TraditionalStreetViewFragment>()
        waitFor("panorama") { sv.streetView?.location != null }
        assertEquals(55.8609, sv.streetView!!.location.position.latitude, 1e-6)
        assertEquals(-4.2514, sv.streetView!!.location.position.longitude, 1e-6)
        click(R.id.close_streetview)
        // Closing street view returns to the native map, with both units shown again.
        fleetShown(2)

        click(R.id.live_map_eta)
        val eta = waitForScreen<ETAFragment>()
        waitFor("start marker") { eta.mapView?.markers?.size == 1 }
        // ETA starts from the tapped vehicle, so its start marker has that vehicle's longitude.
        assertEquals(-4.2514, eta.mapView!!.markers[0].position.longitude, 1e-6)
    }

    @Test
    fun vehicleChoiceBySearchAndGroupsChangesTheMap() {
        oldMap()
        // Groups must be loaded before the picker opens so that the group lists below have rows.
        waitFor("telematics groups") { core.GetCurrentTelematicsGroupList().isNotEmpty() }
        click(R.id.live_map_select_vehicles)
        var choice = waitForScreen<SelectVehicleListFragment>()
        assertEquals(listOf("Dana Evans", "Evan Ford"), rows(choice).sorted())
        // The lower-case query matches a registration, while the row shows the driver name, so the
        // search covers registrations and ignores case.
        find<SearchView>(R.id.standard_search_box).setQuery("pq78", false)
        idle()
        assertEquals(listOf("Dana Evans"), rows(choice))
        click(R.id.button_select_vehicles_go)
        assertEquals(listOf("Dana Evans"), titles(fleetShown(1)))

        // Everything deselected: refused
        click(R.id.live_map_select_vehicles)
        choice = waitForScreen()
        assertEquals(2, rows(choice).size)
        // Everything is deselected, so Go is refused with no_vehicle_selected.
        click(R.id.button_select_vehicles_all)
        click(R.id.button_select_vehicles_go)
        assertEquals(activity.getString(R.string.no_vehicle_selected), alertText())

        // Vehicle group "Glasgow yard": Evan's truck only
        click(R.id.group_button)
        assertEquals(listOf("Glasgow yard"), rows(choice))
        click(R.id.button_select_vehicles_go)
        assertEquals(listOf("Evan Ford"), titles(fleetShown(1)))

        // Driver group "Late shift": Dana's van only
        click(R.id.live_map_select_vehicles)
        choice = waitForScreen()
        click(R.id.group_button)
        // From the groups view this button picks driver groups, so the list shows the one driver
        // group.
        click(R.id.select_vehicle_driver_id_driver_groups)
        assertEquals(listOf("Late shift"), rows(choice))
        click(R.id.button_select_vehicles_go)
        assertEquals(listOf("Dana Evans"), titles(fleetShown(1)))
    }

    @Test
    fun mapOptionsAreStoredAndAppliedByTheMap() {
        var f = oldMap()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, f.mapView!!.mapType)
        assertFalse(f.mapView!!.isTrafficEnabled)
        click(R.id.live_map_options)
        waitForScreen<OptionsFragment>()
        click(R.id.checkbox_of_11)
        click(R.id.checkbox_of_22)
        click(R.id.checkbox_of_31)
        click(R.id.clustering_checkbox)
        // These are spinner positions, not values: position 2 of the refresh spinner stores
        // 120000, and position 1 of the cluster spinner stores 10.
        find<Spinner>(R.id.spinner_of_32).setSelection(2)
        find<Spinner>(R.id.cluster_spinner).setSelection(1)
        // Spinner selection callbacks are posted, so idle runs them before the settings are read.
        idle()
        val settings = SettingHelper.getInstance()
        assertTrue(settings.readBoolean(SettingsKeys.Using_Registration_Number))
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, settings.readInt(SettingsKeys.Map_Type))
        assertTrue(settings.readBoolean(SettingsKeys.Show_Traffic))
        assertTrue(settings.readBoolean(SettingsKeys.Should_Cluster))
        assertEquals(120000, settings.readInt(SettingsKeys.Refresh_Time))
        assertEquals(10, settings.readInt(SettingsKeys.Cluster_Size))

        // Back on the map the stored options take effect: hybrid map type, traffic, and
        // registrations as marker titles.
        activity.onBackPressed()
        f = fleetShown(2)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, f.mapView!!.mapType)
        assertTrue(f.mapView!!.isTrafficEnabled)
        assertEquals(listOf("PQ78 RST", "UV90 WXY"), titles(f))
    }

    @Test
    fun scannerReadsTheImeiFromAQrCodeAndMailsIt() {
        menu()
        tile(MenuItem.Device_Scanner)
        val scanner = waitForScreen<BarcodeQRFragment>()
        // No camera permission yet: the app asks for it, and sets the camera up once granted
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(Constants.REQUEST_CAMERA_ACCESS, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Encodes the IMEI into a 240 × 240 bit matrix; each set module is painted black and the
        // rest white.
        val matrix = QRCodeWriter().encode("356938035643809", BarcodeFormat.QR_CODE, 240, 240)
        val image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) image.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // The frame is handed to the scanner's current camera source, which accepts it.
        assertTrue(scanner.cameraSource.feed(image))
        idle()
        assertEquals("356938035643809", find<TextView>(R.id.barcode_value).text.toString())
        // Paused and resumed, the scanner sets the camera up again: the camera before is released
        // and its surface callback replaced, and the new one runs once the surface is there
        val before = scanner.cameraSource
        controller.pause().resume()
        idle()
        // After pause and resume the old camera source no longer accepts frames.
        assertFalse(before.feed(image))
        val holder = shadowOf(find<SurfaceView>(R.id.surface_view)).fakeSurfaceHolder
        // Exactly one callback is registered, so the new setup replaced the old callback rather
        // than adding to it.
        assertEquals(1, holder.callbacks.size)
        // Calling surfaceCreated on each registered callback stands in for the surface appearing,
        // after which the new camera source accepts frames.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertTrue(scanner.cameraSource.feed(image))

        // The typed note ends with a space, but the body holds it trimmed and followed by a
        // newline.
        find<ComboEditBox>(R.id.qr_message).edit.setText("Fitted behind the dashboard ")
        click(R.id.send_data)
        // first throws if the app started no SENDTO intent.
        val mail = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_SENDTO }
        assertEquals("mailto:", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" - 356938035643809"))
        assertArrayEquals(arrayOf("fran@acme.example"), mail.getStringArrayExtra(Intent.EXTRA_CC))
        val body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        // Each line is checked alone with contains, so the order of the lines in the body is not
        // tested.
        for (line in listOf("User: Fran Fleetwood", "Customer Name: Acme Haulage", "Customer Number: 100",
                "IMEI: 356938035643809", "Details: Fitted behind the dashboard\n")) {
            assertTrue("$line in $body", body.contains(line))
        }
    }
}
