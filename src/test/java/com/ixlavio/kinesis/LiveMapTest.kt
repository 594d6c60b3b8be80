package com.ixlavio.kinesis

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.views.fragments.ETAFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.SelectCustomerListFragment
import com.ixlavio.kinesis.views.fragments.StreetViewFragment
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class LiveMapTest : AppTestBase() {
    private val channel = "radius.solutions.telematics/token"
    private val dart get() = (activity.application as KinesisApplication).flutterEngine.dartExecutor
    private val core get() = CoreVehicleDriverHelper.getInstance()

    /** Logs in and, for a user with several customers, picks [customer] in the list. */
    private fun menu(user: String = "fleet", pass: String = "secret1", customer: String? = null) {
        login(user, pass)
        if (customer != null) {
            val list = waitForScreen<SelectCustomerListFragment>()
            waitFor("customers") { (list.listAdapter?.count ?: 0) > 1 }
            val row = (0 until list.listAdapter!!.count).first {
                (list.listAdapter!!.getItem(it) as com.ixlavio.kinesis.database.entities.Customer).customer_id == customer
            }
            list.listView.performItemClick(list.listView, row, 0)
        }
        waitForScreen<MainMenuFragment>()
    }

    private fun tile(item: MenuItem) {
        fun walk(v: View): KinesisMenuButton? = when {
            v is KinesisMenuButton && v.menuType.buttonType == item -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { walk(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        walk(activity.window.decorView)!!.performClick()
        idle()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The Flutter screen the app started, checked to be the cached engine's activity for the customer. */
    private fun flutterStarted(customer: String): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FlutterActivity::class.java.name, started.intent.component!!.className)
        assertEquals("TelematicsFlutterEngine_$customer", started.intent.getStringExtra("cached_engine_id"))
        assertEquals(123, started.requestCode)
        return started.intent
    }

    /** Dart answers an action for a unit; the Flutter screen then closes and the app gets its result. */
    private fun flutterAnswers(flutter: Intent, method: String, serviceID: String? = null) {
        dart.sendToApp(channel, method, if (serviceID == null) null else mapOf("serviceID" to serviceID))
        shadowOf(activity).receiveResult(flutter, Activity.RESULT_CANCELED, null)
        idle()
    }

    private fun alertText(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun flutterLiveMapGetsTheSessionAndCallsTheChosenDriver() {
        menu()
        tile(MenuItem.Live_Map)
        var flutter = flutterStarted("100")
        assertEquals(URLConstructor.constructor.userToken, dart.lastArgumentsOf(channel, "didRecieveToken"))
        assertTrue(URLConstructor.constructor.userToken.isNotEmpty())
        assertEquals("graph-acme", dart.lastArgumentsOf(channel, "didRecieveGraphToken"))
        assertEquals("100", dart.lastArgumentsOf(channel, "didRecieveCustomerID"))
        assertEquals("mph", dart.lastArgumentsOf(channel, "didRecieveUnitSettings"))
        assertEquals(activity.getString(R.string.server_live), dart.lastArgumentsOf(channel, "didReceiveAPIUrl"))
        waitFor("telematics") { core.GetCurrentTelematicsList().size == 3 && core.GetCurrentVehicleList().size == 3 }

        // P for Alice's van: the dialler with her number; back from the call the map opens again
        flutterAnswers(flutter, "P", "S1")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:07700900001", dial.dataString)
        idle(1000)
        controller.pause().resume()
        flutter = flutterStarted("100")

        // P for Chris's car: he has no number, so the alert instead of the dialler
        flutterAnswers(flutter, "P", "S3")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.text_lmf_message_1), alertText())

        // FAIL: the alert, and the app carries on to the menu when the Flutter screen closes
        tile(MenuItem.Live_Map)
        flutter = flutterStarted("100")
        flutterAnswers(flutter, "FAIL")
        assertEquals("Issue retrieving positions...", alertText())
        waitForScreen<MainMenuFragment>()

        // Close: back to the main menu
        tile(MenuItem.Live_Map)
        flutter = flutterStarted("100")
        flutterAnswers(flutter, "Close")
        waitForScreen<MainMenuFragment>()
    }

    @Test
    fun flutterStreetViewAndEtaFollowTheChosenUnit() {
        menu()
        tile(MenuItem.Live_Map)
        var flutter = flutterStarted("100")
        waitFor("telematics") { core.GetCurrentTelematicsList().size == 3 && core.GetCurrentVehicleList().size == 3 }

        // SV for Bob's truck in Birmingham
        flutterAnswers(flutter, "SV", "S2")
        val sv = waitForScreen<StreetViewFragment>()
        waitFor("panorama") { sv.streetView?.location != null }
        assertEquals(52.4862, sv.streetView!!.location.position.latitude, 1e-6)
        assertEquals(-1.8904, sv.streetView!!.location.position.longitude, 1e-6)
        click(R.id.close_streetview)
        flutter = flutterStarted("100")

        // ETA for Alice's van in London
        flutterAnswers(flutter, "ETA", "S1")
        val eta = waitForScreen<ETAFragment>()
        waitFor("map") { eta.mapView?.markers?.size == 1 }
        val map: GoogleMap = eta.mapView!!
        assertEquals(51.5074, map.markers[0].position.latitude, 1e-6)

        // No destination: the alert, nothing asked
        click(R.id.button_ejtf_search)
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alertText())
        assertTrue(map.polylines.isEmpty())

        // A place of the fleet's area: the route from the van to it, with its duration, arrival and distance
        find<EditText>(R.id.direction).setText("Thames Depot")
        click(R.id.button_ejtf_search)
        waitFor("route") { map.polylines.isNotEmpty() }
        val points = map.polylines[0].points
        assertEquals(51.5074, points.first().latitude, 1e-5)
        assertEquals(51.5035, points.last().latitude, 1e-5)
        assertEquals(0.019, points.last().longitude, 1e-5)
        assertEquals(2, map.markers.size)
        println("ETA: " + screenText())
        val miles = find<TextView>(R.id.text_ejtf_distance).text.toString().toDouble()
        assertEquals(6.9, miles, 0.11)

        // An unknown place: the not-found alert and the figures cleared
        ShadowAlertDialog.reset()
        find<EditText>(R.id.direction).setText("Atlantis")
        click(R.id.button_ejtf_search)
        waitFor("answer") { alertText() != null }
        assertEquals(activity.getString(R.string.text_ejtf_direction_msg_2), alertText())
        assertEquals("", find<TextView>(R.id.text_ejtf_distance).text.toString())
    }
}
