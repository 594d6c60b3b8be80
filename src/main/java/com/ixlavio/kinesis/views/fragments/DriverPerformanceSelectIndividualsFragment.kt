/*
 * Lets the user choose drivers or vehicles from a searchable list, then stores the chosen IDs on
 * `performance` and moves on to the date picker. `onResume` clears the search and loads the
 * vehicle list from `core`, fetching it when empty. For telematics customers it also loads the
 * telematics list. `AssembleFilterItems` then builds `listOfIndividuals` according to the fleet
 * type, and `updateList` filters it into `searchableList`, which backs the adapter. Both lists
 * hold the same `FilterDriver` objects, so a `selected` flag changed through either one is seen by
 * both, and `GoSelected` reads those flags.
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
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter

import java.util.ArrayList

class DriverPerformanceSelectIndividualsFragment : BaseListFragment() {

    /**
     * Master list of every entry for the current fleet; it is replaced whole by
     * `AssembleFilterItems`.
     */
    private var listOfIndividuals = ArrayList<FilterDriver>()
    /**
     * The subset matching the search text, in master-list order. It is the adapter's data, so list
     * positions index into it.
     */
    var searchableList = ArrayList<FilterDriver>()
    private var services = ArrayList<VehicleModel>()
    private var telematics = ArrayList<TelematicsObject>()

    private var mSearchText: SearchView? = null
    private lateinit var goButton: Button
    private lateinit var select: Button

    companion object {
        /**
         * Returns a new instance of this fragment for the given section number.
         */

        fun newInstance(sectionNumber: Fragments): DriverPerformanceSelectIndividualsFragment {
            val fragment = DriverPerformanceSelectIndividualsFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The ordinal is also put in the arguments under the key "x", alongside setting
            // `fragmentID` on the instance.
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
        val rootView =
            inflater.inflate(
                R.layout.fragment_multi_individual_selector,
                container,
                false
            )

        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById(R.id.standard_search_box)

        // show buttons on screen
        goButton.fsShow()
        select.fsShow()


        // search box is clicked
        mSearchText?.setOnClickListener {
            mSearchText?.isIconified = false
        }

        // manage text change
        mSearchText?.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }
        })

        goButton.setOnClickListener {
            it?.fsSend(this.fragmentID)
            GoSelected()
        }
        select.setOnClickListener {
            it?.fsSend(this.fragmentID)
            ToggleAll()
        }
        return rootView
    }
    private fun ToggleAll() {
        // If even one shown entry is unselected, this selects all. Only when everything shown is
        // already selected does it clear all.
        SetAllVisibleState(!AllSelected())
    }

    /**
     * This acts on the entries shown for the current search text only; hidden ones stay
     * unselected. It does nothing until the list view exists.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        if (listView != null) {
            for (individual in searchableList) {
                individual.selected = visibleState
            }
            // The safe cast lets a missing or different adapter skip the refresh instead of
            // throwing.
            val adapter = listView?.adapter as? SelectIndividualAdapter
            adapter?.notifyDataSetChanged()
            // Keeps the select button's label in step with the flags just changed.
            ShowVisibleState()
        }
    }
    /**
     * The label follows the full list, not the visible one: it reads select_all only when no entry
     * anywhere is selected. Example: two of three visible entries selected gives "deselect all",
     * yet a tap still selects all three, because `ToggleAll` asks `AllSelected`.
     */
    fun ShowVisibleState() {
        context?.let {
            if (NoneSelected()) {
                select.text = it.getText(R.string.select_all)
            } else {
                select.text = it.getText(R.string.deselect_all)
            }
        }
    }

    /**
     * Checks only the visible entries; an empty visible list counts as all selected, so
     * `ToggleAll` then sets nothing.
     */
    fun AllSelected(): Boolean {
        for (individual in searchableList)
        {
            if (!individual.selected)
            {
                return false
            }
        }
        return true
    }

    /**
     * Checks the whole master list; an empty list counts as none selected.
     */
    fun NoneSelected(): Boolean {
        for (individual in listOfIndividuals)
        {
            if (individual.selected)
            {
                return false
            }
        }
        return true
    }

    /**
     * Both target lists are replaced first, so choices from an earlier visit never pile up.
     */
    private fun GoSelected() {
        performance?.driversToSelect = ArrayList()
        performance?.vehiclesToSelect = ArrayList()

        for (individual in listOfIndividuals) {
            if (individual.selected) {
                // An entry with a non-empty driverID counts as a driver; any other entry adds its
                // serviceID as a vehicle.
                if (individual.driverID != null && individual.driverID.isNotEmpty()) {
                    performance?.driversToSelect?.add(individual.driverID)
                } else {
                    performance?.vehiclesToSelect?.add(individual.serviceID)
                }
            }
        }
        // If `performance` is null, both checks are true, so the alert shows and no navigation
        // happens.
        if (performance?.driversToSelect.isNullOrEmpty() && performance?.vehiclesToSelect.isNullOrEmpty()) {
            // tell them, you need to select one
            mActivity?.let {
                showAlert(it.window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        } else {
            NavigateTo(Fragments.Driver_Performance_Date_Picker)

        }
    }
    /**
     * Selection follows the search. Each match is selected and shown, and each non-match is
     * deselected, so hidden entries never reach `GoSelected`. Example: the text "ab" matches
     * registration "XAB12" regardless of case.
     */
    private fun updateList() {
        searchableList = ArrayList()

        val searchText = mSearchText?.query.toString()

        for (individual in listOfIndividuals) {
            if (searchText.isNotEmpty()) {
                if (individual.driverName.contains(searchText, ignoreCase = true) ||
                    individual.registration.contains(searchText, ignoreCase = true)
                ) {
                    individual.selected = true
                    searchableList?.add(individual)
                } else {
                    individual.selected = false
                }
            } else {
                individual.selected = true
                searchableList?.add(individual)
            }
        }
        mActivity?.let {
            // A new adapter is built on every search change. Without an activity, the list and
            // label keep their old state.
            listAdapter = SelectIndividualAdapter(it, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(
            mActivity!!,
            "TableRowSelected",
            mapOf(
                "ScreenName" to
                        AnalyticsHelper.getInstance()
                            .ScreenName(fragmentID)
            )
        )

        // `position` indexes the visible list. The object toggled is shared with
        // `listOfIndividuals`, so `GoSelected` sees the change.
        val individual = listAdapter?.getItem(position) as FilterDriver
        individual.selected = !individual.selected

        (l.adapter as SelectIndividualAdapter).notifyDataSetChanged()

        context?.let {
            // This label check uses NoneSelected, as ShowVisibleState does.
            if (NoneSelected()) {
                select.text = it.getText(R.string.select_all)
            } else {
                select.text = it.getText(R.string.deselect_all)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any text left from an earlier visit before the list is rebuilt.
        mSearchText?.setQuery("", false)

        services = core.GetCurrentVehicleList()
        if (services.isNullOrEmpty()) {
            // Empty or null local data triggers a network fetch instead of building the list now.
            CallNetworkPositions()
        } else {
            checkTelematics()
        }
    }

    /**
     * Non-telematics customers skip the telematics list and build straight from the vehicle data.
     */
    fun checkTelematics() {
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()
            if (telematics.isNullOrEmpty()) {
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        } else {
            AssembleFilterItems()
        }
    }

    override fun PostVehicleCall() {
        // Runs the same branch as `checkTelematics`, posted to the UI thread, because it ends in
        // setting the adapter and the button text.
        mActivity?.runOnUiThread {
            // is there Telematics
            if (core.IsTelematicsCustomer()) {
                telematics = core.GetCurrentTelematicsList()
                if (telematics.isNullOrEmpty()) {
                    CallTelematics()
                } else {
                    AssembleFilterItems()
                }
            } else {
                AssembleFilterItems()
            }
        }
    }

    fun AssembleFilterItems() {
        // Both lists are read again from `core`, whichever path led here.
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()
        stopSpinner()

        listOfIndividuals = ArrayList()

        // Driver_ID fleets list only telematics records that carry a driver ID.
        if (core.FleetType() == Fleet_Type.Driver_ID) {
            for (vehicle in telematics) {
                if (vehicle.driver_id.isNotEmpty()) {
                    val filterItem = FilterDriver(
                        vehicle.driver_id,
                        vehicle.service_id,
                        vehicle.driver_id,
                        vehicle.driver_name,
                        vehicle.vehicle_registration,
                        true
                    )
                    listOfIndividuals.add(filterItem)
                }
            }
        } else if (core.FleetType() == Fleet_Type.Mixed_Fleet) {
            // In mixed fleets, a record with a driver ID becomes a driver entry. Failing that, one
            // with a service ID becomes a vehicle entry with an empty third field. Records with
            // neither are skipped.
            for (vehicle in telematics) {
                if (vehicle.driver_id.isNotEmpty()) {
                    vehicle.Logit()
                    val filterItem = FilterDriver(
                        vehicle.driver_id, "", vehicle.driver_id,
                        vehicle.driver_name, vehicle.vehicle_registration, true
                    )
                    listOfIndividuals.add(filterItem)
                } else if (vehicle.service_id.isNotEmpty()) {
                    val filterItem = FilterDriver(
                        vehicle.service_id,
                        vehicle.service_id,
                        "",
                        vehicle.driver_name,
                        vehicle.vehicle_registration,
                        true
                    )
                    listOfIndividuals.add(filterItem)
                }
            }
        } else {
            // Any other fleet type lists vehicles from `services`, not telematics, and needs a
            // service ID.
            for (vehicle in services) {
                if (vehicle.service_id.isNotEmpty()) {
                    val filterItem = FilterDriver(
                        vehicle.service_id,
                        vehicle.service_id,
                        "",
                        vehicle.driver_name,
                        vehicle.vehicle_registration,
                        true
                    )
                    listOfIndividuals.add(filterItem)
                }
            }
        }
        // Every item is built selected, but `updateList` then resets the flags against the current
        // search text.
        updateList()
    }
}
