/*
 * Shows the breakdown of the selected event type for the driver and lets the user open one row.
 * Each resume clears the list and asks the base class for summaries of
 * performance.currentSelectedEventType. parseSuccess turns a Get_Event_Breakdown response into a
 * DetailedReport. ProcessSummary then runs on the UI thread and binds that report's
 * eventBreakdowns to the list. Tapping a row that has events copies its items and colours into
 * performance and then navigates to an item selector.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.iconForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectEventSeverityAdapter

class DriverPerformanceEventSelectorFragment : BaseDatePickerFragment() {

    var listView : ListView? = null
    var iconImage: ImageView? = null
    /**
     * Last parsed breakdown response, read by ProcessSummary; it stays null until a
     * Get_Event_Breakdown call succeeds.
     */
    private var detailedReport: DetailedReport? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_driver_performance_event_selector, container, false) as LinearLayout

        // Lets the base class wire its date picker into this inflated layout.
        SetUpDatePicker(view = view)

        listView = view.findViewById(R.id.event_list)
        iconImage = view.findViewById(R.id.event_icon)

        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val event = parent?.getItemAtPosition(position) as DetailedReportEventBreakdowns

                // Rows showing "0", "-" or "00:00" have nothing to list, so taps on them are
                // ignored; any other text, such as "3" or "00:12", leads to navigation.
                if (event.number_of_events != "0" && event.number_of_events != "-" && event.number_of_events != "00:00") {
                    // The chosen row's items and colours are stored on performance before
                    // NavigateTo, so they are already set when the next fragment is shown.
                    performance.currentEventList = event.items
                    performance.currentColours = event.displayColours
                    // Speed events use their own item selector
                    if (performance.currentSelectedEventType == 13) {
                        NavigateTo(Fragments.Driver_Performance_Speed_Item_Selector)
                    } else {
                        NavigateTo(Fragments.Driver_Performance_Event_Item_Selector)
                    }
                }
            }
        }

        val title1 = view.findViewById<TextView>(R.id.title_1)
        title1.fsShow()
        val title2 = view.findViewById<TextView>(R.id.title_2)
        title2.fsShow()
        val title3 = view.findViewById<TextView>(R.id.title_3)
        title3.fsShow()
        iconImage?.fsShow()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Clearing the adapter first keeps the rows of the previous event type off screen until
        // the new response arrives.
        listView?.adapter = null
        CallDriverEvents()
    }

    fun CallDriverEvents() {

        // currentSummaryToGet decides which event type GetIndividualSummaries requests, and the
        // header icon follows the same value.
        currentSummaryToGet = performance.currentSelectedEventType

        iconImage?.setImageResource(iconForEvent(currentSummaryToGet))

        GetIndividualSummaries()
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        log.LogLongEntry(response)

        when (networkCall) {
            NetworkCalls.Get_Event_Breakdown -> {
                detailedReport = gson.fromJson(response, DetailedReport::class.java)

                // List binding is posted to the main thread, because views must only be touched
                // there.
                activity?.runOnUiThread {
                    ProcessSummary()
                }

            }
            else -> {}
        }
    }

    override fun ProcessSummary() {

        detailedReport?.let { currentReport ->
            performance.distanceToDisplay = currentReport.distance_unit
            // Binding is skipped if the fragment has no activity or list when the response
            // arrives; the report is still kept in detailedReport.
            if (mActivity != null && listView != null) {
                listView!!.adapter = SelectEventSeverityAdapter(
                    mActivity!!,
                    currentReport.data.eventBreakdowns
                )
            }
        }
    }

    /**
     * Reloads the breakdown for whatever event type is selected at the time of the call.
     */
    override fun UpdateFragment() {
        CallDriverEvents()
    }



    companion object {

        /**
         * Records the given Fragments value as fragmentID and stores its ordinal under "index" in
         * the arguments.
         */
        fun newInstance(index: Fragments): DriverPerformanceEventSelectorFragment =
            DriverPerformanceEventSelectorFragment().apply {
                fragmentID = index
                arguments = Bundle().apply {
                    putInt("index", index.ordinal)
                }
            }
    }
}
