/*
 * Shows journey-history summaries grouped by driver or vehicle for the current filter and date
 * range, and opens the driver journey detail screen when a row with a nonzero distance is tapped.
 * On resume the list and search box are cleared. CallPerformanceUpdate then loads any vehicle or
 * telematics data the request needs, or calls CallAllDrivers, which builds a JSON body from
 * history.sortType and posts it. parseSuccess stores the parsed History in the shared history
 * object, and UpdateList filters it by the search text, sorts it and binds it to the list. State
 * is shared with other screens through the inherited history, core and settings objects.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectJourneyDriverAdapter

import java.io.UnsupportedEncodingException
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class JourneyHistoryDriverSelectorFragment : BaseDatePickerFragment() {

    var listView: ListView? = null
    private var mSearchText: SearchView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_journey_history_driver_group_selector, container, false)

        val tempView = view as LinearLayout
        SetUpDatePicker(tempView)

        listView = tempView.findViewById(R.id.journey_driver_list)

        listView?.onItemClickListener = object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long)
            {
                val hS = parent?.getItemAtPosition(position) as HistorySummary
                // Taps on rows without a distance are ignored; the check compares strings, so
                // "0.0" and "0" are skipped while a value such as "0.00" passes.
                if(hS.distance.isNotEmpty() && hS.distance != "0.0" && hS.distance != "0")
                {

                    log?.Log(hS.toString())

                    history.titleToShow = hS.driver_name
                    // A driver id takes precedence: the service id is blanked so the detail screen
                    // filters by driver only, and isDriverLocked keeps whatever value it already
                    // had.
                    if(hS.driver_id != null && !hS.driver_id.isNullOrBlank())
                    {
                        history.driverID = hS.driver_id

                        history.serviceID = ""

                    }
                    else
                    {
                        history.driverID = ""

                        if(hS.service_id != null && !hS.service_id.isNullOrBlank())
                        {
                            val v = settings.getVehicle(hS.service_id)
                            // The lock is set only when the service maps to a known vehicle marked
                            // private; an unknown service id unlocks.
                            if(v != null && v.private_vehicle)
                            {
                                history.isDriverLocked = true
                            }
                            else
                            {
                                history.isDriverLocked = false
                            }

                            history.serviceID = hS.service_id

                        }
                        else
                        {
                            history.serviceID = ""
                        }
                    }


                    NavigateTo(Fragments.Driver_Journey_History)

                }
            }
        }


        mSearchText = tempView.findViewById(R.id.standard_search_box)

        mSearchText?.setOnClickListener {
            // Expands the search view from its icon when the box itself is tapped.
            mSearchText?.isIconified = false
        }

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener
        {
            override fun onQueryTextSubmit(query: String): Boolean
            {

                return false
            }

            override fun onQueryTextChange(newText: String): Boolean
            {
                // Each keystroke re-filters the summaries already loaded, without a new network
                // request.
                UpdateList()
                return false
            }

        })

        return tempView
    }

    //on resume fragment
    override fun onResume()
    {
        setSelectedPickerType(1)
        super.onResume()
        // The adapter is dropped so old rows are not shown while fresh data is fetched.
        listView?.adapter = null
        mSearchText?.setQuery("", false)
        CallPerformanceUpdate()
    }

    companion object
    {
        fun newInstance(sectionNumber: Fragments): JourneyHistoryDriverSelectorFragment
        {
            val fragment = JourneyHistoryDriverSelectorFragment()
            fragment.fragmentID = sectionNumber

            val args = Bundle()
            // The fragment id is also stored in the arguments as its ordinal under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    private fun CallPerformanceUpdate()
    {

        val cs = core.GetCurrentVehicleList()

        // Individual and group sorts post directly. The All_* sorts first need the vehicle list,
        // and All_Drivers also needs the telematics list, because CallAllDrivers reads both. For
        // example, All_Drivers with vehicles loaded but an empty telematics list goes to
        // CallTelematics.
        if(history.sortType != Journey_Sort_Type.All_Drivers && history.sortType != Journey_Sort_Type.All_Vehicles)
        {

            CallAllDrivers()

        }
        else if(cs == null || cs.isEmpty())
        {
            CallNetworkPositions()
        }
        else if(history.sortType == Journey_Sort_Type.All_Drivers && core.GetCurrentTelematicsList().isNullOrEmpty())
        {
            CallTelematics()
        }
        else
        {
            CallAllDrivers()
        }

    }

    fun UpdateList()
    {
        if(history.currentJourneyHistories != null && history.currentJourneyHistories?.hSummary != null)
        {
            val summaries = ArrayList<HistorySummary>()
            val summariesTemp = ArrayList<HistorySummary>()

            val searchTerm = mSearchText?.query.toString()

            for(hS in history.currentJourneyHistories!!.hSummary)
            {
                // Matches the term against driver name or registration, ignoring case; an empty
                // term keeps every summary.
                if (searchTerm.isEmpty() || hS.driver_name.contains(searchTerm, true) || hS.vehicle_registration.contains(searchTerm,true))
                {
                    if(hS.distance.isNotEmpty() && hS.distance != "0.0" && hS.distance != "0")
                    {
                        // The numeric distance is parsed only for rows that pass the distance
                        // check, since only those are sorted by it.
                        hS.distanceNum = convertToDouble(hS.distance)
                        summaries.add(hS)
                    }
                    else
                    {
                        summariesTemp.add(hS)
                    }


                }
            }

            // entries with a distance come first, longest first; the rest follow by name
            if(summaries.size > 1){
                summaries.sortByDescending { it.distanceNum }
            }

            if(summariesTemp.size > 1){
                summariesTemp.sortBy { it.driver_name }
            }

            summaries.addAll(summariesTemp)

            // A new adapter is built on each call, and only while the fragment has an activity.
            if (mActivity != null)
            {
                listView?.adapter = SelectJourneyDriverAdapter(mActivity!!,summaries)
                (listView?.adapter as SelectJourneyDriverAdapter).notifyDataSetChanged()
            }

        }
    }

    fun CallAllDrivers()
    {

        val obj = JSONObject()

        // Builds the request body; the customer id and distance unit are always sent, and the
        // dates and id lists depend on the filter.
        obj.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        //use explicit dates only if both are set
        if (history.endDate != "" && history.startDate != "")
        {
            //add the dates
            obj.put("date_start_utc", history.startDate)
            obj.put("date_end_utc", history.endDate)
        }
        else
        {
            //basic range
            obj.put("date_preset", currentDateRange.getRangeID().toString())
        }

        // The time zone goes into the shared params map, not into the JSON body.
        params["user_timezone"] = TimeZone.getDefault().id

        obj.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

        if(history.sortType == Journey_Sort_Type.All_Drivers)
        {
            var jRA = JSONArray()
            // For fleets other than Driver_ID the vehicle services are sent as well; the array is
            // then replaced so the drivers list starts empty.
            if(core.FleetType() != Fleet_Type.Driver_ID)
            {
                val vs = core.GetCurrentVehicleList()
                for(v: VehicleModel in vs)
                {
                    jRA.put(v.service_id)
                }

                obj.put("services",jRA)

                jRA = JSONArray()
            }

            val drivers = core.GetCurrentTelematicsList()

            for(driver: TelematicsObject in drivers)
            {
                jRA.put(driver.driver_id)
            }

            obj.put("drivers",jRA)

        }
        else if(history.sortType == Journey_Sort_Type.All_Vehicles)
        {
            val jRA = JSONArray()

            val vs = core.GetCurrentVehicleList()

            for(v: VehicleModel in vs)
            {
                jRA.put(v.service_id)
            }

            obj.put("services",jRA)
        }
        else if(history.sortType == Journey_Sort_Type.Individual_Driver)
        {
            var jRA = JSONArray()

            // Individual_Driver requires both vehiclesToSelect and driversToSelect to be non-null,
            // otherwise the !! throws.
            for(vehicleID: String in history.vehiclesToSelect!!)
            {
                jRA.put(vehicleID)
            }

            obj.put("services",jRA)

            jRA = JSONArray()

            for(driverID: String in history.driversToSelect!!)
            {
                jRA.put(driverID)
            }

            obj.put("drivers",jRA)
        }
        else if(history.sortType == Journey_Sort_Type.Individual_Vehicle)
        {
            val jRA = JSONArray()

            for(vehicleID: String in history.vehiclesToSelect!!)
            {
                jRA.put(vehicleID)
            }

            obj.put("services",jRA)
        }
        else
        {
            // Every other sort type sends group ids, under device_groups for Vehicle_Group and
            // under driver_groups for the rest.
            val jRA = JSONArray()

            for(groupID: String in history.groupsToSelect!!)
            {
                jRA.put(groupID)
            }

            if(history.sortType == Journey_Sort_Type.Vehicle_Group)
            {
                obj.put("device_groups",jRA)
            }
            else
            {
                obj.put("driver_groups",jRA)
            }
        }


        obj.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))




        // networkCall is set before posting so parseSuccess can tell this response apart from the
        // other calls this fragment makes.
        networkCall = NetworkCalls.Get_Event_Summary
        try
        {
            PostNetworkRequest(urlConstructor.getJourneyHistory(), obj.toString(), MEDIA_TYPE_JSON)
        }
        catch (e: UnsupportedEncodingException)
        {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String)
    {
        super.parseSuccess(response)

        log?.LogLongEntry(response)

        if(networkCall === NetworkCalls.Get_Event_Summary)
        {
            // If parsing fails, an empty History still replaces the previous results, so the list
            // ends up empty instead of stale.
            var histories = History()
            try
            {
                histories = gson.fromJson(response, History::class.java)

            }
            catch (e: Exception){
                e.message?.let { log?.LogError(it) }
            }

            history.currentJourneyHistories = histories

            // UpdateList touches views, so it is posted to the UI thread from the response
            // callback.
            activity?.runOnUiThread {
                UpdateList()
            }



        }
    }

    override fun PostVehicleCall()
    {
        if(mActivity != null)
        {
            // Reruns the update on the UI thread, and only if an activity is attached.
            mActivity!!.runOnUiThread {
                CallPerformanceUpdate()
            }
        }
    }

    override fun UpdateFragment()
    {
        // A refresh request repeats the same decision path as onResume but leaves the current list
        // and search text in place.
        CallPerformanceUpdate()
    }

}
