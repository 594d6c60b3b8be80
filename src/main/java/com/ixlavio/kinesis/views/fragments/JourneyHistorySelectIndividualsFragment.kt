/*
 * Lets the user pick which drivers or vehicles to include in a journey history query, then passes
 * that choice to the date picker. On resume it loads the vehicle list, and for telematics
 * customers also the telematics list, fetching either from the network when it is empty, before
 * AssembleFilterItems builds the full list of FilterDriver entries. updateList derives the
 * search-filtered searchableList from that full list and rebuilds the adapter, whose type follows
 * history.sortType. Selection is stored on the FilterDriver objects, which both lists share, and
 * GoSelected reads it back into history.driversToSelect and history.vehiclesToSelect.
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
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter
import com.ixlavio.kinesis.views.adapters.SelectIndividualVehicleAdapter

import java.util.ArrayList

class JourneyHistorySelectIndividualsFragment : BaseListFragment() {

    private var mSearchText: SearchView? = null

    /**
     * Full, unfiltered set of entries, rebuilt by AssembleFilterItems; GoSelected scans this list,
     * so selection on entries hidden by the search still counts.
     */
    private var listOfIndividuals = ArrayList<FilterDriver>()

    /**
     * Entries matching the current search text, which are the rows the adapter shows; AllSelected
     * and SetAllVisibleState act only on this list.
     */
    var searchableList = ArrayList<FilterDriver>()

    /**
     * Cached copies of the core's vehicle and telematics lists, refreshed in onResume,
     * checkTelematics and AssembleFilterItems.
     */
    private var services = ArrayList<VehicleModel>()
    private var telematics = ArrayList<TelematicsObject>()

    private lateinit var goButton: Button
    private lateinit var select: Button

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The base class view is not used; this fragment inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)

        goButton = rootView.findViewById<Button>(R.id.button_select_go)
        select = rootView.findViewById<Button>(R.id.button_select_all)
        mSearchText = rootView.findViewById<SearchView>(R.id.standard_search_box)

        goButton.fsShow()
        select.fsShow()

        mSearchText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping anywhere on the collapsed search box expands it for typing, not just
                // tapping the icon.
                mSearchText?.setIconified(false)
            }
        })

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Re-filters on every keystroke, which also resets selection to match the filter
                // (see updateList).
                updateList()
                return false
            }
        })

        goButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tap is passed to fsSend with this fragment's ID before the action runs, on
                // both buttons.
                v?.fsSend(getFragmentID())

                GoSelected()
            }
        })

        select?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(getFragmentID())
                ToggleAll()
            }
        })

        return rootView
    }

    private fun ToggleAll() {

        // If every visible row is selected this clears them all, otherwise it selects them all;
        // with no visible rows AllSelected is true, so nothing changes.
        SetAllVisibleState(!AllSelected())

    }

    public fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {

                // Only rows matching the current search change; hidden entries keep whatever state
                // updateList gave them.
                for (filterDriver in searchableList) {
                    filterDriver.selected = visibleState
                }
                // The adapter cast must match the type updateList installed for the same sort
                // type; any exception here, including a failed cast, is swallowed and the button
                // label is left as it was.
                if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                    (listView?.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
                } else {
                    (listView?.adapter as SelectIndividualAdapter).notifyDataSetChanged()
                }
                this.ShowVisibleState()
            }
        } catch (ex: Exception) {
            // ignored
        }
    }

    /**
     * Sets the toggle button to "select all" unless every visible row is already selected, in
     * which case it offers "deselect all".
     */
    fun ShowVisibleState() {
        val ctx = context
        if (ctx != null) {

            if (!AllSelected()) {
                select.setText(ctx.getText(R.string.select_all))
            } else {
                select.setText(ctx.getText(R.string.deselect_all))
            }
        }
    }

    /**
     * Returns true for an empty searchableList, so a search with no matches shows "deselect all".
     */
    fun AllSelected(): Boolean {
        for (filterDriver in searchableList) {
            if (!filterDriver.selected) {
                return false
            }
        }
        return true
    }

    /**
     * Unlike AllSelected, this checks the full list, including entries hidden by the search.
     */
    fun NoneSelected(): Boolean {
        for (filterDriver in listOfIndividuals) {
            if (filterDriver.selected) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {

        // Fresh lists are assigned on each press so earlier selections are not carried over.
        history.driversToSelect = ArrayList<String>()
        history.vehiclesToSelect = ArrayList<String>()

        for (filterDriver in listOfIndividuals) {
            if (filterDriver.selected) {
                val uid = filterDriver.driverID
                // Entries with a non-empty driverID count as drivers; the rest are sent by
                // serviceID. For example, in a mixed fleet selecting driver "D1" and service-only
                // vehicle "S9" gives drivers [D1] and vehicles [S9].
                if (uid != null && uid.count() > 0) {
                    history.driversToSelect.add(uid)
                } else {
                    history.vehiclesToSelect.add(filterDriver.serviceID)
                }
            }
        }

        // With nothing selected an alert is shown and the user stays on this screen.
        if (history.driversToSelect.isEmpty() && history.vehiclesToSelect.isEmpty()) {
            val activity = mActivity
            if (activity != null) {
                showAlert(activity.window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        } else {
            NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
        }

    }

    private fun updateList() {
        val all = listOfIndividuals
        // A new list object is created, so the old adapter keeps the previous list and a new
        // adapter is needed below.
        searchableList = ArrayList()

        val list = searchableList
        // Matching below ignores case, so the query "ab" matches the name "Abbie" or the
        // registration "XAB123"; an empty query matches every entry.
        val query = mSearchText?.getQuery().toString()

        for (filterDriver in all) {
            if (query.length == 0 || filterDriver.driverName!!.contains(query, true) || (filterDriver.registration!!.contains(query, true))) {
                // Filtering overwrites manual selection: every match becomes selected and every
                // non-match becomes deselected, so only the visible rows go forward unless the
                // user changes them.
                filterDriver.selected = true
                list.add(filterDriver)
            } else {
                filterDriver.selected = false
            }

        }

        val ctx = mActivity

        // The adapter is replaced only while the fragment has an activity; otherwise the old
        // adapter stays attached to the outdated list.
        if (ctx != null) {
            if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                listAdapter = SelectIndividualVehicleAdapter(ctx, list)
            } else {
                listAdapter = SelectIndividualAdapter(ctx, list)
            }
        }

        ShowVisibleState()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        // Records the row tap as an event carrying this fragment's screen name before the
        // selection changes.
        FS.event(this.mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(this.getFragmentID())))

        // The row's FilterDriver is the same object held in listOfIndividuals, so toggling it here
        // is what GoSelected later reads.
        val filterDriver = listAdapter?.getItem(position) as FilterDriver
        filterDriver.selected = !filterDriver.selected
        if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
            (l?.adapter as SelectIndividualVehicleAdapter).notifyDataSetChanged()
        } else {
            (l?.adapter as SelectIndividualAdapter).notifyDataSetChanged()
        }

        val ctx = this.context
        if (ctx != null) {
            // Same label rule as ShowVisibleState, applied after the toggle.
            if (!AllSelected()) {
                select.setText(ctx.getText(R.string.select_all))
            } else {
                select.setText(ctx.getText(R.string.deselect_all))

            }
        }

    }

    override fun onResume() {

        super.onResume()

        val ctx = mActivity
        if (ctx != null) {
            // Clears the search text each time the fragment resumes without submitting it.
            mSearchText?.setQuery("", false);

            if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                val title = ctx.getString(R.string.select_drivers)
                this.AddTitle(title)
            } else {
                val title = ctx.getString(R.string.text_ab_svf_title)
                this.AddTitle(title)
            }

            // Start of the loading chain: an empty vehicle list triggers a network fetch, whose
            // completion reaches PostVehicleCall and then checkTelematics; otherwise it goes
            // straight to checkTelematics.
            services = core.GetCurrentVehicleList()

            if ((services.isNullOrEmpty())) {
                CallNetworkPositions()
            } else {
                checkTelematics()
            }
        }

    }

    /**
     * Non-telematics customers skip the telematics list entirely; telematics customers with an
     * empty list fetch it first, otherwise the items are assembled at once.
     */
    fun checkTelematics(){
        if(this.core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()

            if (telematics.isNullOrEmpty()) {
                log.Log("Calling TM")
                CallTelematics()
            } else {
                AssembleFilterItems()
            }
        }else{
            AssembleFilterItems()
        }
    }

    /**
     * The vehicle fetch callback is moved onto the UI thread because checkTelematics can end in
     * updateList, which replaces the list adapter.
     */
    override fun PostVehicleCall() {
        if (mActivity != null) {
            mActivity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    checkTelematics()
                }
            })
        }
    }

    fun AssembleFilterItems() {

        // Both lists are read again here because this can run after a network fetch has filled
        // them.
        services = core.GetCurrentVehicleList()

        telematics = core.GetCurrentTelematicsList()

        stopSpinner()

        // Every entry below starts selected (the last constructor argument is true) until
        // updateList applies the search.
        listOfIndividuals = ArrayList<FilterDriver>()

        var count = 0

        log.Log("Sort type: " + this.history.sortType.name)

        // Driver sorting builds entries from telematics records and has branches only for the
        // Driver_ID and Mixed_Fleet fleet types; any other fleet type yields an empty list.
        if (history.sortType == Journey_Sort_Type.Individual_Driver) {
            // Here we need to decide if we should add the Service ID or Driver ID
            if (this.core.FleetType() == Fleet_Type.Driver_ID) {
                log.Log("Adding Driver ID")
                for (vehicle in telematics) {
                    // Driver_ID fleets list only records that have a driver ID and pass the
                    // record's service ID along with it.
                    if (vehicle.driver_id.length > 0) {
                        count++
                        listOfIndividuals.add(
                                FilterDriver(
                                        vehicle.driver_id,
                                        vehicle.service_id,
                                        vehicle.driver_id,
                                        vehicle.driver_name,
                                        vehicle.vehicle_registration,
                                        true
                                )
                        )
                    }
                }
            } else if (this.core.FleetType() == Fleet_Type.Mixed_Fleet) {
                log.Log("Adding Mixed Fleet")
                for (vehicle in telematics) {
                    // Mixed fleets list records that have a driver with an empty service ID, and
                    // records with no driver by service ID with an empty driver ID; count tallies
                    // only the driver entries.
                    if (vehicle.driver_id.length > 0) {
                        count++
                        vehicle.Logit()
                        listOfIndividuals.add(
                                FilterDriver(
                                        vehicle.driver_id,
                                        "",
                                        vehicle.driver_id,
                                        vehicle.driver_name,
                                        vehicle.vehicle_registration,
                                        true
                                )
                        )
                    } else if (vehicle.service_id.length > 0) {
                        listOfIndividuals.add(
                            FilterDriver(
                                vehicle.service_id,
                                vehicle.service_id,
                                "",
                                vehicle.driver_name,
                                vehicle.vehicle_registration,
                                true
                            )
                        )
                    }
                }
            }
        } else {

            log.Log("Adding Service ID")
            // Vehicle sorting lists each vehicle with a non-empty service ID and passes an empty
            // driver ID, so GoSelected files them as vehicles.
            for (vehicle in services!!) {
                if (vehicle.service_id.length > 0) {
                    count++
                    listOfIndividuals.add(
                            FilterDriver(
                                    vehicle.service_id,
                                    vehicle.service_id,
                                    "",
                                    vehicle.driver_name,
                                    vehicle.vehicle_registration,
                                    true
                            )
                    )
                }
            }
        }

        log.Log("Number of drivers: " + count)

        // Applies the current search text to the new list and installs the adapter.
        updateList()
    }

    companion object {
        /**
         * The fragment argument representing the section number for the
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "x"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): JourneyHistorySelectIndividualsFragment {
            val fragment = JourneyHistorySelectIndividualsFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            // Stores the enum ordinal, which depends on the declaration order of Fragments, under
            // the key "x" alongside the fragment ID set above.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
