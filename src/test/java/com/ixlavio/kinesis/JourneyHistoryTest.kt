package com.ixlavio.kinesis

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.views.fragments.*
import org.junit.Test

class JourneyHistoryTest : AppTestBase() {

    private fun openJourneyHistory(): JourneyHistoryTelematicsPickerFragment {
        login()
        waitForScreen<MainMenuFragment>()
        waitFor("journey history tile") { tile() != null }
        tile()!!.performClick()
        return waitForScreen()
    }

    private fun tile(): View? {
        fun walk(v: View): View? {
            if (v is KinesisMenuButton && v.menuType.buttonType == MenuItem.Journey_History && v.isShown) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(activity.window.decorView)
    }

    @Test
    fun explore() {
        openJourneyHistory()
        println("TYPE: " + screenText())
        click(R.id.journey_history_individual_drivers)
        val ind = waitForScreen<JourneyHistorySelectIndividualsFragment>()
        waitFor("rows") { (ind.listView?.adapter?.count ?: 0) > 0 }
        println("IND: " + screenText())
        click(R.id.button_select_go)
        waitForScreen<JourneyHistoryDatePickerFragment>()
        println("DATE: " + screenText())
        click(R.id.seven_day_button)
        val sel = waitForScreen<JourneyHistoryDriverSelectorFragment>()
        val list = find<ListView>(R.id.journey_driver_list)
        waitFor("summary") { (list.adapter?.count ?: 0) > 0 }
        println("SUM: " + screenText())
        println("RECEIVED: " + backend.received)
        val i = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.ixlavio.kinesis.models.journeyhistorys.HistorySummary).driver_name == "Alice Brown" }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        val trips = waitForScreen<JourneyHistoryFragment>()
        waitFor("trips") { (trips.listAdapter?.count ?: 0) > 0 }
        val tl = trips.listView
        tl.layout(0, 0, 1080, 5000)
        println("TRIPS: " + screenText())
        println("RECEIVED2: " + backend.received)
        val t = (0 until tl.adapter.count).first { (tl.adapter.getItem(it) as com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip).distance != "0.00" }
        tl.performItemClick(tl.adapter.getView(t, null, tl), t, t.toLong())
        val map = waitForScreen<JourneyHistoryMapFragment>()
        waitFor("map") { (map.mapView?.polylines?.size ?: 0) > 0 }
        println("MAP: " + screenText() + " markers=" + map.mapView!!.markers.size + " lines=" + map.mapView!!.polylines.map { it.points.size })
        find<View>(R.id.journey_playback_button).performClick()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        println("PLAY: " + screenText() + " markers=" + map.mapView!!.markers.size)
        activity.NavigateToFragment(com.ixlavio.kinesis.constants.Fragments.Driver_Full_Journey_History_Map)
        val full = waitForScreen<JourneyHistoryFullMapFragment>()
        waitFor("full map") { (full.mapView?.polylines?.size ?: 0) > 0 }
        println("FULL: " + screenText() + " markers=" + full.mapView!!.markers.size + " lines=" + full.mapView!!.polylines.map { it.points.size })
        println("RECEIVED3: " + backend.received)
    }
}
