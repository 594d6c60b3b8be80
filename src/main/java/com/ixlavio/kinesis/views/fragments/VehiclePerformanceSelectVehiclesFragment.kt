/*
 * Lets the user pick vehicles for a performance report: it builds one selectable FilterDriver per
 * vehicle that has a service ID, filters them with a search box and passes the chosen service IDs
 * on. On resume it reads the cached vehicle list from core and fetches it over the network when
 * empty; telematics customers also need a telematics list before AssembleFilterItems builds the
 * entries. listOfIndividuals holds every entry, while searchableList holds those matching the
 * query and backs the adapter. Selection lives on the FilterDriver objects themselves, so the
 * adapter, both buttons and GoSelected all read the same flags.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

class VehiclePerformanceSelectVehiclesFragment : BaseListFragment() {

    private var services: ArrayList<VehicleModel> = ArrayList()
    private var telematics: ArrayList<TelematicsObject> = ArrayList()
    /**
     * Every entry built from the vehicle list; searchableList is the subset actually shown.
     */
    private var listOfIndividuals = ArrayList<FilterDriver>()

    private lateinit var goButton: Button
    private lateinit var select: Button
    /**
     * Replaced with a new instance by updateList, which is why a fresh adapter is created each
     * time.
     */
    var searchableList = ArrayList<FilterDriver>()

    // WIDGETS
    private var mSearchText:SearchView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)

        goButton = view.findViewById<Button>(R.id.button_select_go)
        select = view.findViewById<Button>(R.id.button_select_all)

        mSearchText = view.findViewById(R.id.standard_search_box) as SearchView?


        goButton.fsShow()
        select.fsShow()

        // Tapping the collapsed search icon expands it so the field accepts input.
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each text change rebuilds the filtered list and resets selection: matches become
            // selected and the rest deselected, so manual toggles are lost when the query changes.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })

        // Both button handlers send the analytics event through fsSend before acting.
        goButton.setOnClickListener(fun (v: View?) { v?.fsSend(fragmentID); GoSelected() })

        select.setOnClickListener(fun (v: View?) {
            v?.fsSend(fragmentID)
            ToggleAll()
        })

        return view
    }

    /**
     * With every shown item selected this deselects all; otherwise, including a partial selection,
     * it selects all. An empty list counts as all selected, so it "deselects" nothing.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            // Runs only once a list view exists; any exception, including a failing adapter cast,
            // is swallowed.
            if (listView != null) {
                // This covers only the visible rows of searchableList; items hidden by the
                // current search stay deselected.
                for (driver in searchableList) {
                    driver.selected = visibleState
                }
                (listView?.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        } catch (e: Exception) {}
    }

    /**
     * The label reads "select all" only when nothing in the full list is selected, and "deselect
     * all" otherwise. It is skipped while the fragment has no context.
     */
    fun ShowVisibleState() {
        val context = context
        if (context != null){
            if (NoneSelected()){
                select.text = context.getText(R.string.select_all)
            }
            else {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * Checks only the shown entries, so an empty search result returns true.
     */
    fun AllSelected(): Boolean {
        for (driver in searchableList) {
            if (!driver.selected) {
                return false
            }
        }
        return true
    }

    /**
     * Checks the full list; since updateList deselects hidden entries and the toggles touch only
     * shown ones, this agrees with the shown rows.
     */
    fun NoneSelected(): Boolean {
        for (driver in listOfIndividuals) {
            if (driver.selected) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {
        // Both target lists are replaced fresh, but only vehiclesToSelect is filled, so the
        // emptiness check amounts to whether any vehicle is selected.
        vPerformance.driversToSelect = ArrayList() // Clear the list
        vPerformance.vehiclesToSelect = ArrayList() // Clear the list

        for (driver in listOfIndividuals) {
            if (driver.selected) {
                vPerformance.vehiclesToSelect.add(driver.serviceID) // add the selected vehicle's service ID
            }
        }

        // With nothing selected, for example right after "deselect all", an alert appears instead
        // of navigation.
        if (vPerformance.driversToSelect.isEmpty() && vPerformance.vehiclesToSelect.isEmpty()) {
            mActivity?.let { showAlert(it.window.context, R.string.app_name, R.string.no_vehicle_selected) }
        } else {
            NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
        }
    }

    private fun updateList() {
        searchableList = ArrayList()

        val charText = mSearchText?.query.toString()


        for (it in listOfIndividuals) {
            // An empty query matches, and selects, every entry.
            if (charText.length == 0) {
                it.selected = true
                searchableList.add(it)

            } else if (it.driverName.contains(charText, ignoreCase = true) ||
                    it.registration.contains(charText, ignoreCase = true)) {
                it.selected = true
                searchableList.add(it)
            } else {
                it.selected = false
            }
        }

        mActivity?.let {
            // The adapter is rebuilt rather than notified, because searchableList is a new list
            // object.
            listAdapter = SelectIndividualVehicleAdapter(it, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!,"TableRowSelected",
                mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))

        // position indexes the adapter, that is the filtered list, not listOfIndividuals.
        val item = listAdapter!!.getItem(position) as FilterDriver
        item.selected = !item.selected
        (l.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
        val context = context
        if (context != null){
            // This label logic keys on NoneSelected, as ShowVisibleState does, so with all
            // selected this shows "deselect all".
            if (NoneSelected()) {
                select.text = context.getText(R.string.select_all)
            }
            else {
                select.text = context.getText(R.string.deselect_all)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            // The search is cleared each time the fragment returns to the foreground.
            mSearchText?.setQuery("", false)
            val title = it.getString(R.string.text_ab_svf_title)
            AddTitle(title)


            // Check if the vehicles are not yet assigned
            services = core.GetCurrentVehicleList()

            // An empty cached list triggers CallNetworkPositions; a filled one goes on to the
            // telematics check.
            if (services.isNullOrEmpty()){
                CallNetworkPositions()
            }
            else{
                checkTelematics()
            }
        }
    }

    fun checkTelematics() {
        // Non-telematics customers go straight to building the list; telematics customers need a
        // cached telematics list first, and CallTelematics is invoked when it is empty.
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if (telematics.isNullOrEmpty())
            {
                log.Log("Calling TM")
                CallTelematics()
            }
            else{
                AssembleFilterItems()
            }
        } else {
            AssembleFilterItems()
        }
    }

    override fun PostVehicleCall() {
        // Posted to the UI thread because it ends in replacing the adapter and button text. If
        // either stored list is still empty, the chain goes back through checkTelematics, which
        // re-reads telematics from core; for non-telematics customers that still leads to
        // AssembleFilterItems.
        mActivity?.runOnUiThread {
            if (services.isEmpty() || telematics.isEmpty()) {
                checkTelematics()
            } else {
                AssembleFilterItems()
            }
        }
    }


    fun AssembleFilterItems() {
        // Both lists are re-read from core so the latest fetch is used, and the spinner stops
        // before the entries are built.
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()

        stopSpinner()

        listOfIndividuals = ArrayList() // Clear the list
        var vehicleCount = 0
        for (service in services) {
            // Vehicles with an empty service ID are dropped, and vehicleCount counts only the kept
            // ones. Each entry starts selected, but updateList then sets selection from the query.
            if (service.service_id.isNotEmpty()) {
                vehicleCount++
                listOfIndividuals.add(FilterDriver(service.service_id, service.service_id, "", service.driver_name, service.vehicle_registration, true))
            }
        }
        log.Log("Number of drivers: $vehicleCount")
        updateList()
    }

    companion object {
        /**
         * Create a new instance of this fragment, providing "sectionNumber"
         * as an argument.
         */

        fun newInstance(sectionNumber: Fragments): VehiclePerformanceSelectVehiclesFragment {
            val fragment = VehiclePerformanceSelectVehiclesFragment()
            // fragmentID drives the analytics screen name and the fsSend calls.
            fragment.fragmentID = sectionNumber

            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal) // the ordinal of this enum becomes the value of x

            fragment.arguments = args
            return fragment
        }
    }

}
