/*
 * Lets the user choose vehicle or driver groups, filter them by name, and pass the chosen group
 * ids on to the speeding date picker. Each time the fragment resumes, it requests groups for the
 * fleet type. When they arrive, PostVehicleCallRunnable runs on the UI thread, stores them in
 * listOfGroups and calls updateList. updateList builds searchableList, the rows shown on screen.
 * The GroupModel.visible flag acts as the selection mark: the search filter, row taps and the
 * select-all button all set it, and GoSelected reads it.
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
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter

class SpeedSelectGroupFragment : BaseListFragment() {

    /**
     * Submits the selection. Only wired up in onCreateView, so it is only usable after the view is
     * inflated.
     */
    private lateinit var goButton: Button
    private var mSearchText: SearchView? = null
    private lateinit var select:Button
    internal var listOfGroups: ArrayList<GroupModel> = ArrayList()
    /**
     * Groups whose name matches the current query, in the same order as listOfGroups. It is also
     * the adapter's backing list, so adapter positions index into it.
     */
    var searchableList: ArrayList<GroupModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)

        goButton = rootView.findViewById<Button>(R.id.button_select_go)
        select = rootView.findViewById(R.id.button_select_all)
        mSearchText = rootView.findViewById<View>(R.id.standard_search_box) as SearchView?
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                updateList()
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        goButton.setOnClickListener { GoSelected() }
        select.setOnClickListener{ToggleAll()}



        return rootView
    }

    /**
     * Selects every shown row unless all of them are already selected, in which case it deselects
     * them all. With no rows shown, AllSelected returns true, so nothing changes.
     */
    private fun ToggleAll() {
        SetAllVisibleState(!AllSelected())
    }

    fun SetAllVisibleState(visibleState:Boolean){
        try {
            if(listView != null) {
                // This covers the rows on screen only; groups hidden by the current search stay
                // deselected.
                for (model: GroupModel in searchableList) {
                    model.visible = visibleState
                }
                (listView?.adapter as SelectGroupAdapter).notifyDataSetChanged()
                ShowVisibleState()
            }
        }catch (exception:Exception){

        }
    }

    /**
     * The button offers "select all" only when nothing in the full list is selected. Otherwise it
     * offers "deselect all".
     */
    fun ShowVisibleState(){
        context?.let {
            if(NoneSelected())
            {
                select.text = it.getText(R.string.select_all)
            }
            else
            {
                select.text = it.getText(R.string.deselect_all)
            }
        }
    }


    /**
     * Checks only the shown rows, so rows hidden by the filter cannot block an all-selected
     * result.
     */
    fun AllSelected():Boolean {
        searchableList.forEach {
            if (!it.visible) {
                return false
            }
        }
        return true
    }
    /**
     * Scans the full list. Hidden groups are always unselected after updateList, so in practice
     * this reflects the shown rows.
     */
    fun NoneSelected():Boolean {
        listOfGroups.forEach {
            if (it.visible) {
                return false
            }
        }
        return true
    }

    /**
     * Rebuilds the selection from scratch on every tap. For example, selected groups with ids 4
     * and 7 give ["4", "7"]. An empty selection shows an alert instead of navigating.
     */
    private fun GoSelected() {

        getMActivity()?.let { mActivity ->

            getPerformance().groupsToSelect = ArrayList()
            listOfGroups.forEach { group ->
                if (group.visible) {
                    getPerformance().groupsToSelect.add(group.id.toString())
                }
            }

            if (!getPerformance().groupsToSelect.isEmpty()) {
                NavigateTo(Fragments.Speeding_Date_Picker)
            } else {
                mActivity.window.context.showAlert(R.string.app_name, R.string.no_vehicle_selected)
            }
        }


    }

    /**
     * Does nothing until groups have loaded. Every query change resets the selection: each match
     * becomes selected and each non-match unselected. For example, the query "b" over "Bus" and
     * "Car" selects only "Bus", and an empty query selects everything.
     */
    internal fun updateList() {
         if (getMActivity() != null && !listOfGroups.isEmpty()) {
            searchableList = ArrayList()
            val text = mSearchText?.query.toString()

            for (model in listOfGroups) {
                // The name match is case-insensitive, because contains is called with ignoreCase
                // set to true.
                if (!text.isEmpty() && !model.name.contains(text, true)) {
                    model.visible = false
                    continue
                }

                model.visible = true
                searchableList.add(model)
            }

            // A new adapter is built rather than the old one being notified, because
            // searchableList is replaced by a new object.
            listAdapter = SelectGroupAdapter(getMActivity()!!, searchableList)
            ShowVisibleState()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Logs an analytics row-selection event tagged with this screen's name before toggling the
        // row.
        FS.event(getMActivity()!!, "TableRowSelected", mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(getFragmentID())) ))
        // The position indexes searchableList, the list behind the current adapter.
        val model = listAdapter?.getItem(position) as GroupModel

        model.visible = !model.visible
        (l.adapter as SelectGroupAdapter).notifyDataSetChanged()
        context?.let {
            if(NoneSelected())
            {
                select.text = it.getText(R.string.select_all)
            }
            else
            {
                select.text = it.getText(R.string.deselect_all)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Clears any previous filter before the reload.
        mSearchText?.setQuery("", false)

        if (getCore().FleetType() == Fleet_Type.Non_Driver_ID)
        {
            CallNetworkPositions()
        }
        else {
            CallTelematicGroups()
        }

    }

    override fun PostVehicleCall() {
        // Hops to the UI thread, because the runnable replaces the list adapter.
        getMActivity()?.runOnUiThread(PostVehicleCallRunnable(this))
        return
    }


    companion object {
        fun newInstance(sectionNumber: Fragments): SpeedSelectGroupFragment {
            val fragment = SpeedSelectGroupFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            // Stores the fragment's ordinal in the arguments under the key "x", alongside the
            // fragment id.
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

}

/** The groups have loaded: the list takes a fresh copy of them and shows it. */
class PostVehicleCallRunnable(private val fragment: SpeedSelectGroupFragment) : Runnable {
    override fun run() {
        val core = fragment.core
        // Uses the same fleet-type test as onResume, so the groups read here match the request
        // that was made.
        fragment.listOfGroups = if (core.FleetType() == Fleet_Type.Non_Driver_ID) core.GetCurrentVehicleGroupsCloned() else core.GetCurrentDriverGroupsCloned()
        fragment.updateList()
    }
}
