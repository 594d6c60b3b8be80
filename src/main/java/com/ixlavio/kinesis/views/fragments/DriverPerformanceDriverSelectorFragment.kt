/*
 * Lists driver or vehicle performance summaries for the chosen date range, filters them with a
 * search box, and opens the detail screen for the row tapped. Each resume clears the list and runs
 * CallPerformanceUpdate. For the all-drivers sort, that method first checks that vehicle and
 * telematics lists are loaded; then CallAllDrivers posts an event-summary request built from the
 * sort type and the selections held in performance. parseSuccess stores the parsed summary in
 * performance.currentDriverPerformance, and UpdateList rebuilds the adapter from it on the UI
 * thread. PostVehicleCall reloads the saved driver, vehicle and group selections and the sort
 * type, then starts the chain again.
 */
package com.ixlavio.kinesis.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.helpermethods.convertToJourneySortType
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics
import com.ixlavio.kinesis.views.adapters.SelectPerformanceDriverAdapter

import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_driver_performance_select_driver.view.*

import org.json.JSONArray
import org.json.JSONObject

class DriverPerformanceDriverSelectorFragment : BaseDatePickerFragment() {
    /**
     * Holds the summaries list; its adapter is replaced on every UpdateList call and set to null
     * on resume.
     */
    var listView: ListView? = null
    /**
     * Search box whose text filters the list by driver name or vehicle registration.
     */
    private var mSearchText: SearchView? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the base class's side effects are used; the view it returns is replaced by this
        // layout.
        super.onCreateView(inflater, container, savedInstanceState)

        val theView = inflater.inflate(R.layout.fragment_driver_performance_select_driver, container, false) as LinearLayout

        SetUpDatePicker(theView)
        listView = theView.findViewById<View>(R.id.driver_performance_driver_list) as ListView
        // The tapped row is an EventSummaryStatistics copy made in UpdateList. A driver ID wins
        // over a service ID, and the unused one is blanked, so the detail screen gets exactly one
        // of them, or neither when both are empty.
        listView?.setOnItemClickListener { parent, view, position, _ ->
            val item = parent?.getItemAtPosition(position)
            val eventSummaryStatistics = item as EventSummaryStatistics
            performance.titleToShow = eventSummaryStatistics.driverName
            if (eventSummaryStatistics.driver_id.isNullOrEmpty()) {
                performance.driverID = ""
                if (eventSummaryStatistics.service_id.isNullOrEmpty()) {
                    performance.serviceID = ""
                } else {
                    // driverLocked comes from the matching vehicle's private flag and is false
                    // when no vehicle matches; it is written only in this branch, so the other
                    // branches keep its earlier value.
                    val vehicle = settings.getVehicle(eventSummaryStatistics.service_id)
                    performance.driverLocked = vehicle?.private_vehicle ?: false
                    performance.serviceID = eventSummaryStatistics.service_id
                }
            } else {
                performance.serviceID = ""
                performance.driverID = eventSummaryStatistics.driver_id
            }

            // Navigation happens only after the title and IDs are stored in performance.
            NavigateTo(Fragments.Driver_Performance)
        }

        mSearchText = theView.findViewById(R.id.standard_search_box)
        // Tapping the collapsed search icon expands it for typing.
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens as the text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each change rebuilds the whole adapter from the last downloaded summary; nothing is
            // fetched from the network.
            override fun onQueryTextChange(newText: String): Boolean {
                log.Log("oQTC")
                UpdateList()
                return false
            }
        })

        val graphViewButton = theView.findViewById<TextView>(R.id.graph_button)
        graphViewButton.setOnClickListener {
            NavigateTo(Fragments.Driver_Performance_Graph_Fragment)
        }

        theView.title_1.fsShow()
        theView.list_button.fsShow()
        theView.graph_button.fsShow()

        return theView
    }

    override fun onResume() {
        log.Log("oR")
        super.onResume()

        // With the adapter and the stored summary dropped, the list stays empty until the new
        // response reaches parseSuccess.
        listView?.adapter = null
        // Used to remove the previous search value
        mSearchText?.setQuery("", false)
        performance.currentDriverPerformance = null

        CallPerformanceUpdate()
    }

    /**
     * Only the all-drivers sort depends on the vehicle and telematics lists; until both are
     * non-empty, this pass sends no summary request. PostVehicleCall and UpdateFragment call back
     * into this method.
     */
    private fun CallPerformanceUpdate() {
        val drivers = core.GetCurrentVehicleList()
        log.Log("Sort type: " + performance.sortType.name)
        if (performance.sortType == Journey_Sort_Type.All_Drivers) {
            log.Log("All drivers selected")
            if (drivers.isNullOrEmpty()) {
                log.Log("Calling all drivers")
                CallNetworkPositions()
                log.Log("All drivers called")
            } else if (core.GetCurrentTelematicsList().isNullOrEmpty()) {
                CallTelematics()
            } else {
                log.Log("Drivers available")
                CallAllDrivers()
            }
        } else {
            // Individual and group sorts take their IDs from performance, so they post straight
            // away.
            CallAllDrivers()
        }
    }

    /**
     * Returns without touching the list when the fragment has no activity. A row matches on a
     * case-insensitive substring of the driver name or registration, and an empty query keeps
     * every summary.
     */
    fun UpdateList() {
        val myActivity = mActivity ?: return
        val itemsToDisplay = ArrayList<EventSummaryStatistics>()
        val searchbox = mSearchText?.query.toString()
        performance.currentDriverPerformance?.summariesList?.forEach {
            log.Log("checking " + it.driverName)
            if (searchbox.isEmpty() || it.driverName.contains(searchbox, true) || it.vehicleRegistration.contains(searchbox, true)) {
                // A negative driverScoreInt marks a score not yet converted. The converted value
                // is written back onto the stored summary, so later searches skip the conversion.
                if (it.driverScoreInt < 0) {
                    it.driverScoreInt = convertToInt(it.driverScore, 1000)
                }
                // The adapter gets copies, not the objects held in
                // performance.currentDriverPerformance.
                val summary = it.copy()
                itemsToDisplay.add(summary)
            }
        }
        // Sorted ascending, so the lowest score comes first: scores 72, 15, 40 show as 15, 40, 72;
        // sortBy is stable, so equal scores keep the server order.
        itemsToDisplay.sortBy { it.driverScoreInt }
        // A new adapter is built on each call instead of updating the old one.
        listView?.adapter = SelectPerformanceDriverAdapter(myActivity, itemsToDisplay)

        (listView?.adapter as SelectPerformanceDriverAdapter).notifyDataSetChanged()
    }

    /**
     * Builds the event-summary request body from the customer, the date range, the time zone, the
     * distance unit and the selection for the current sort type, then posts it as JSON.
     */
    fun CallAllDrivers() {
        val json = JSONObject()
        json.put("customer", settings.readString(SettingsKeys.Customer_ID))
        // An explicit range is sent only when both dates are set; if either is empty, the preset
        // ID of currentDateRange is sent instead.
        if (performance.endDate == "" || performance.startDate == "") {
            json.put("date_preset", currentDateRange.rangeID.toString())
        } else {
            json.put("date_start", performance.startDate)
            json.put("date_end", performance.endDate)
        }
        val tz = TimeZone.getDefault()
        // The device's default time zone ID is sent with the request.
        json.put("user_timezone", tz.id)
        json.put("distance_unit", settings.readString(SettingsKeys.Distance_Unit))
        if (performance.sortType == Journey_Sort_Type.All_Drivers) {
            val selectedVehicles = JSONArray()
            // For telematics customers, each entry goes to exactly one array. For example,
            // {driver_id "", service_id "S1"} and {driver_id "D2", service_id "S2"} give services
            // ["S1"] and drivers ["D2"].
            if(core.IsTelematicsCustomer()) {
                val vehicles = core.GetCurrentTelematicsList()
                val serviceIDJSONArray = JSONArray()
                val driverIDJSONArray = JSONArray()
                vehicles.forEach {
                    if(it.driver_id.isEmpty()) {
                        serviceIDJSONArray.put(it.service_id)
                    } else {
                        driverIDJSONArray.put(it.driver_id)
                    }
                }
                json.put("drivers",driverIDJSONArray)
                json.put("services",serviceIDJSONArray)
            }
            else {
                // Other customers send the service_id of every current vehicle.
                val vehicles = core.GetCurrentVehicleList()
                vehicles.forEach {
                    selectedVehicles.put(it.service_id)
                }
                json.put("services",selectedVehicles)
            }
        } else if (performance.sortType == Journey_Sort_Type.Individual_Driver) {
            // The individual sort sends the saved vehicle and driver selections as they stand.
            val selectedVehicles = JSONArray()
            performance.vehiclesToSelect.forEach {
                selectedVehicles.put(it)
            }
            json.put("services",selectedVehicles)
            val selectedDrivers = JSONArray()
            performance.driversToSelect.forEach {
                selectedDrivers.put(it)
            }
            json.put("drivers",selectedDrivers)
        } else {
            val selectedGroups = JSONArray()
            performance.groupsToSelect.forEach {
                selectedGroups.put(it)
            }
            // The same group IDs go under device_groups for fleets without driver IDs, and under
            // driver_groups otherwise.
            if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
                json.put("device_groups",selectedGroups)
            } else {
                json.put("driver_groups",selectedGroups)
            }
        }
        // networkCall is set before posting so parseSuccess can tell which response it is
        // handling.
        networkCall = NetworkCalls.Get_Event_Summary
        try {
            val url = urlConstructor.eventSummary
            val content = json.toString()
            PostNetworkRequest(url,content,MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * This method is called when a successful response is received from the network call
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {
                // If parsing throws, an EventSummary built with no arguments is stored instead, so
                // UpdateList still runs.
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }
                driverSummary = EventSummary()
            }
            performance.currentDriverPerformance = driverSummary
            // UpdateList replaces the adapter, so it is posted to the UI thread.
            activity?.runOnUiThread {
                UpdateList()
            }
        }
    }

    override fun PostVehicleCall() {
        // Runs on the UI thread. Any exception is only logged, by its message when it has one, and
        // skips the update.
        mActivity?.runOnUiThread {
            try {
                // Each selection is cleared before being refilled from settings, so repeated calls
                // don't duplicate IDs.
                performance.driversToSelect.clear()
                settings.getStringList(SettingsKeys.Driver_list_IDs, arrayListOf()).forEach {
                    performance.driversToSelect.add(it)
                }
                performance.vehiclesToSelect.clear()
                settings.getStringList(SettingsKeys.Vehicle_list_IDs, arrayListOf()).forEach {
                    performance.vehiclesToSelect.add(it)
                }
                performance.groupsToSelect.clear()
                // The sort type must be set before CallPerformanceUpdate, which branches on it.
                performance.sortType = settings.readString(SettingsKeys.Journey_Log_Sort_By).convertToJourneySortType()
                // DefaultGroup, when non-empty, is placed ahead of the saved driver groups.
                if (DefaultGroup.isNotEmpty()) {
                    performance.groupsToSelect.add(DefaultGroup)
                }
                settings.getStringList(SettingsKeys.Driver_Groups, arrayListOf()).forEach {
                    performance.groupsToSelect.add(it)
                }
                CallPerformanceUpdate()
            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }
            }

        }
    }

    override fun UpdateFragment() {
        // Re-runs the same request chain with the current performance state.
        CallPerformanceUpdate()
    }

    companion object {

        fun newInstance(sectionNumber: Fragments): DriverPerformanceDriverSelectorFragment {
            val fragment = DriverPerformanceDriverSelectorFragment()
            fragment.fragmentID = sectionNumber

            val args = Bundle()
            // The section's ordinal is stored under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args

            return fragment
        }
    }
}
