/*
 * Lets the user pick drivers or vehicles for a dashcam search, then passes the picks on and opens
 * the date picker. onResume loads the vehicle list from core and, when it is empty, calls the
 * network instead. It then goes through checkTelematics, which fetches telematics data for
 * telematics customers. AssembleFilterItems builds one FilterDriver row per driver or vehicle, and
 * updateList filters those rows by the search text and builds the adapter. listOfIndividuals and
 * searchableList share the same FilterDriver objects, so the selected flag set by row clicks, the
 * select button or the search is read by GoSelected when it fills history's driver and vehicle
 * lists.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

class DashcamSelectIndividualsFragment : BaseListFragment() {
    private var mSearchText: SearchView? = null
    private lateinit var select: Button
    private lateinit var goButton: Button
    /**
     * Holds every row built by AssembleFilterItems, whether the search currently shows it or hides
     * it.
     */
    private var listOfIndividuals = arrayListOf<FilterDriver>()
    /**
     * Holds the rows matching the current search. updateList swaps in a new list each time, and
     * the adapter is rebuilt over it.
     */
    var searchableList = arrayListOf<FilterDriver>()
    private var services = arrayListOf<VehicleModel>()
    private var telematics = arrayListOf<TelematicsObject>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(
            R.layout.fragment_multi_individual_selector,
            container,
            false
        )
        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById(R.id.standard_search_box)
        // Tapping the collapsed search box expands it so text can be typed straight away.
        mSearchText?.setOnClickListener {
            mSearchText?.isIconified = false
        }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Each keystroke rebuilds the filtered list and the adapter. Returning false leaves
            // any default handling to the SearchView.
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }

            // Filtering already happens on every text change, so submitting adds nothing.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        goButton.setOnClickListener {
            GoSelected()
        }
        select.setOnClickListener {
            ToggleAll()
        }

        return rootView
    }

    /**
     * If every visible row is selected, all visible rows are deselected; otherwise all visible
     * rows are selected. With 3 visible rows and 2 of them selected, AllSelected is false, so all
     * 3 become selected. With no visible rows, AllSelected is true and nothing changes.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                // This loops over the individuals shown by the current search only, so rows hidden
                // by the filter stay deselected.
                for (df in searchableList) {
                    df.selected = visibleState
                }
                // The cast matches the adapter class that updateList builds for the same sort
                // type.
                if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                    (listView?.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
                } else {
                    (listView?.adapter as SelectIndividualAdapter).notifyDataSetChanged()
                }
                ShowVisibleState()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The label reads "select all" only when no row in the full list is selected. Any selection,
     * even one, shows "deselect all".
     */
    fun ShowVisibleState() {
        context?.let { fragmentContext ->
            if (NoneSelected()) {
                select.text = fragmentContext.getText(R.string.select_all)
            } else {
                select.text = fragmentContext.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * This checks only the visible rows, and it returns true for an empty search result.
     */
    fun AllSelected(): Boolean {
        var all = true
        for (df in searchableList) {
            if (!df.selected) {
                all = false
                break
            }
        }
        return all
    }

    /**
     * Unlike AllSelected, this checks the full list, so a selected row hidden by the search still
     * counts.
     */
    fun NoneSelected(): Boolean {
        var none = true
        for (df in listOfIndividuals) {
            if (df.selected) {
                none = false
                break
            }
        }
        return none
    }

    private fun GoSelected() {
        // Both lists are reset first, so picks from an earlier visit do not carry over.
        history.driversToSelect = arrayListOf()
        history.vehiclesToSelect = arrayListOf()
        for (df in listOfIndividuals) {
            if (df.selected) {
                // A selected row with a non-empty driverID goes to the driver list. Any other
                // selected row goes to the vehicle list by its serviceID, so in a mixed fleet one
                // visit can fill both lists.
                if (df.driverID != null && df.driverID.isNotEmpty()) {
                    history.driversToSelect.add(df.driverID)
                } else {
                    history.vehiclesToSelect.add(df.serviceID)
                }
            }
        }

        // With nothing selected, an alert is shown and the user stays on this screen.
        if (history.driversToSelect.isEmpty() && history.vehiclesToSelect.isEmpty()) {
            this.mActivity?.window?.context?.let { windowedContext ->
                showAlert(
                    windowedContext,
                    R.string.app_name,
                    R.string.no_vehicle_selected
                )
            }
        } else {
            // Navigation only happens once at least one driver or vehicle has been recorded in
            // history.
            NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
        }
    }

    /**
     * Rebuilding also resets the selection: each row matching the search becomes selected and each
     * other row deselected, so typing drops any picks made by hand. The match is case-insensitive
     * on name or registration, so "ab" matches a row named "Abbott" and hides one named "Cole"
     * whose registration lacks "ab".
     */
    private fun updateList() {
        searchableList = arrayListOf()

        val searchTerm = mSearchText?.query.toString()

        for (driverFilter in listOfIndividuals) {

            if (searchTerm.isNotEmpty()) {

                if (driverFilter.driverName.contains(searchTerm, true) ||
                    driverFilter.registration.contains(searchTerm, true)
                ) {
                    driverFilter.selected = true
                    searchableList.add(driverFilter)
                } else {
                    driverFilter.selected = false
                }
            } else {
                // An empty search shows every row, with all of them selected.
                driverFilter.selected = true
                searchableList.add(driverFilter)
            }
        }
        // The adapter is only built while an activity is attached, because it needs it as a
        // context.
        this.mActivity?.let { fragmentActivity ->
            if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                listAdapter = SelectIndividualVehicleAdapter(fragmentActivity, searchableList)
            } else {
                listAdapter = SelectIndividualAdapter(fragmentActivity, searchableList)
            }
        }
        // The button label is refreshed because the selection has just been rewritten.
        ShowVisibleState()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The adapter was built over searchableList, so the position indexes the visible rows.
        // Toggling the flag changes the same object held in listOfIndividuals.
        val df = listAdapter!!.getItem(position) as FilterDriver

        df.selected = !df.selected

        if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
            (l.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
        } else {
            (l.adapter as SelectIndividualAdapter).notifyDataSetChanged()
        }
        // The label here follows AllSelected, as ToggleAll does, while ShowVisibleState follows
        // NoneSelected, so after a click the two rules can disagree for a partial selection.
        context?.let { c ->
            val all = AllSelected()
            if (all) {
                select.text = c.getText(R.string.deselect_all)
            } else {
                select.text = c.getText(R.string.select_all)
            }
        }
    }

    override fun onResume() {

        super.onResume()
        this.mActivity?.let { a ->
            mSearchText?.setQuery("", false)
            // The title follows the sort type: the driver title for Individual_Driver, and the
            // vehicle title for every other sort type.
            if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                val title = a.getString(R.string.select_drivers)
                AddTitle(title)
            } else {
                val title = a.getString(R.string.text_ab_svf_title)
                AddTitle(title)
            }
            services = core.GetCurrentVehicleList()
            // Only when core already holds vehicles does the flow go on to checkTelematics here. A
            // null or empty list triggers CallNetworkPositions instead.
            if (services.isNullOrEmpty()) {
                CallNetworkPositions()
            } else {
                checkTelematics()
            }
        }
    }

    // Telematics customers need the telematics list before the filter items can be built
    fun checkTelematics() {
        // Customers who are not telematics customers skip straight to building the rows.
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if (telematics.isNullOrEmpty()) {
                LoggingService.Log(log, "Calling TM")
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        } else {
            AssembleFilterItems()
        }
    }

    override fun PostVehicleCall() {
        // Rebuild the list half a second after the vehicle call has returned
        this.mActivity?.let { activity ->

            activity.runOnUiThread {
                // The rebuild runs on the main thread after a 500 ms delay, and both lists are
                // reloaded from core because the call has just replaced them; a telematics
                // customer's drivers are fetched first when none are held yet.
                Handler().postDelayed({
                    stopSpinner()
                    services = core.GetCurrentVehicleList()
                    telematics = core.GetCurrentTelematicsList()
                    checkTelematics()
                },500)
            }
        }
    }

    /**
     * Reloads both lists from core and builds listOfIndividuals from scratch. Every row starts
     * selected, because the last argument is true, before updateList applies the search.
     */
    fun AssembleFilterItems() {
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()
        stopSpinner()
        listOfIndividuals = ArrayList()
        LoggingService.Log(log, "Sort type: " + history.sortType.name)
        // Driver sorting reads the telematics list; every other sort type reads the vehicle list.
        // Under driver sorting, a fleet type other than Driver_ID or Mixed_Fleet adds no rows.
        if (history.sortType == Journey_Sort_Type.Individual_Driver) {
            var drivers = 0
            if (core.FleetType() == Fleet_Type.Driver_ID) {
                LoggingService.Log(log, "Adding Driver ID")
                for (r in telematics) {
                    // Telematics entries without a driver id are skipped in a Driver_ID fleet.
                    if (r.driver_id.isNotEmpty()) {
                        drivers++
                        listOfIndividuals.add(
                            FilterDriver(
                                r.driver_id,
                                r.service_id,
                                r.driver_id,
                                r.driver_name,
                                r.vehicle_registration,
                                true
                            )
                        )
                    }
                }
            } else if (core.FleetType() == Fleet_Type.Mixed_Fleet) {
                LoggingService.Log(log, "Adding Mixed Fleet")
                for (r in telematics) {
                    if (r.driver_id.isNotEmpty()) {
                        drivers++
                        r.Logit()
                        // Mixed-fleet driver rows pass an empty string as the second argument,
                        // where Driver_ID fleet rows pass the service id.
                        listOfIndividuals.add(
                            FilterDriver(
                                r.driver_id,
                                "",
                                r.driver_id,
                                r.driver_name,
                                r.vehicle_registration,
                                true
                            )
                        )
                    } else {
                        // Entries with no driver id become vehicle rows by service id, with an
                        // empty string where driver rows pass the driver id. Entries with neither
                        // id are dropped.
                        if (r.service_id.isNotEmpty()) {
                            listOfIndividuals.add(
                                FilterDriver(
                                    r.service_id,
                                    r.service_id,
                                    "",
                                    r.driver_name,
                                    r.vehicle_registration,
                                    true
                                )
                            )
                        }
                    }
                }
            }
            // The count covers driver rows only, not the vehicle rows added in a mixed fleet.
            LoggingService.Log(log, "Number of drivers: " + drivers)
        } else {
            LoggingService.Log(log, "Adding Service ID")
            var vehicles = 0
            for (r in services) {
                // Vehicles with an empty service_id are left out of the list.
                if (r.service_id.isNotEmpty()) {
                    vehicles++
                    listOfIndividuals.add(
                        FilterDriver(
                            r.service_id,
                            r.service_id,
                            "",
                            r.driver_name,
                            r.vehicle_registration,
                            true
                        )
                    )
                }
            }
            LoggingService.Log(log, "Number of drivers: " + vehicles)
        }

        // Applies the current search to the new rows and builds the adapter.
        updateList()
    }

    companion object {
        fun newInstance(sectionNumber: Fragments): DashcamSelectIndividualsFragment {
            val fragment = DashcamSelectIndividualsFragment()
            // The enum is kept both as fragmentID and, by its ordinal, under the "x" argument key.
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
