/*
 * Lists per-vehicle performance summaries for the chosen date range and vehicles, and opens the
 * detail screen when a row is tapped. On resume it fills the header with either the explicit start
 * and end dates or the preset range. It then calls CallNetworkPositions if no current vehicles are
 * known; otherwise it posts the performance request straight away. parseSuccess parses the JSON
 * reply with Gson, and refreshView binds it on the UI thread. The selection and the labels pass
 * through the shared vPerformance object, which the detail fragment reads.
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
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.models.vehicleperformance.VPerformance
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary
import com.ixlavio.kinesis.views.adapters.VehiclePerformanceAdapter

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class VehiclePerformanceFragment : BaseListFragment() {
    private lateinit var dateRange: TextView
    /**
     * Parses the stored startDate and endDate, which are also sent unchanged as date_start_utc and
     * date_end_utc.
     */
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * This default is replaced in onCreateView by the localised dateformat resource with "/yyyy"
     * added to it.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // For example, a resource value of "dd/MM" becomes the pattern "dd/MM/yyyy".
        var dDFString = "" + mActivity?.resources?.getString(R.string.dateformat)
        dDFString += "/yyyy"
        displayDateFormat = SimpleDateFormat(dDFString)
        val rootView = inflater.inflate(R.layout.fragment_vehicle_performance, container, false)
        dateRange = rootView.findViewById(R.id.vp_header)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Explicit dates win only when both strings are non-empty; otherwise the readable name of
        // currentDateRange is shown.
        if (vPerformance.startDate.isNotEmpty() && vPerformance.endDate.isNotEmpty()) {
            val startDate = outgoingDateFormat.parse(vPerformance.startDate)
            val endDate = outgoingDateFormat.parse(vPerformance.endDate)
            dateRange.text =
                    displayDateFormat.format(startDate) + " - " + displayDateFormat.format(endDate)
        } else {
            dateRange.text =
                    getString(TimeAndDateHelper.instance.getReadableRange(vPerformance.currentDateRange))
        }
        // Stored on the shared state: "1" gives the miles title, and any other value gives the
        // kilometres title.
        if (settings.readString(SettingsConstants.SettingsKeys.Distance_Unit) == "1") {
            vPerformance.distanceTitle = getString(R.string.wrd_text_distance_travled_miles)
        } else {
            vPerformance.distanceTitle = getString(R.string.wrd_text_distance_travled_km)
        }
        vPerformance.currentDevices = core.GetCurrentVehicleList()
        // With a null or empty vehicle list the positions call runs first; PostVehicleCall, when
        // invoked, then issues the performance request.
        if (vPerformance.currentDevices.isNullOrEmpty()) {
            CallNetworkPositions()
        } else {
            CallVehiclePerformance()
        }
    }

    /**
     * networkCall is set before posting so that parseSuccess handles only the reply to this
     * request.
     */
    fun CallVehiclePerformance() {
        networkCall = NetworkCalls.Get_Vehicle_Performance
        val requestBody = JSONObject()
        requestBody.put(
                "customer",
                settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        )
        // The body carries exactly one kind of range: both explicit dates, or else the preset's
        // string form.
        if (vPerformance.startDate.isNotEmpty() && vPerformance.endDate.isNotEmpty()) {
            requestBody.put("date_start_utc", vPerformance.startDate)
            requestBody.put("date_end_utc", vPerformance.endDate)
        } else {
            requestBody.put("date_preset", vPerformance.currentDateRange.toString() + "")
        }
        val tz = TimeZone.getDefault()
        requestBody.put("user_timezone", tz.id)
        requestBody.put(
                "distance_unit",
                settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        )
        // With Individual_Vehicle the chosen ids go under services, and with Vehicle_Group the
        // chosen groups go under device_groups. With All_Vehicles every current vehicle's
        // service_id goes under services. Any other sort type adds no selection key.
        if (vPerformance.sortType === Journey_Sort_Type.Individual_Vehicle) {
            val servicedevices = JSONArray()
            for (id in vPerformance.vehiclesToSelect) {
                servicedevices.put(id)
            }
            requestBody.put("services", servicedevices)
        } else if (vPerformance.sortType === Journey_Sort_Type.Vehicle_Group) {
            val groups = JSONArray()
            for (group in vPerformance.groupsToSelect) {
                groups.put(group)
            }
            requestBody.put("device_groups", groups)
        } else if (vPerformance.sortType === Journey_Sort_Type.All_Vehicles) {
            val allDevices = JSONArray()
            for (vehicle in core.GetCurrentVehicleList()) {
                allDevices.put(vehicle.service_id)
            }
            requestBody.put("services", allDevices)
        }
        val url = urlConstructor.vehiclePerformance
        val body = requestBody.toString()
        PostNetworkRequest(url, body, MEDIA_TYPE_JSON)
    }

    /**
     * Gson returns null for an empty body, and then only the spinner is stopped. View work is
     * posted to the UI thread because Android views may be changed only there.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        if (networkCall === NetworkCalls.Get_Vehicle_Performance) {
            val result = gson.fromJson(response, VPerformance::class.java)
            if (result != null) {
                mActivity?.runOnUiThread { refreshView(result) }
            } else {
                mActivity?.runOnUiThread { stopSpinner() }
            }
        }
    }

    /**
     * Posts the performance request to the UI thread whenever the base class invokes this.
     */
    override fun PostVehicleCall() {
        mActivity?.runOnUiThread { CallVehiclePerformance() }
    }

    override fun onListItemClick(
            l: ListView,
            v: View,
            position: Int,
            id: Long
    ) {
        // Records a TableRowSelected event tagged with this screen's name before the row's summary
        // is opened.
        FS.event(
                mActivity!!,
                "TableRowSelected",
                mapOf("ScreenName" to AnalyticsHelper.Instance.ScreenName(fragmentID))
        )
        // The tapped summary becomes the shared selection, which the detail fragment reads in
        // onCreateView and checks in onResume.
        val summary = listAdapter!!.getItem(position) as VPerformanceSummary
        vPerformance.selectedSummary = summary
        NavigateTo(Fragments.Vehicle_Performance_Detail)
    }

    /**
     * Stops the spinner, then builds the fuel label as the fuel_efficiency string with the measure
     * text in brackets, so "mpg" gives "<label> (mpg)". It then replaces the list adapter; nothing
     * is bound once the activity is gone.
     */
    private fun refreshView(vehiclePerformance: VPerformance) {
        stopSpinner()
        mActivity?.let {
            vPerformance.fuelMeasurement =
                    it.getString(R.string.fuel_efficiency) + " (" + vehiclePerformance.fuel_efficiency_measure_text + ")"
            listAdapter = VehiclePerformanceAdapter(it, vehiclePerformance.summaries)
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceFragment {
            // Stores the fragment id and puts its ordinal in the arguments under the key "x".
            val fragment = VehiclePerformanceFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
