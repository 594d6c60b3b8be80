/*
 * Lets the user tick the vehicle groups to include in a vehicle performance report, with a search
 * box that narrows the shown list. On resume the fragment asks for groups through one of two
 * base-class calls, picked by vPerformance.sortType. PostVehicleCall then loads the cloned groups
 * on the UI thread and rebuilds the list. Each GroupModel's visible flag is also its tick state:
 * updateList resets it from the search, and taps and select-all flip it. Go copies the ids of
 * ticked groups from the full list into vPerformance.groupsToSelect before moving on to the date
 * picker.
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
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

import kotlin.collections.mapOf
import kotlin.text.contains

class VehiclePerformanceSelectGroupFragment : BaseListFragment() {

    private lateinit var goButton: Button
    private var mSearchText: SearchView? = null
    private lateinit var select: Button
    //current groups
    private var listOfGroups = ArrayList<GroupModel>()
    //the groups that should be seen
    var searchableList= ArrayList<GroupModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)

        goButton = v.findViewById(R.id.button_select_go)

        select = v.findViewById(R.id.button_select_all)

        mSearchText = v.findViewById(R.id.standard_search_box)

        // Clicking the collapsed search box expands it into an editable field.
        mSearchText?.setOnClickListener {
            mSearchText?.isIconified = false
        }

        mSearchText?.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every text change re-filters through updateList, which re-ticks every matching group
            // and unticks the rest, so typing discards earlier manual ticks. Returning false
            // leaves the default handling to the SearchView.
            override fun onQueryTextChange(newText: String): Boolean {

                updateList()

                return false
            }

        })



        // Both buttons send an analytics event tagged with this fragment's id before they act.
        goButton.setOnClickListener {
            it?.fsSend(fragmentID)
            GoSelected()
        }

        select.setOnClickListener {
            it?.fsSend(fragmentID)
            ToggleAll()
        }

        return v

    }

    /**
     * If every shown group is ticked this clears them all; in any other case, including partly
     * ticked, it ticks them all.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    /**
     * Sets the flag only on groups that match the search, since hidden ones were already unticked
     * by updateList. Returns with nothing changed when there is no list view, and refreshes the
     * adapter and button label only when an adapter is set.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        if (listView == null)
            return

        searchableList.forEach {
            it.visible = visibleState
        }

        if (listView?.adapter != null) {
            listView?.adapter?.let {

                val groupAdapter = it as SelectGroupAdapter

                groupAdapter.notifyDataSetChanged()

                ShowVisibleState()
            }
        }

    }

    /**
     * The button label follows NoneSelected: with nothing ticked it offers select all, otherwise
     * deselect all.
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
     * Checks only the shown groups; an empty list counts as all selected, so ToggleAll then sets
     * nothing.
     */
    fun AllSelected(): Boolean {

        searchableList.forEach {
            if (!it.visible) {
                return false
            }

        }


        return true
    }

    /**
     * Walks the full list, but because updateList unticks every hidden group, the result is the
     * same as checking only the shown ones.
     */
    fun NoneSelected(): Boolean {
        listOfGroups.forEach {

            if (it.visible == true)
                return false
        }

        return true
    }

    /**
     * Example: groups 4, 7 and 9 with 4 and 9 ticked give groupsToSelect ["4","9"] and navigation
     * goes ahead; with none ticked an alert is shown and the screen stays.
     */
    private fun GoSelected() {

        // A new list each time, so ids from an earlier press do not carry over.
        vPerformance.groupsToSelect = ArrayList<String>()

        listOfGroups.forEach {

            if (it.visible) {
                vPerformance.groupsToSelect.add(it.id.toString())
            }

        }

        if (!vPerformance.groupsToSelect.isEmpty()) {
            NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
        }
        else
        {
            mActivity?.let {
                it.window.context.showAlert(R.string.app_name, R.string.no_vehicle_selected) }
        }


    }

    fun updateList() {
            log.Log("Displaying list")


            mActivity?.let {
                if (listOfGroups != null)
                {
                    log.Log("Good list")
                    //get the filtered list based on the search term
                    searchableList= ArrayList()
                    // Matching is a case-insensitive substring test, for example the term "van"
                    // keeps "Vans North" and drops "Trucks".
                    val searchTerm = mSearchText?.query.toString()
                    listOfGroups.forEach {

                        //if we are searching
                        if (searchTerm.isNotEmpty()) {
                            //filter the list based on the input
                            if (!it.name.contains(searchTerm, true)) {
                                // Non-matching groups are unticked as well as hidden, so Go will
                                // not send them.
                                it.visible = false
                                return@forEach
                            }
                        }

                        it.visible = true
                        searchableList.add(it)
                    }

                    // The adapter is rebuilt on each change, so it holds only the searchable list,
                    // which select-all walks too, while Go walks the full listOfGroups.
                    listAdapter = SelectGroupAdapter(it, searchableList)
                    ShowVisibleState()

                }
                else
                {
                    log.Log("Bad list")

                }

            }


    }

    /**
     * The position indexes the adapter's data, the filtered list, so the toggled model is the one
     * on screen; the label rule repeats ShowVisibleState. The !! throws if the fragment has no
     * activity.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))
        val model = listAdapter?.getItem(position) as GroupModel
        model.visible = !model.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()

        context?.let {
            if (NoneSelected()) {
                select.text = it.getText(R.string.select_all)
            } else {
                select.text = it.getText(R.string.deselect_all)
            }

        }

    }

    override fun onResume() {
        super.onResume()

        // Clears any leftover search so the next rebuild shows every group.
        mSearchText?.setQuery("", false)


        // The Vehicle_Group sort fetches through CallNetworkPositions; any other sort type uses
        // CallTelematicGroups.
        if (vPerformance.sortType == Journey_Sort_Type.Vehicle_Group)
        {
            CallNetworkPositions()
        }
        else
        {
            CallTelematicGroups()
        }

    }

    /**
     * Runs on the UI thread because it swaps listOfGroups and rebuilds the adapter that the list
     * view reads.
     */
    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            listOfGroups = core.GetCurrentVehicleGroupsCloned()
            updateList()
        }
    }

    companion object {

        /**
         * Stores the id on the instance and its ordinal in the arguments under the key "x".
         */
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceSelectGroupFragment {

            return VehiclePerformanceSelectGroupFragment().apply {
                fragmentID = sectionNumber
                arguments = Bundle().apply {
                    putInt("x", sectionNumber.ordinal)


                }
            }

        }
    }
}
