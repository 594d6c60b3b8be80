/*
 * Shows a searchable list of per-driver or per-vehicle speeding summaries and opens the speeding
 * breakdown for the entry that is tapped. On each resume the list, the stored performance data and
 * the search text are cleared. CallPerformanceUpdate then makes sure the vehicle and telematics
 * lists are loaded before CallAllDrivers posts an event summary request. parseSuccess stores the
 * parsed EventSummary in the shared performance object, and UpdateList filters, sorts and shows
 * it. The performance object also supplies the sort type, dates and selections for the request,
 * and it receives the tapped entry's IDs for the next screen.
 */
package com.ixlavio.kinesis.views.fragments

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
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics
import com.ixlavio.kinesis.views.adapters.SelectSpeedingDriverAdapter
import java.io.UnsupportedEncodingException
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class SpeedDriverSelectorFragment : BaseDatePickerFragment() {

    var listView: ListView? = null

    private var mSearchText: SearchView? = null

    companion object {
        /**
         * Sets fragmentID directly and also keeps the section's ordinal in the arguments under the
         * key "x".
         */
        fun newInstance(sectionNumber: Fragments): SpeedDriverSelectorFragment {
            val fragment = SpeedDriverSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_driver_performance_select_driver, container, false) as LinearLayout
        SetUpDatePicker(v)
        listView = v.findViewById<View>(R.id.driver_performance_driver_list) as ListView
        // Copies the tapped summary's name and IDs into the shared performance object, which the
        // breakdown screen is opened with.
        listView?.setOnItemClickListener { parent, view, position, id ->
            val item = parent?.getItemAtPosition(position)
            val summary = item as EventSummaryStatistics
            performance.titleToShow = summary.driverName
            // A driver ID takes precedence and clears the service ID. Only entries without a
            // driver fall back to their service, and only that path sets isDriverLocked, taken
            // from the vehicle's private flag (false if the vehicle is not found). For example,
            // driver_id "" and service_id "S1" give driverID "" and serviceID "S1".
            if (summary.driver_id.isNullOrEmpty()) {
                performance.driverID = ""
                if (summary.service_id.isNullOrEmpty()) {
                    performance.serviceID = ""
                } else {
                    val vehicle = settings.getVehicle(summary.service_id)
                    performance.isDriverLocked = vehicle?.private_vehicle ?: false
                    performance.serviceID = summary.service_id
                }
            } else {
                performance.serviceID = ""
                performance.driverID = summary.driver_id
            }
            NavigateTo(Fragments.Speeding_Breakdown)
        }

        mSearchText = v.findViewById(R.id.standard_search_box)
        // Tapping the collapsed search box expands it so text can be typed.
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : android.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false

            // Each text change rebuilds the adapter from the stored summaries without a new
            // request. Returning false leaves the SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                log.Log("oQTC")
                UpdateList()
                return false
            }
        })

        val graphButton = v.findViewById<TextView>(R.id.graph_button)
        graphButton!!.setOnClickListener { NavigateTo(Fragments.Speeding_Graph_Fragment) }

        val title = v.findViewById<TextView>(R.id.title_1)

        title.fsShow()

        val listButton: TextView = v.findViewById(R.id.list_button)
        listButton.fsShow()

        val graphButton2 = v.findViewById<TextView>(R.id.graph_button)
        graphButton2.fsShow()

        return v
    }

    override fun onResume() {
        log.Log("oR")
        super.onResume()
        // Clears the old adapter and data first, so stale results are not shown while the new
        // request runs. If the query reset below changes the text, the listener builds an empty
        // list, because the performance data is null by then.
        listView?.adapter = null
        performance.currentDriverPerformance = null
        mSearchText?.setQuery("", false)
        CallPerformanceUpdate()
    }

    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

    /**
     * Loads data in a chain for All_Drivers. If the vehicle list is missing, positions are fetched
     * first. If the telematics list is missing, telematics are fetched. Only when both are present
     * is the summary requested. PostVehicleCall re-enters here when new vehicles arrive.
     */
    private fun CallPerformanceUpdate() {
        val vList = core.GetCurrentVehicleList()
        log.Log("Sort type: ${performance.sortType.name}")
        if (performance.sortType == Journey_Sort_Type.All_Drivers) {
            if (vList == null || vList.isEmpty()) {
                CallNetworkPositions()
            } else if (core.GetCurrentTelematicsList().isNullOrEmpty()) {
                CallTelematics()
            } else {
                CallAllDrivers()
            }
        } else if (performance.sortType != Journey_Sort_Type.All_Drivers) {
			CallAllDrivers()
		}
    }

    /**
     * Does nothing until the fragment has an activity, because the adapter needs one as its
     * context.
     */
    fun UpdateList() {
        val activity = mActivity
        if (activity != null) {
            val tempList = ArrayList<EventSummaryStatistics>()
            val searchTerm = mSearchText?.query.toString()
            val performanceList = performance.currentDriverPerformance
            if (performanceList != null) {
                for (event in performanceList.summariesList) {
                    // An empty search matches everything. Otherwise the match is a
                    // case-insensitive substring test on the driver name or the registration, so
                    // "ab" matches "AB12 CDE".
                    if (searchTerm.isEmpty()
                        || event.driverName.contains(searchTerm, true)
                        || event.vehicleRegistration.contains(searchTerm, true)) {
                        // Writes to the stored event itself before copying, so the 1000 stays on
                        // it for later rebuilds. Entries with no score ("" or "-") get 1000, which
                        // places them after entries with lower speeding scores.
                        if (event.driverScore == "" || event.driverScore == "-") event.speedingScore = 1000
                        tempList.add(event.copy())
                    }
                }
            }
            // Sorts ascending by speedingScore, so scores 20, 1000 and 5 are shown as 5, 20, 1000.
            tempList.sortBy { it.speedingScore }
            listView?.adapter = SelectSpeedingDriverAdapter(activity, tempList)
            (listView?.adapter as SelectSpeedingDriverAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Builds the JSON body for the event summary request. Explicit UTC start and end dates are
     * used only when both are set; otherwise the current range's preset ID is sent. The device
     * time zone and distance unit are always added.
     */
    fun CallAllDrivers() {
        val postBody = JSONObject()
        postBody.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        if (performance.endDate != "" && performance.startDate != "") {
            postBody.put("date_start_utc", performance.startDate)
            postBody.put("date_end_utc", performance.endDate)
        } else {
            postBody.put("date_preset", "${currentDateRange.rangeID}")
        }
        val tz = TimeZone.getDefault()
        postBody.put("user_timezone", tz.id)
        postBody.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

        if (performance.sortType == Journey_Sort_Type.All_Drivers) {
            val services = JSONArray()
            // Non-telematics customers send the service ID of every vehicle. Telematics customers
            // split their list, as shown below.
            if (!core.IsTelematicsCustomer()) {
                val currentList = core.GetCurrentVehicleList()
                for (vehicleModel in currentList) {
                    services.put(vehicleModel.service_id)
                }
                postBody.put("services", services)
            } else {
                val drivers = JSONArray()
                val telematicsList = core.GetCurrentTelematicsList()
                for (vehicleModel in telematicsList) {
                    val driver = vehicleModel.driver_id
                    // Vehicles without a driver are sent as services, and the rest by driver ID.
                    // Both arrays are always added, even when empty.
                    if (driver.isEmpty()) {
                        services.put(vehicleModel.service_id)
                    } else {
                        drivers.put(vehicleModel.driver_id)
                    }
                }

                postBody.put("drivers", drivers)
                postBody.put("services", services)
            }
        } else if (performance.sortType == Journey_Sort_Type.Individual_Driver) {
            val services = JSONArray()
            val vehiclesToSelect = performance.vehiclesToSelect
            for (s in vehiclesToSelect) {
                services.put(s)
            }
            postBody.put("services", services)

            val selectedDrivers = performance.driversToSelect
            val driversOut = JSONArray()
            for (s in selectedDrivers) {
                driversOut.put(s)
            }
            postBody.put("drivers", driversOut)
        } else {
            // Group selections go under "device_groups" for Non_Driver_ID fleets, and under
            // "driver_groups" for every other fleet type.
            val groupsToSelect = performance.groupsToSelect
            val groups = JSONArray()
            for (s in groupsToSelect) {
                groups.put(s)
            }

            val key: String

            if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
                key = "device_groups"
            } else {
                key = "driver_groups"
            }
            postBody.put(key, groups)
        }
        // Set before posting, so that parseSuccess handles only the response to this request.
        networkCall = NetworkCalls.Get_Event_Summary
        try {
            val url = urlConstructor.eventSummary
            val s = postBody.toString()
            PostNetworkRequest(url, s, MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {
                // If parsing fails, the error message is logged and an empty EventSummary is
                // stored, so the list ends up empty instead of keeping old data.
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                val message = e.message
                if (message != null) {
                    log.LogError(message)
                }
                driverSummary = EventSummary()
            }

            performance.currentDriverPerformance = driverSummary
            // The list is rebuilt on the UI thread, because adapter and view changes must happen
            // there.
            activity?.runOnUiThread { UpdateList() }
        }
    }

    //	If we have found new vehicles to populate the list whilst it is still showing
    override fun PostVehicleCall() {
        val activity = mActivity
        if (activity != null) {
            // Runs on the UI thread, which re-runs the load chain now that a vehicle list may be
            // available.
            activity.runOnUiThread { CallPerformanceUpdate() }
        }
    }
}
