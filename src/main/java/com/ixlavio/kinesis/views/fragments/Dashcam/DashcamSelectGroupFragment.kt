/*
 * Lets the user tick vehicle or driver groups before picking dashcam dates. onResume starts a
 * network call chosen by history.sortType, then PostVehicleCall loads the matching group list from
 * core and updateList filters it by the search text into searchableList, which backs the adapter.
 * Each group's visible flag doubles as its tick, so filtering, the toggle button and row clicks
 * all edit the same flags. The go button collects the ticked ids into history.groupsToSelect and
 * only navigates when at least one is ticked.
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
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class DashcamSelectGroupFragment : BaseListFragment() {

    /**
     * Groups matching the current search, rebuilt by each updateList; the adapter shows exactly
     * these, so toggling and AllSelected act only on them.
     */
    var searchableList = ArrayList<GroupModel>()

    private lateinit var goButton: Button
    private lateinit var select: Button
    private var mSearchText: SearchView? = null

    companion object {
        fun newInstance(sectionNumber: Fragments): DashcamSelectGroupFragment {
            val fragment = DashcamSelectGroupFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            // The fragment id's ordinal is kept in the arguments under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Full group list from the last PostVehicleCall; NoneSelected and GoSelected read every entry
     * here, including ones the search hides, which updateList has unticked.
     */
    internal var listOfGroups = ArrayList<GroupModel>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)
        goButton = rootView.findViewById(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById<View>(R.id.standard_search_box) as SearchView?

        mSearchText?.setOnClickListener {
            // Clicking the box expands it so typing can start at once.
            mSearchText?.isIconified = false
        }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke rebuilds the filtered list and a new adapter, which ticks every
                // matching group again and drops earlier manual choices.
                updateList()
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

    private fun ToggleAll(){
        // If every shown group is ticked, all shown groups are cleared; otherwise all are ticked.
        // An empty search result makes AllSelected true, so nothing changes.
        SetAllVisibleState(!AllSelected())
    }

    /**
     * This sets the groups the current search shows; the ones it has left out of the list stay
     * unticked.
     */
    fun SetAllVisibleState(visibleState: Boolean){
        if(listView != null){
            for (group in searchableList){
                group.visible = visibleState
            }
            (listView?.adapter as? SelectGroupAdapter)?.notifyDataSetChanged()
            ShowVisibleState()
        }
    }

    /**
     * The label reads select-all only when no group in the full list is ticked; a single tick
     * switches it to deselect-all.
     */
    fun ShowVisibleState(){
        if (context != null) {
            if (NoneSelected()) {
                select.setText(context!!.getText(R.string.select_all))
            } else {
                select.setText(context!!.getText(R.string.deselect_all))
            }
        }
    }

    fun AllSelected() : Boolean{
        for (group in searchableList){
            if (!group.visible){
                return false
            }
        }
        return true
    }

    fun NoneSelected() : Boolean{
        for (group in listOfGroups) {
            if (group.visible) {
                return false
            }
        }
        return true
    }

    private fun GoSelected() {
        // A fresh list replaces any earlier choice, so ids from a previous pass don't carry over.
        history.groupsToSelect = ArrayList()

        for (group in listOfGroups) {
            if (group.visible) {
                history.groupsToSelect.add(group.id.toString())
            }
        }

        if (!history.groupsToSelect.isEmpty()) {
            NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
        } else {
            if (mActivity != null)
                showAlert(mActivity!!.window.context, R.string.app_name, R.string.no_vehicle_selected)
        }
    }

    internal fun updateList() {
        log.Log("Displaying list")
        if (mActivity != null) {
            if (listOfGroups != null) {
                log.Log("Good list")
                searchableList = ArrayList()
                // For example, filter "van" keeps "Vans North" (case is ignored) and unticks
                // "Trucks".
                val filter = mSearchText?.query.toString()

                // Groups not matching the search text are hidden and left out of the list
                for (group in listOfGroups) {
                    if (filter.isNotEmpty() && !group.name.contains(filter, ignoreCase = true)) {
                        group.visible = false
                    } else {
                        group.visible = true
                        searchableList.add(group)
                    }
                }
                listAdapter = SelectGroupAdapter(mActivity!!, searchableList)
                ShowVisibleState()
            } else {
                log.Log("Bad list")
            }
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Position indexes the adapter's list, which is searchableList.
        val group = listAdapter?.getItem(position) as GroupModel
        group.visible = !group.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()
        if (context != null) {
            // This label follows AllSelected over shown groups, unlike ShowVisibleState; unticking
            // one of three shown groups sets select-all.
            if (AllSelected()) {
                select.setText(context!!.getText(R.string.deselect_all))
            } else {
                select.setText(context!!.getText(R.string.select_all))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the search makes the next updateList keep every group.
        mSearchText?.setQuery("", false)
        if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
            CallNetworkPositions()
        }
        else {
            CallTelematicGroups()
        }
    }


    override fun PostVehicleCall(){
        mActivity?.runOnUiThread {
            // The group list is read 500 ms after the network call completes, on the UI thread;
            // which list core supplies follows history.sortType, matching the call made in
            // onResume.
            Handler().postDelayed(
                {
                    stopSpinner()
                    if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
                        listOfGroups = core.GetCurrentVehicleGroupsCloned()
                    }
                    else {
                        listOfGroups = core.GetCurrentDriverGroupsCloned()
                    }
                    updateList()
                }, 500)
        }
    }
}
