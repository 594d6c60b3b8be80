/*
 * Lets the user pick drivers or vehicles for a speeding report, then passes the picks on to the
 * date picker. onResume loads vehicles from core, or starts a network call whose callback,
 * PostVehicleCall, re-enters checkTelematics. That step may fetch telematics first; then
 * AssembleFilterItems builds the full row list by fleet type, and updateList filters it by the
 * search text. listOfIndividuals holds every row and searchableList holds the shown subset; both
 * hold the same FilterDriver objects, so a selected flag set through one list is seen in the
 * other. GoSelected reads the flags from the full list when Go is tapped.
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
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectIndividualAdapter

class SpeedSelectIndividualsFragment : BaseListFragment() {
    private var services: ArrayList<VehicleModel>? = ArrayList()
    private var telematics: ArrayList<TelematicsObject>? = ArrayList()
    /**
     * Rows that match the current search. updateList rebuilds this list and gives it to the
     * adapter, so a list view position indexes into it.
     */
    var searchableList: ArrayList<FilterDriver> = ArrayList()
    /**
     * Every row built by AssembleFilterItems, whatever the search; GoSelected and NoneSelected
     * read this list.
     */
    private var listOfIndividuals: ArrayList<FilterDriver> = ArrayList()
    private lateinit var goButton: Button
    private lateinit var select: Button
    private var mSearchText: SearchView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_multi_individual_selector, container, false)
        this.goButton = view.findViewById(R.id.button_select_go)
        this.select = view.findViewById(R.id.button_select_all)
        mSearchText = view.findViewById(R.id.standard_search_box)
        this.goButton.fsShow()
        this.select.fsShow()
        mSearchText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping anywhere on the collapsed search box expands it for typing.
                mSearchText?.isIconified = false
            }
        })

        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each change of the query re-filters the rows and, through updateList, resets
                // selection so that every matching row is selected.
                updateList()
                return false
            }
        })

        goButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                GoSelected()
            }
        })
        select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ToggleAll()
            }
        })
        return view
    }

    private fun ToggleAll() {
        // All selected deselects every item; any unselected item selects every item. The loop
        // covers the rows shown for the search only; hidden rows stay deselected.
        SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState: Boolean) {
        // Nothing is changed before the list view exists.
        if (listView == null) {
            return
        }

        for (fc in searchableList!!) {
            fc.selected = visibleState!!
        }
        (listView?.adapter as? SelectIndividualAdapter)?.notifyDataSetChanged()
        ShowVisibleState()
    }


    fun ShowVisibleState() {
        val context = context
        if (context != null) {
            if (NoneSelected()) {
                // The label offers Select All only when no row in the full list is selected; one
                // selected row is enough to show Deselect All.
                this.select.text = context.getText(R.string.select_all)
            } else {
                this.select.text = context.getText(R.string.deselect_all)
            }
        }
    }


    /**
     * Checks only the shown rows. With an empty search result it returns true, so ToggleAll then
     * sets false on no rows.
     */
    fun AllSelected(): Boolean {
        for (fc in searchableList!!) {
            if (fc.selected == false) {
                return false
            }
        }
        return true
    }


    fun NoneSelected(): Boolean {
        for (fc in listOfIndividuals!!) {
            if (fc.selected == true) {
                return false
            }
        }
        return true
    }


    private fun GoSelected() {
        // Both lists are replaced on each tap, so earlier picks don't carry over.
        performance.driversToSelect = ArrayList()
        performance.vehiclesToSelect = ArrayList()

        for (fc in listOfIndividuals!!) {
            if (fc.selected == true) {
                // A row with a non-empty driverID is sent as a driver; any other selected row
                // sends its serviceID as a vehicle. For example, Driver_ID fleet rows carry both
                // ids and so go to drivers only.
                if (fc.driverID != null && fc.driverID!!.length > 0) {
                    performance.driversToSelect!!.add(fc.driverID!!)
                } else {
                    performance.vehiclesToSelect!!.add(fc.serviceID!!)
                }
            }
        }

        // With nothing picked, an alert is shown and the user stays on this screen.
        if (performance.driversToSelect!!.isEmpty() && performance.vehiclesToSelect!!.isEmpty()) {
            var mActivity = mActivity
            if (mActivity != null) {
                showAlert(mActivity.getWindow().getContext(), R.string.app_name, R.string.no_vehicle_selected);
            }
        } else {
            NavigateTo(Fragments.Speeding_Date_Picker)
        }

    }

    private fun updateList() {
        searchableList = ArrayList()
        val searchTerm = mSearchText?.query.toString()

        for (d in listOfIndividuals) {
            // Matches driver name or registration, ignoring case; an empty term matches every row.
            // For example, with the term "ab", a row registered "XAB1" is shown and selected,
            // while non-matching rows are hidden and deselected.
            if (searchTerm.length == 0 || d.driverName!!.contains(searchTerm, true) || d.registration!!.contains(searchTerm, true)) {
                d.selected = true

                searchableList?.also {
                    it.add(d)
                }

            } else {
                d.selected = false
            }
        }

        // mActivity may be null, so check before use
        var mActivity = mActivity
        if (mActivity != null) {
            listAdapter = SelectIndividualAdapter(mActivity, searchableList!!)
            ShowVisibleState()
        }
    }


    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Logs an analytics event named after this screen before the tap is handled.
        FS.event(mActivity!!, "TableRowSelected", mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(fragmentID!!))))

        // The position comes from the adapter built on searchableList, so this is the shown row,
        // which is the same object held in listOfIndividuals.
        val driver = listAdapter?.getItem(position) as FilterDriver
        driver.selected = !driver.selected
        (l.adapter as SelectIndividualAdapter).notifyDataSetChanged()
        val context = context
        if (context != null) {
            // The label here follows NoneSelected, as ShowVisibleState does, so after a tap the
            // button text matches what a search or toggle would show.
            if (NoneSelected()) {
                this.select.text = context.getText(R.string.select_all)
            } else {
                this.select.text = context.getText(R.string.deselect_all)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        if (mSearchText != null) {
            // Clears the query without submitting it; the rows are rebuilt below once data is
            // ready.
            mSearchText!!.setQuery("", false)
        }

        val list = core.GetCurrentVehicleList()
        services = list
        // A cached, non-empty vehicle list goes straight on. An empty or absent list is fetched
        // from the network, and PostVehicleCall continues once that call returns.
        if (list != null && !list.isEmpty()) {
            checkTelematics()
        } else {
            CallNetworkPositions()
        }
    }

    fun checkTelematics() {

        // Only telematics customers need the telematics list, and it is fetched only when none is
        // cached.
        if (core.IsTelematicsCustomer()) {
            telematics = core.GetCurrentTelematicsList()

            if (telematics == null || telematics!!.isEmpty()) {
                CallTelematics()
            }
            else
            {
                AssembleFilterItems()
            }
        }
        else
        {
            AssembleFilterItems()
        }
    }

    public override fun PostVehicleCall() {
        // The callback may arrive off the main thread, and the steps that follow stop the spinner
        // and set the list adapter, which Android requires on the UI thread.
        mActivity?.runOnUiThread(object : Runnable {
            override fun run() {
                checkTelematics()
            }
        })
    }

    fun AssembleFilterItems() {
        // Both lists are read again from core, so the rows reflect the latest fetch.
        services = core.GetCurrentVehicleList()
        telematics = core.GetCurrentTelematicsList()

        stopSpinner()

        listOfIndividuals = ArrayList()

        // Driver_ID fleets build one row per telematics entry that has a driver id, and the row
        // carries both ids. Mixed_Fleet builds driver rows with "" as the second argument, and
        // vehicle rows with "" as the third argument for entries that have no driver id. Other
        // fleets build vehicle rows from services. Every row starts selected.
        if (core.FleetType() === Fleet_Type.Driver_ID) {
            for (o in telematics!!) {
                if (!o.driver_id.isEmpty()) {
                    val filterItem = FilterDriver(o.driver_id, o.service_id, o.driver_id, o.driver_name, o.vehicle_registration, true)
                    filterItem.let { listOfIndividuals.add(it) }
                }
            }
        } else if (core.FleetType() === Fleet_Type.Mixed_Fleet) {
            for (o in telematics!!) {
                if (!o.driver_id.isEmpty()) {
                    o.Logit()
                    val filterItem = FilterDriver(o!!.driver_id, "", o!!.driver_id, o!!.driver_name, o!!.vehicle_registration, true)
                    filterItem.let { listOfIndividuals.add(it) }
                } else if (!o.service_id.isEmpty()) {
                    val filterItem = FilterDriver(o!!.service_id, o!!.service_id, "", o!!.driver_name, o!!.vehicle_registration, true)
                    filterItem.let { listOfIndividuals.add(it) }
                }
            }

        } else {
            for (o in services!!) {
                if (!o.service_id.isEmpty()) {


                    val filterItem = FilterDriver(o!!.service_id, o!!.service_id, "", o!!.driver_name, o!!.vehicle_registration, true)
                    filterItem.let { listOfIndividuals.add(it) }
                }
            }
        }

        // Applies the current search, which resets selection to the matching rows.
        updateList()
    }

    companion object {

        fun newInstance(sectionNumber: Fragments): SpeedSelectIndividualsFragment {
            val fragment = SpeedSelectIndividualsFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The section's ordinal is also kept in the arguments under "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
