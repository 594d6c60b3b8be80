/*
 * Drives the notification screens through the running activity: log in, wait for the main menu,
 * open the notification tile, then a type list, the map or a launch from a push intent. Each
 * assertion is checked against figures that unread() recomputes from the backend's notification
 * records, so the expected counts follow the data rather than being fixed. Each test first clears
 * the root of the realtime database reference. Most UI steps are followed by running the main
 * looper, so that posted work finishes before the next check.
 */
package com.ixlavio.kinesis

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.ixlavio.kinesis.common.RealtimeDatabaseHelper
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.NotificationOrderType
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.NotificationMapFragment
import com.ixlavio.kinesis.views.fragments.NotificationMenuFragment
import com.ixlavio.kinesis.views.fragments.SelectNotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Notifications: the menu tile's unread badge, the type menu, a type's list, one on the map, a push launch. */
class NotificationsTest : AppTestBase() {

    /** The last-seen times live in the process-wide Realtime Database stand-in: each test starts unseen. */
    @Before
    fun forgetSeenTimes() {
        // Setting the root reference to null removes every child node, so a last-seen key written
        // by an earlier test cannot hide unread notifications here.
        FirebaseDatabase.getInstance().getReference().setValue(null)
    }

    /**
     * Runs the tasks queued on the main looper, so clicks and posted UI updates take effect before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives null until the menu has built a notification tile, which is why callers wait on it
     * before clicking.
     */
    private fun notificationTile(): KinesisNotificationButton? =
        tiles(current()!!).filterIsInstance<KinesisNotificationButton>().firstOrNull { it.menuType.buttonType == MenuItem.Notifications }

    /** Fran's unread notifications of customer 100 that have happened by now, by type, as the data holds them. */
    private fun unread(type: Int? = null): List<JsonObject> = backend.arr("notifications").filter {
        // A record counts only for user 7 and customer "100", when "read" is missing or false, and
        // when its date is not after now. A record dated tomorrow is left out. A null type matches
        // every type.
        it.get("user").asInt == 7 && it.get("customer").asString == "100" && it.get("read")?.asBoolean != true &&
            !backend.dateOf(it).after(Date()) && (type == null || it.get("type").asInt == type)
    }

    /**
     * Every call starts from a fresh login and ends waiting for the type menu, whose fragment is
     * returned for badge lookups.
     */
    private fun openMenu(): NotificationMenuFragment {
        login()
        waitForScreen<MainMenuFragment>()
        // The tile is looked up again after the wait instead of being kept, since
        // notificationTile() can be null right after the menu screen appears.
        waitFor("notifications tile") { notificationTile() != null }
        notificationTile()!!.performClick()
        idle()
        return waitForScreen()
    }

    private fun openList(type: Int): Pair<SelectNotificationFragment, ListView> {
        val menu = openMenu()
        // Maps a type number to its menu tile id. A type with no entry, such as 5, makes the !!
        // throw, so only types 1, 2, 3, 4, 6 and 14 can be opened.
        val tile = mapOf(1 to R.id.notification_menu_speeding, 2 to R.id.notification_menu_idling, 3 to R.id.notification_menu_ooh,
            4 to R.id.notification_menu_power, 6 to R.id.notification_menu_geo, 14 to R.id.notification_menu_milage)[type]!!
        // The click waits until the tile has a listener, because clicking a view with none would
        // not navigate.
        waitFor("menu badges") { menu.view!!.findViewById<View>(tile).hasOnClickListeners() }
        click(tile)
        val list = waitForScreen<SelectNotificationFragment>()
        // The fragment and its ListView are paired so callers can destructure both.
        return list to list.listView
    }

    /**
     * Keeps only the adapter items that are NotificationEntry and drops items of any other type.
     */
    private fun entries(list: ListView): List<NotificationEntry> =
        (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? NotificationEntry }

    @Test
    fun menuTileShowsUnreadTotalAndMenuShowsEachTypeAndTokenIsSentOnce() {
        login()
        waitForScreen<MainMenuFragment>()
        // The tile badge must show the total across all types. For example, 12 unread speeding
        // plus 3 idling would show "15".
        val total = unread().size
        waitFor("badge $total") { notificationTile()?.badge?.let { it.visibility == View.VISIBLE && it.text.toString() == "$total" } == true }
        // The push token is sent once after the login: the instance id's token, for this user and customer
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // Waits for the first token upload, then checks there is exactly one, carrying the
        // instance id token, user "7" and customer "100".
        waitFor("token sent") { backend.received["notification_token"] != null }
        assertEquals(listOf(token), backend.received["notification_token"]!!.map { it["push_token"] })
        assertEquals("7", backend.received["notification_token"]!![0]["user_id"])
        assertEquals("100", backend.received["notification_token"]!![0]["customer_surr_id"])
        // The activity refreshes the tile that is shown, which lets go of the count table once the menu is left
        val tile = notificationTile()!!
        // The visible tile must be the very object the activity holds as notificationButton, so
        // refreshes made by the activity reach it.
        assertSame(tile, activity.notificationButton)

        notificationTile()!!.performClick()
        idle()
        val menu = waitForScreen<NotificationMenuFragment>()
        // Opening the type menu must dispose the tile's subscription, so the old tile stops
        // receiving counts.
        assertTrue(tile.subscription!!.isDisposed)
        val badges = mapOf(1 to R.id.notification_badge_speeding, 2 to R.id.notification_badge_idling, 3 to R.id.notification_badge_ooh,
            4 to R.id.notification_badge_power, 6 to R.id.notification_badge_geo, 14 to R.id.notification_badge_mileage)
        // The speeding badge turning visible is taken as the sign that all six badges are filled.
        // Each badge is then compared with its type's unread count.
        waitFor("type badges") { find<TextView>(R.id.notification_badge_speeding).visibility == View.VISIBLE }
        for ((type, id) in badges) assertEquals("type $type", "${unread(type).size}", find<TextView>(id).text.toString())
        // Back on the main menu the token is not sent again
        activity.onBackPressed()
        waitForScreen<MainMenuFragment>()
        // Still one upload after returning, so showing the main menu again must not resend the
        // token.
        assertEquals(1, backend.received["notification_token"]!!.size)
        // The type menu's subscription is disposed once it is left, just as the tile's was.
        assertTrue(menu.subscription!!.isDisposed)
        waitFor("tile again") { notificationTile() != null }
        // The tile rebuilt on return becomes the activity's notificationButton again.
        assertSame(notificationTile(), activity.notificationButton)
    }

    @Test
    fun speedingListPagesSearchesSortsAndLeavingItMarksTheTypeSeen() {
        val (fragment, list) = openList(1)
        // Newest first by record date, which is the order the list must show.
        val speeding = unread(1).sortedByDescending { backend.dateOf(it).time }
        // More than 20 records are needed, so that a second page exists beyond the first 20.
        assertTrue(speeding.size > 20)
        waitFor("first page") { entries(list).size >= 20 }
        // Reaching the end of the list asks for the next page
        list.setSelection(19)
        // onScroll is called directly with rows 15 to 19 visible, so 15 + 5 = 20 equals the
        // adapter count of 20 and the last row counts as on screen.
        fragment.onScroll(list, 15, 5, list.adapter.count)
        // After one more page, every record is loaded and stepCount is 40.
        waitFor("second page") { entries(list).size == speeding.size && fragment.stepCount == 40 }
        val shown = entries(list)
        assertEquals(speeding.map { it.get("id").asString }, shown.map { it.notificationId })
        // Checks that the shown order is itself descending by dateTime, apart from how the backend
        // orders its records.
        assertEquals(shown.sortedByDescending { it.dateTime }.map { it.notificationId }, shown.map { it.notificationId })

        // Search by registration, then by driver name
        fragment.mSearchText.setQuery("kl56", false)
        idle()
        // The lower-case query "kl56" must match registration KL56 MNO, so matching ignores case.
        assertEquals(speeding.count { it.get("vehicle").asString == "S3" }, entries(list).size)
        assertTrue(entries(list).all { it.vehicleRegistration == "KL56 MNO" })
        val d1 = backend.driver("D1").get("driver_name").asString
        // The first four letters of driver D1's name, upper-cased, must still select exactly D1's
        // records.
        fragment.mSearchText.setQuery(d1.substring(0, 4).uppercase(), false)
        idle()
        assertEquals(speeding.count { it.get("driver").asString == "D1" }, entries(list).size)
        // An empty query restores the full list before sorting.
        fragment.mSearchText.setQuery("", false)
        // Sort by speed: slowest first, then fastest first
        fragment.changeSortOrderTo(NotificationOrderType.Speed)
        idle()
        // The first Speed sort puts the lowest speed first.
        assertEquals(speeding.minOf { it.get("speed").asInt }, entries(list).first().speed)
        // Choosing Speed again reverses the order. It is read with no idle in between, so the
        // reversal must apply at once.
        fragment.changeSortOrderTo(NotificationOrderType.Speed)
        assertEquals(speeding.maxOf { it.get("speed").asInt }, entries(list).first().speed)

        // Leaving the list marks speeding seen: its badge goes and the read ones go back to the backend
        activity.onBackPressed()
        val menu = waitForScreen<NotificationMenuFragment>()
        // Three things are awaited together: the speeding badge hidden, the idling badge filled
        // and the read ids posted.
        waitFor("speeding seen") { menu.speedingBadge.visibility == View.GONE && menu.idleBadge.text.isNotEmpty() && backend.received["notifications_read"] != null }
        assertEquals("${unread(2).size}", menu.idleBadge.text.toString())
        // The ids arrive as one comma-separated notificationIds string. Comparing them as sets
        // ignores their order.
        assertEquals(speeding.map { it.get("id").asString }.toSet(), backend.received["notifications_read"]!![0]["notificationIds"]!!.split(",").toSet())

        // Idling seen just as the seen times are loaded again, before that read is back: speeding stays seen
        activity.realtimeDatabaseHelper = RealtimeDatabaseHelper(activity)
        activity.setNotificationRead(2)
        idle()
        // currentNode must hold both notification_key_1 and notification_key_2, so writing key 2
        // must merge with the key 1 already stored instead of replacing it.
        assertTrue(activity.realtimeDatabaseHelper!!.currentNode.keys.containsAll(listOf("notification_key_1", "notification_key_2")))
    }

    @Test
    fun speedingAlertOnTheMapShowsSeverityPinDriverAndLooksUpTheAddress() {
        val (_, list) = openList(1)
        // Waits until N105 is among the loaded entries before finding its position.
        waitFor("list") { entries(list).any { it.notificationId == "N105" } }
        // N105: 52 in a 40 limit, 30% over, no address kept
        val pos = entries(list).indexOfFirst { it.notificationId == "N105" }
        // Builds the row through the adapter and clicks it with the adapter's item id, matching
        // the arguments of a real tap.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        idle()
        val map = waitForScreen<NotificationMapFragment>()
        waitFor("marker") { map.mapView?.markers?.size == 1 }
        val marker = map.mapView!!.markers[0]
        // Both the medium speeding pin and the title suffix " > 30%" follow from that excess.
        assertEquals(R.drawable.ic_speeding_medium, marker.icon.resourceId)
        assertEquals(activity.getString(R.string.speeding_alert_title) + " > 30%", activity.findViewById<TextView>(R.id.nav_bar_text).text.toString())
        assertEquals(52.4779, marker.position.latitude, 1e-6)
        val d2 = backend.driver("D2").get("driver_name").asString
        // The device line joins the driver name and the registration with " - ".
        assertEquals("$d2 - FG34 HIJ", find<TextView>(R.id.notification_device).text.toString())
        // Looked up from its position: the loading bay nearby
        waitFor("address") { find<TextView>(R.id.notification_location).text.toString().isNotBlank() }
        assertEquals("Bullring Loading Bay, Edgbaston Street, Birmingham, B5 4BU", find<TextView>(R.id.notification_location).text.toString())
        // Only the time of day is checked, not the date part.
        assertTrue(find<TextView>(R.id.notification_date).text.toString().endsWith(" 09:28"))
    }

    @Test
    fun openingFromAPushGoesToItsMapWithTheBackPathThroughTheMenu() {
        login()
        waitForScreen<MainMenuFragment>()
        // The first activity is paused and stopped before a new one is built from the push intent,
        // as happens when the app is opened from a notification.
        controller.pause().stop()
        // Every extra is a string, including type "6" and the timestamp in milliseconds. The map
        // screen is filled from these extras instead of from a list row.
        val push = Intent(activity, KinesisActivity::class.java).apply {
            putExtra("notificationId", "N602"); putExtra("alertType", "6"); putExtra("alertName", "Geofence: left North depot")
            putExtra("latitude", "52.4871"); putExtra("longitude", "-1.895"); putExtra("address", "Corporation Street, Birmingham")
            putExtra("driverName", "Dan Driver"); putExtra("vehicleRegistration", "FG34 HIJ"); putExtra("timestamp", "${Date().time}")
        }
        // Reassigning controller makes the pushed activity the one the rest of the test drives.
        controller = Robolectric.buildActivity(KinesisActivity::class.java, push).setup()
        val map = waitForScreen<NotificationMapFragment>()
        waitFor("marker") { map.mapView?.markers?.size == 1 }
        assertEquals(R.drawable.ic_geo_pin, map.mapView!!.markers[0].icon.resourceId)
        assertEquals("Dan Driver - FG34 HIJ", find<TextView>(R.id.notification_device).text.toString())
        assertEquals("Corporation Street, Birmingham", find<TextView>(R.id.notification_location).text.toString())
        activity.onBackPressed()
        // Back from the map lands on the geofence list and then on the type menu, so the push must
        // build that whole back stack.
        waitForScreen<SelectNotificationFragment>()
        activity.onBackPressed()
        waitForScreen<NotificationMenuFragment>()

        // A mileage reminder opens the mileage list instead, with the menu behind it
        controller.pause().stop()
        // Only an id and type "14" are given, and this type opens the list, not the map.
        val mileage = Intent(activity, KinesisActivity::class.java).apply { putExtra("notificationId", "N1401"); putExtra("alertType", "14") }
        controller = Robolectric.buildActivity(KinesisActivity::class.java, mileage).setup()
        val list = waitForScreen<SelectNotificationFragment>()
        // The list must hold exactly the unread mileage records.
        waitFor("mileage list") { entries(list.listView).size == unread(14).size }
        assertEquals(View.VISIBLE, find<View>(R.id.mileage_header).visibility)
        // A mileage row stays on the list when tapped, and the search still narrows it
        list.listView.performItemClick(list.listView.adapter.getView(0, null, list.listView), 0, list.listView.adapter.getItemId(0))
        idle()
        list.mSearchText.setQuery("kl56", false)
        idle()
        // Of the mileage records, only N1403 matches "kl56".
        assertEquals(listOf("N1403"), entries(list.listView).map { it.notificationId })
        list.mSearchText.setQuery("", false)
        activity.onBackPressed()
        waitForScreen<NotificationMenuFragment>()
    }
}
