/*
 * Shows a list of single events for the currently selected event type and lets the user open one
 * on a map. Each time the fragment resumes, it sets the screen title from
 * performance.currentSelectedEventType and posts a form request for the event breakdown.
 * parseSuccess then turns the JSON reply into a DetailedReport. ProcessSummary, run on the UI
 * thread, stores the items in the shared performance state and shows them through
 * SelectIdlingItemAdapter. A row tap stores the chosen item as performance.currentEvent before any
 * navigation.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectIdlingItemAdapter
import java.io.UnsupportedEncodingException
import java.util.TimeZone

class DriverPerformanceIdlingItemSelectorFragment : BaseListFragment() {

    /**
     * Holds the last parsed breakdown reply; it stays null until a Get_Event_Breakdown response
     * arrives, and ProcessSummary does nothing while it is null.
     */
    private var detailedReport: DetailedReport? = null

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceIdlingItemSelectorFragment {
            // The section number is kept both as the fragment ID, which analytics uses to find the
            // screen name, and as its ordinal under the "x" argument key.
            val fragment = DriverPerformanceIdlingItemSelectorFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_driver_performance_idling_item_selector, container, false)

        val title1 = rootView.findViewById<TextView>(R.id.title_1)
        title1.fsShow()

        val title2 = rootView.findViewById<TextView>(R.id.title_2)
        title2.fsShow()

        val title3 = rootView.findViewById<TextView>(R.id.title_3)
        title3.fsShow()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Refresh variables when we resume the app
        val activity = getMActivity()
        if (activity != null) {
            // The title and the request both depend on shared performance state, so running them
            // on every resume picks up a changed event type, date range or selection; with no
            // activity nothing is refreshed.
            val title = activity.getString(titleForEvent(performance.currentSelectedEventType))
            this.AddTitle(title)
            this.GetIndividualSummaries()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        // Only the breakdown call is handled here; replies for any other networkCall get the base
        // handling alone.
        if (networkCall == NetworkCalls.Get_Event_Breakdown) {
            detailedReport = gson.fromJson(response, DetailedReport::class.java)
            val activity = getActivity()
            // The adapter is replaced on the UI thread because list views may only be changed
            // there; with no activity the parsed report is kept but not shown.
            activity?.runOnUiThread { ProcessSummary() }
        }
    }

    fun ProcessSummary() {
        if (detailedReport != null) {
            // The !! calls are needed because detailedReport is a mutable property, so Kotlin will
            // not smart-cast it after the null check.
            performance.distanceToDisplay = detailedReport!!.distance_unit
            // The list is stored in performance and the adapter is built from that same list, so
            // the rows and the shared state match.
            performance.currentEventList = detailedReport!!.data.items
            val activity = getMActivity()
            if (activity != null) {
                listAdapter = SelectIdlingItemAdapter(activity, performance.currentEventList)
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(
                context = getMActivity()!!,
                eventName = "TableRowSelected",
                attributes = mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(fragmentID)))
        )

        // The item becomes the current event even when it is private; private items just do not
        // open the map.
        val mIdlingDetail = listAdapter!!.getItem(position) as DetailedReportItem
        performance.currentEvent = mIdlingDetail
        if (!mIdlingDetail.is_private) {
            NavigateTo(Fragments.Driver_Performance_Event_Map)
        }
    }

    // Requests the event breakdown for the selected item and date range
    protected fun GetIndividualSummaries()
    {
        val selectedID = performance.GetSelectedID()
        val searchByType  = performance.GetSearchByType()
        val searchType  = performance.GetSearchType()

        // The selection is saved to settings before the request is sent, whatever the reply turns
        // out to be.
        settings.writeString(SettingsConstants.SettingsKeys.Selected_ID_Type, searchType)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Service_ID, selectedID)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Search_Type, searchByType)

        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // The search type string itself names the parameter that carries the selected ID.
        params[searchType] = selectedID
        params["search_by_type"] = searchByType
        // Explicit dates are sent only when both are set; a start date with an empty end date
        // falls back to the preset from currentDateRange.
        if (performance.endDate != "" && performance.startDate != "")
        {
            params["date_start"] = performance.startDate
            params["date_end"] = performance.endDate
        }
        else
        {
            params["date_preset"] = performance.currentDateRange.toString()
        }
        params["user_timezone"] =  TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        params["event_type"] = "${performance.currentSelectedEventType}"
        params["include_event_icons"] = "true"
        params["include_event_breakdowns"] = "true"
        // networkCall is set before posting so that parseSuccess can tell this reply apart from
        // others.
        networkCall = NetworkCalls.Get_Event_Breakdown
        try
        {
            val data = getPostDataString(params)
            PostNetworkRequest(this.urlConstructor.eventBreakdowns, data, MEDIA_TYPE_FORM)
        }
        catch (e: UnsupportedEncodingException) {
            // If encoding the form fails, no request is posted and only the stack trace is
            // printed.
            e.printStackTrace()
        }
    }

}
