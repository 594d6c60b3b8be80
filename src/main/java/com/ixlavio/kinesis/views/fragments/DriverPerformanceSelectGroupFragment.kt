/*
 * Lets the user pick one or more vehicle or driver groups, filtered by a search box, before moving
 * on to the performance date picker. On resume the search text is cleared and a group request is
 * started: vehicle positions for Non_Driver_ID fleets and telematic groups otherwise.
 * PostVehicleCall then loads the matching group list from core, and updateList builds the filtered
 * searchableList and its adapter. Each GroupModel's visible flag acts as its selected state:
 * filtering, the select button and row taps all change it, and GoSelected sends the IDs of flagged
 * groups to performance.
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
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class DriverPerformanceSelectGroupFragment : BaseListFragment() {

    private var mSearchText: SearchView? = null
    private lateinit var goButton: Button
    private lateinit var select: Button
    /**
     * Holds the full group list from core; searchableList holds only the groups that match the
     * current search text and backs the adapter.
     */
    internal var listOfGroups: ArrayList<GroupModel> = ArrayList()
    var searchableList: ArrayList<GroupModel> = ArrayList()

    override fun onResume() {
        super.onResume()
        // Passing false leaves the empty query unsubmitted.
        mSearchText?.setQuery("", false)
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            CallNetworkPositions()
        } else {
            CallTelematicGroups()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)

        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById(R.id.standard_search_box)
        // Tapping anywhere on the box expands it for typing, not just tapping the search icon.
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Each change of text rebuilds the filtered list; returning false leaves the
                // default SearchView handling in place.
                updateList()
                return false
            }
        })

        goButton.setOnClickListener {
            it?.fsSend(fragmentID)
            GoSelected()
        }
        select.setOnClickListener {
            it?.fsSend(fragmentID)
            ToggleAll()
        }

        return rootView
    }

    /**
     * Selects every shown group unless all are already selected, so a mixed state always becomes
     * all selected.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (getListView() != null) {
                // This covers the groups shown for the search text; hidden ones stay unselected.
                for (m in searchableList) {
                    m.visible = visibleState
                }
                (getListView()!!.adapter as SelectGroupAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        } catch (e: Exception) {
        }

    }

    fun ShowVisibleState() {
        val context = getContext()
        if (context != null)
        {
            // The label reads select all only when no group is flagged, so one flagged group is
            // enough to show deselect all.
            if (NoneSelected())
            {
                select.text = context.getText(R.string.select_all)
            }
            else
            {
                select.text = context.getText(R.string.deselect_all)

            }
        }
    }

    /**
     * Checks only the groups in searchableList; an empty list counts as all selected.
     */
    fun AllSelected(): Boolean {
        var allSelected = true
        for (m in searchableList) {
            if (m.visible === false) {
                allSelected = false
            }
        }
        return allSelected
    }

    /**
     * Checks the full listOfGroups rather than the filtered list; an empty list counts as none
     * selected.
     */
    fun NoneSelected(): Boolean {
        var noneSelected = true
        for (m in listOfGroups) {
            if (m.visible === true) {
                noneSelected = false
            }
        }
        return noneSelected
    }

    private fun GoSelected() {
        val activity = getMActivity()
        if (activity != null)
        {
            // The selection is rebuilt from scratch each time, so groups dropped since the last
            // visit do not linger.
            performance.setGroupsToSelect(ArrayList<String>())
            for (m in listOfGroups)
            {
                // Loop through all of the fields for the selection
                if (m.visible)
                {
                    //Part of the currently selected groups
                    performance.getGroupsToSelect().add(m.id.toString())
                }
            }

            // For example, two flagged groups with IDs 4 and 9 give ["4", "9"] and open the date
            // picker; with none flagged, the alert is shown and the screen stays here.
            if (performance.getGroupsToSelect().isNotEmpty() )
            {
                NavigateTo(Fragments.Driver_Performance_Date_Picker)
            }
            else
            {
                //No vehicles selected
                showAlert(activity.window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    public override fun PostVehicleCall() {
        if (getMActivity() != null) {
            getMActivity()!!.runOnUiThread {
                // Non_Driver_ID fleets list vehicle groups and all others list driver groups,
                // matching the request started in onResume; the swap runs on the UI thread because
                // it rebuilds the list adapter.
                listOfGroups = if (core.FleetType() == Fleet_Type.Non_Driver_ID) core.GetCurrentVehicleGroupsCloned() else core.GetCurrentDriverGroupsCloned()
                updateList()
            }
        }
    }

    internal fun updateList() {
        val activity = getMActivity()
        if (activity != null)
        {
            // With no groups nothing is rebuilt, so any previous adapter stays in place.
            if (listOfGroups.isNotEmpty())  //the first time around this will be empty
            {
                searchableList = ArrayList()
                // Prefixing an empty string turns the CharSequence query into a String.
                val searchText = "" + mSearchText?.query
                for (model in listOfGroups) {
                    // Matching on the name ignores case: a search of "dep" keeps "North Depot"
                    // visible and hides "South Yard". Because every match is set visible again,
                    // selections made by tapping rows are reset whenever the text changes.
                    if (!searchText.isEmpty() && !model.name.contains(searchText, true)) {
                        model.visible = false
                    } else {
                        model.visible = true
                        searchableList.add(model)
                    }
                }
                // A new adapter is built on the new searchableList each time.
                listAdapter = SelectGroupAdapter(activity, searchableList)
                ShowVisibleState()
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(
                context = getMActivity()!!,
                eventName = "TableRowSelected",
                attributes = mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(fragmentID)))
        )

        val group = listAdapter!!.getItem(position) as GroupModel
        // Flipping the flag on the adapter's own model changes both the row display and what
        // GoSelected will send.
        group.visible = !group.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()

        val context = getContext()
        if (context != null)
        {
            // Uses the same label rule as ShowVisibleState, checked after the toggle.
            if (NoneSelected())
            {
                select.text = context.getText(R.string.select_all)
            }
            else
            {
                select.text = context.getText(R.string.deselect_all)
            }
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceSelectGroupFragment {
            // The section number is set as the fragment ID, and its ordinal is stored under the
            // "x" argument key.
            val fragment = DriverPerformanceSelectGroupFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
