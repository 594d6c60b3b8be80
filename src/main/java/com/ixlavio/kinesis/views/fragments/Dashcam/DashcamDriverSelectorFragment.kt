/*
 * Shows the drivers or vehicles whose journeys in the chosen date range have dashcam video, and
 * opens the dashcam journey history for the row the user taps. On resume the list and search box
 * are cleared and a journey-summary request is built from the current sort type and selection. For
 * all-drivers or all-vehicles sorts with no vehicles loaded, positions are requested first and
 * PostVehicleCall sends the summary request afterwards. parseSuccess stores the response in
 * history.currentJourneyHistories, and UpdateList filters, orders and binds it. Typing in the
 * search box reruns UpdateList on the stored response without a new request.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.views.adapters.SelectDriverJourneysVideosAdapter

import java.io.UnsupportedEncodingException
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class DashcamDriverSelectorFragment : BaseDatePickerFragment() {

    var listView: ListView? = null

    /**
     * Set by every parsed response and cleared in onPause, so the "no results" view can only
     * appear once a response for this visit has arrived.
     */
    var hasResponse: Boolean = false

    private var mSearchText: SearchView? = null
    private var mNoResults: TextView? = null
    private var mListContainer: LinearLayout? = null

    override fun onResume() {
        setSelectedPickerType(1)
        super.onResume()
        // Drops rows from an earlier visit while the new request is in flight; setQuery with false
        // clears the filter without submitting it.
        listView?.adapter = null
        mSearchText?.setQuery("", false)
        CallPerformanceUpdate()
        AddTitle(resources.getString(R.string.select_vehicle_driver))
    }

    /**
     * Individual and group sorts build their request from history's own selection, so they go out
     * at once. All-drivers and all-vehicles sorts list the current vehicles, so with a null or
     * empty vehicle list the positions call runs instead.
     */
    private fun CallPerformanceUpdate() {
        val vList = core.GetCurrentVehicleList()
        if (history.sortType != Journey_Sort_Type.All_Drivers && history.sortType != Journey_Sort_Type.All_Vehicles) {
            CallAllDrivers()
        } else if (vList != null && !vList.isEmpty()) {
            CallAllDrivers()
        } else {
            // No vehicles loaded yet; fetch them first
            CallNetworkPositions()
        }
    }

    /**
     * Keeps only summaries whose service_id has at least one video. A non-empty search keeps those
     * whose driver name or registration contains it, ignoring case. Rows with a distance come
     * first, longest first, then rows with an empty, "0" or "0.0" distance sorted by driver name.
     * For example, distances "12.5", "3" and "0" list as 12.5, 3, then the zero row.
     */
    fun UpdateList() {

        val journeys = history?.currentJourneyHistories?.hSummary

        if (journeys != null) {

            val withData = ArrayList<HistorySummary>()
            val withoutData = ArrayList<HistorySummary>()

            val search = mSearchText?.query.toString()

            for (summary in journeys) {

                if (VideoHelper.getInstance().getVideoCount(summary?.service_id ?: "") > 0) {

                    if (search.isNotEmpty()) {

                        if (!summary.driver_name.contains(search, true) &&
                                !summary.vehicle_registration.contains(search, true)) {
                            continue
                        }
                    }

                    if (summary.distance.isNotEmpty() && summary.distance != "0.0" && summary.distance != "0") {
                        // distanceNum is filled in only for rows that will be sorted by it.
                        summary!!.distanceNum = convertToDouble(summary.distance)
                        withData.add(summary)
                    } else {
                        withoutData.add(summary)
                    }
                }
            }

            if (withData.size > 1) {
                withData.sortByDescending { it.distanceNum }
            }

            if (withoutData.size > 1) {
                withoutData.sortBy { it.driver_name }
            }

            withData.addAll(withoutData)

            // An empty result before any response shows the empty list container instead of the
            // "no results" message.
            if (withData.isEmpty() && hasResponse) {
                mNoResults?.visibility = View.VISIBLE
                mListContainer?.visibility = View.GONE
            } else {
                // A new adapter is built on each call, and only while mActivity is set.
                mActivity?.let {
                    mListContainer?.visibility = View.VISIBLE
                    mNoResults?.visibility = View.GONE
                    listView?.adapter = SelectDriverJourneysVideosAdapter(it, withData)
                    (listView?.adapter as SelectDriverJourneysVideosAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds the journey-summary body: customer id, explicit start and end dates when both are set
     * (else the current range's preset id), distance unit, then the ids for the sort type.
     * All_Drivers sends every telematics driver id, plus every vehicle service id unless the fleet
     * type is Driver_ID. All_Vehicles sends every vehicle. Individual sorts send history's
     * selected vehicles and, for drivers, selected drivers. Any other sort sends group ids as
     * device_groups for Vehicle_Group, otherwise as driver_groups.
     */
    fun CallAllDrivers() {

        var jsonObject = JSONObject()
        jsonObject.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        if (history.endDate != "" && history.startDate != "") {
            jsonObject.put("date_start_utc", history.startDate)
            jsonObject.put("date_end_utc", history.endDate)
        } else {
            jsonObject.put("date_preset", "" + currentDateRange.rangeID.toString())
        }
        // The timezone goes into the request parameters, not the JSON body
        params.put("user_timezone", TimeZone.getDefault().id)
        jsonObject.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
        if (history.sortType == Journey_Sort_Type.All_Drivers) {
            val array = JSONArray()
            if (core.FleetType() != Fleet_Type.Driver_ID) {
                for (v in core.GetCurrentVehicleList()) {
                    array.put(v.service_id)
                }
                jsonObject.put("services", array)
            }
            val driverArray = JSONArray()
            for (td in core.GetCurrentTelematicsList()) {
                driverArray.put(td!!.driver_id)
            }
            jsonObject.put("drivers", driverArray)
        } else if (history.sortType == Journey_Sort_Type.All_Vehicles) {
            val array = JSONArray()
            for (v in core.GetCurrentVehicleList()) {
                array.put(v.service_id)
            }
            jsonObject.put("services", array)
        } else if (history.sortType == Journey_Sort_Type.Individual_Driver) {
            val array = JSONArray()
            val driverArray = JSONArray()
            for (v in history.getVehiclesToSelect()) {
                array.put(v)
            }
            jsonObject.put("services", array)
            for (d in history.getDriversToSelect()) {
                driverArray.put(d)
            }
            jsonObject.put("drivers", driverArray)
        } else if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
            val array = JSONArray()
            for (v in history.getVehiclesToSelect()) {
                array.put(v)
            }
            jsonObject.put("services", array)
        } else {
            var array = JSONArray()
            for (v in history.getGroupsToSelect()) {
                array.put(v)
            }
            if (history.getSortType() == Journey_Sort_Type.Vehicle_Group) {
                jsonObject.put("device_groups", array)
            } else {
                jsonObject.put("driver_groups", array)
            }
        }

        jsonObject.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
        // parseSuccess only handles the response when networkCall still holds this value.
        networkCall = NetworkCalls.Get_Event_Summary
        try {
            PostNetworkRequest(urlConstructor.journeyHistory, jsonObject.toString(), MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * If parsing throws, the error is logged and an empty History replaces the stored data.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        hasResponse = true
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {

            var journeySummaryList = History()
            try {
                journeySummaryList = gson.fromJson<History>(response, History::class.java)
            } catch (e: Exception) {
                e.message?.let { log?.LogError(it) }
            }
            history?.currentJourneyHistories = journeySummaryList

            // UpdateList changes views, so it is run on the UI thread.
            activity?.runOnUiThread { UpdateList() }
        }
    }

    /**
     * The Handler is created inside runOnUiThread, so it posts to the main looper; the summary
     * request goes out 500 ms after the spinner stops.
     */
    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            Handler().postDelayed({
                stopSpinner()
                CallAllDrivers()
            }, 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_dashcam_driver_group_selector, container, false) as LinearLayout
        SetUpDatePicker(rootView)
        listView = rootView.findViewById(R.id.journey_driver_list)
        mNoResults = rootView.findViewById(R.id.no_results)
        mListContainer = rootView.findViewById(R.id.list_container)
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val summary = parent?.getItemAtPosition(position) as HistorySummary
                // Rows with no distance ignore taps; the same "", "0", "0.0" test decides which
                // rows sort last in UpdateList.
                if (summary.distance.isNotEmpty() && summary.distance != "0.0" && summary.distance != "0") {
                    log?.Log(summary.toString())
                    history?.titleToShow = summary?.driver_name
                    // A driver id filters history by driver and clears the service. Without one it
                    // filters by service, and locks the driver only when the stored vehicle is
                    // marked private. If both are blank, both are cleared.
                    if (summary.driver_id.isNullOrBlank()) {
                        history.setDriverID("")
                        if (summary.service_id.isNullOrBlank()) {
                            history.serviceID = ""
                        } else {
                            history.serviceID = summary?.service_id ?: ""
                            var vehicle = settings?.getVehicle(summary.service_id)
                            if (vehicle?.private_vehicle == true) {
                                history.setDriverLocked(true)
                            } else {
                                history.setDriverLocked(false)
                            }
                        }
                    } else {
                        history.serviceID = ""
                        history.setDriverID(summary?.driver_id ?: "")
                    }

                    NavigateTo(Fragments.Dashcam_Journey_History)
                }
            }
        }
        mSearchText = rootView.findViewById(R.id.standard_search_box)
        mSearchText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Expands the search box when it is tapped anywhere, not just on its icon.
                mSearchText?.isIconified = false
            }
        })

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens on each change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke re-filters the stored response locally.
                UpdateList()
                return false
            }
        })
        return rootView
    }

    override fun onPause() {
        super.onPause()
        hasResponse = false
    }

    override fun UpdateFragment() {
        // Refetches with the current history settings and date range, the same path as onResume.
        CallPerformanceUpdate()
    }

    companion object {
        /**
         * Stores the Fragments ordinal under "x" in the arguments and sets the fragment id from
         * the same value.
         */
        fun newInstance(sectionNumber: Fragments): DashcamDriverSelectorFragment {

            val fragment = DashcamDriverSelectorFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
