/*
 * Lets the user pick which vehicles, or which vehicle or driver groups, to show, then hands that
 * choice to core and opens a live map. onResume loads the vehicle and group lists from core, and
 * updateList builds an adapter from one of them, filtered by the search text. It then calls
 * SetAllVisibleState(true) to mark every selectable row as visible. Row clicks and Select All flip
 * the visible flag on the model objects the adapters hold, so the adapters only need
 * notifyDataSetChanged. GoSelected turns group choices into vehicle flags, requires at least one
 * non-private vehicle to be visible, and writes the list back to core.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.adapters.SelectGroupAdapter
import com.ixlavio.kinesis.views.adapters.SelectVehicleAdapter

class SelectVehicleListFragment : BaseListFragment() {

    private lateinit var goButton: TextView
    private lateinit var select: TextView

    /* GROUP STUFF */
    private var mGroupSelector: View? = null
    private var mVehicleSelector: View? = null
    private var searchView: LinearLayout? = null
    private var telematicsSelector: LinearLayout? = null
    private var mGroupButton: TextView? = null
    private var mVehicleButton: TextView? = null
    private var vehicleGroups: TextView? = null
    private var driverGroups: TextView? = null
    private var mSearchText: SearchView? = null
    private var showDriverGroups = true
    /**
     * True in group mode. It must match the adapter that updateList last set, because
     * SetAllVisibleState and onListItemClick cast listView's adapter to the group or vehicle
     * adapter on the strength of this flag.
     */
    private var isGroup = false
    /**
     * Not read anywhere in this class.
     */
    private var sortByDriver = false
    private var listOfVehicles = arrayListOf<VehicleModel>()
    private var listOfGroups = arrayListOf<GroupModel>()
    /**
     * Holds the vehicles that pass the search filter, in display order. AllSelected checks only
     * this list, while NoneSelected checks the whole listOfVehicles.
     */
    var searchableList = arrayListOf<VehicleModel>()

    companion object {
        // Stores the section both in fragmentID and, as its ordinal, in the arguments bundle under
        // key "x".
        fun newInstance(sectionNumber: Fragments): SelectVehicleListFragment {
            val fragment = SelectVehicleListFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_select_vehicles, container, false)

        goButton = rootView.findViewById(R.id.button_select_vehicles_go)
        goButton.setOnClickListener { v ->
            v?.fsSend(fragmentID)
            GoSelected()
        }

        select = rootView.findViewById(R.id.button_select_vehicles_all)
        select.setOnClickListener { v ->
            v?.fsSend(fragmentID)
            ToggleAll()
        }

        searchView = rootView.findViewById(R.id.search_view)
        telematicsSelector = rootView.findViewById(R.id.select_vehicle_driver_id_seg)

        mSearchText = rootView.findViewById(R.id.standard_search_box)
        // Tapping the collapsed search box expands it for typing.
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }

        mGroupSelector = rootView.findViewById(R.id.group_selector)
        mGroupButton = rootView.findViewById(R.id.group_button)

        mVehicleSelector = rootView.findViewById(R.id.vehicle_selector)
        mVehicleButton = rootView.findViewById(R.id.vehicle_button)
        mVehicleButton?.setOnClickListener { v: View? ->
            v?.fsSend(fragmentID)
            vehicleButtonPressed()
        }

        mGroupButton?.setOnClickListener { v: View? ->
            v?.fsSend(fragmentID)
            groupButtonPressed()
        }

        vehicleGroups = rootView.findViewById<View>(R.id.select_vehicle_driver_id_vehicle_groups) as TextView
        vehicleGroups?.setOnClickListener { v: View? ->
            v?.fsSend(fragmentID)
            log.Log("Select Vehicles")
            showDriverGroups = false
            // Replaces listOfGroups with a new list from core, so visibility toggles made on the
            // previous group list are dropped.
            listOfGroups = core.GetCurrentVehicleGroupsCloned()
            updateList()
        }

        driverGroups = rootView.findViewById<View>(R.id.select_vehicle_driver_id_driver_groups) as TextView
        driverGroups?.setOnClickListener { v: View? ->
            v?.fsSend(fragmentID)
            log.Log("Select Drivers")
            showDriverGroups = true
            listOfGroups = core.GetCurrentDriverGroupsCloned()
            updateList()
        }
        // Hidden at start; only groupButtonPressed shows it, and only for telematics customers.
        telematicsSelector?.visibility = GONE
        return rootView
    }

    override fun onStart() {
        super.onStart()
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke rebuilds the list, and updateList then reselects all matching
                // vehicles, so earlier per-row toggles are lost.
                updateList()
                return false
            }
        })

    }

    private fun ToggleAll() {
        // If every row is selected this deselects all; otherwise it selects all.
        val state = !AllSelected()
        SetAllVisibleState(state)
    }

    /**
     * In vehicle mode, private vehicles always end up hidden. When selecting, only vehicles whose
     * driver name or registration contains the search term (ignoring case) become visible, and the
     * rest are set hidden. For example, with search "ab", registration "XAB1" is shown and driver
     * "Joe" with registration "CD2" is hidden. Deselecting hides all of them. Any exception is
     * swallowed, and then the button label is left unchanged.
     */
    fun SetAllVisibleState(visibleState: Boolean) {
        try {
            if (listView != null) {
                if (isGroup) {
                    if (listOfGroups.isNotEmpty()) {
                        for (group in listOfGroups) {
                            group.visible = visibleState
                        }
                        (listView.adapter as SelectGroupAdapter).notifyDataSetChanged()
                    }
                } else {
                    if (listOfVehicles.isNotEmpty()) {
                        val searchTerm = mSearchText?.query.toString()

                        for (vehicle in listOfVehicles) {
                            if (vehicle.private_vehicle || !visibleState) {
                                vehicle.visible = false
                            } else {
                                if (searchTerm.isNotEmpty()) {
                                    if (vehicle.driver_name.contains(searchTerm, true) || vehicle.vehicle_registration.contains(searchTerm, true)) {
                                        vehicle.visible = visibleState
                                    } else {
                                        vehicle.visible = false
                                    }
                                } else {
                                    vehicle.visible = visibleState
                                }
                            }
                        }

                        (listView.adapter as SelectVehicleAdapter).notifyDataSetChanged()
                    }
                }
                // The label follows the state just applied rather than being recomputed with
                // AllSelected.
                context?.apply {
                    if (visibleState) {
                        select.text = this.getText(R.string.deselect_all)
                    } else {
                        select.text = this.getText(R.string.select_all)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * An empty list counts as all selected. In vehicle mode, private vehicles are skipped, because
     * they can never be made visible.
     */
    fun AllSelected(): Boolean {
        if (isGroup) {
            for (group in listOfGroups) {
                if (!group.visible) return false
            }
        } else {
            for (vehicle in searchableList) {
                if (!vehicle.visible && !vehicle.private_vehicle) return false
            }
        }
        return true
    }

    /**
     * Scans the full vehicle list, not just the search results, and ignores private vehicles. It
     * returns true when no ordinary vehicle is visible.
     */
    fun NoneSelected(): Boolean {
        for (vehicle in listOfVehicles) {
            if (vehicle.visible && !vehicle.private_vehicle) return false
        }
        return true
    }

    private fun GoSelected() {
        // In group mode each vehicle's flag is first derived from the chosen groups. This has to
        // happen before NoneSelected so that the check sees the group result.
        if (isGroup) {
            if (showDriverGroups) {
                for (vehicle in listOfVehicles) {
                    vehicle.SelectForDriverGroup(listOfGroups)
                }
            } else {
                for (vehicle in listOfVehicles) {
                    vehicle.SelectForGroup(listOfGroups)
                }
            }
        }
        if (!NoneSelected()) {
            // The helper decides whether the new or the old live map screen is opened.
            val newLiveMap = CoreVehicleDriverHelper.getInstance().ShouldSeeNewUI()
            // Hands the edited vehicle list to core and sets redisplayFleet.
            core.UpdateCurrentVehicleList(listOfVehicles)
            core.redisplayFleet = true
            NavigateTo(if (newLiveMap) Fragments.Live_Map else Fragments.Old_Live_Map)
        } else {
            mActivity?.apply {
                showAlert(window.context, R.string.app_name, R.string.no_vehicle_selected)
            }
        }
    }

    private fun groupButtonPressed() {
        mGroupSelector?.setBackgroundResource(R.color.selector_set)
        mVehicleSelector?.setBackgroundResource(R.color.white)
        if (core.IsTelematicsCustomer()) {
            telematicsSelector?.visibility = VISIBLE
        } else {
            telematicsSelector?.visibility = GONE
            // Without telematics the driver/vehicle toggle stays hidden, so the flag is forced to
            // vehicle groups and GoSelected uses SelectForGroup.
            showDriverGroups = false
        }
        // Search applies only to vehicles, so it is hidden and cleared in group mode.
        searchView?.visibility = GONE
        mSearchText?.setQuery("", false)
        isGroup = true
        updateList()
    }

    private fun vehicleButtonPressed() {
        mGroupSelector?.setBackgroundResource(R.color.white)
        mVehicleSelector?.setBackgroundResource(R.color.selector_set)
        mSearchText?.setQuery("", false)
        searchView?.visibility = VISIBLE
        telematicsSelector?.visibility = GONE
        isGroup = false
        updateList()
    }

    private fun updateList() {
        // Without an attached activity nothing is rebuilt, and the selection is not reset either.
        val activity = this.mActivity ?: return

        this.sortButtons()

        if (isGroup) {
            setListAdapter(SelectGroupAdapter(activity, listOfGroups))
        } else {
            // Vehicles are split into those with a group and those without. Only the first group
            // is sorted, by driver name.
            val withGroups = arrayListOf<VehicleModel>()
            val withoutGroups = arrayListOf<VehicleModel>()
            searchableList = arrayListOf()

            val searchTerm = mSearchText?.query.toString()

            for (v in listOfVehicles) {
                if (searchTerm.isNotEmpty() && !(v.driver_name.contains(searchTerm, true) || v.vehicle_registration.contains(searchTerm, true))) {
                    continue
                }
                log.Log("group size = ${v.groups.size}: Group ${v.groups}")
                // A vehicle counts as grouped only if its first group entry is non-null and
                // non-empty. For example, groups [""] or [null] puts it in withoutGroups.
                if (v.groups.size > 0 && (v.groups[0]?.length ?: 0) > 0) {
                    log.Log("Adding ${v.driver_name} to main list")
                    withGroups.add(v)
                } else {
                    log.Log("Adding ${v.driver_name} to no group list")
                    withoutGroups.add(v)
                }
            }
            // Vehicles with a group are sorted; those without keep their order at the end
            withGroups.sortBy { it.driver_name }
            searchableList.addAll(withGroups)
            searchableList.addAll(withoutGroups)

            // searchableList holds the same objects as listOfVehicles, so toggling a row changes
            // the vehicle that GoSelected later sends to core.
            setListAdapter(SelectVehicleAdapter(activity, searchableList))
        }
        // Every rebuild reselects all rows and discards earlier toggles.
        SetAllVisibleState(true)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // mActivity!! throws if the fragment is detached when a row is tapped.
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        l.adapter?.let {
            if (isGroup) {
                if (it.getItem(position) is GroupModel) {
                    val group: GroupModel = it.getItem(position) as GroupModel
                    group.visible = !group.visible
                    (it as SelectGroupAdapter).notifyDataSetChanged()
                }
            } else {
                if (it.getItem(position) is VehicleModel) {
                    val vehicle: VehicleModel = it.getItem(position) as VehicleModel
                    // Private vehicles ignore taps; their row is still refreshed.
                    if (!vehicle.private_vehicle) {
                        vehicle.visible = !vehicle.visible
                    }
                    (it as SelectVehicleAdapter).notifyDataSetChanged()
                }
            }
            // The label is recomputed from AllSelected after each tap, so it reads "deselect all"
            // only once every row is on.
            context?.apply {
                if (AllSelected()) {
                    select.text = this.getText(R.string.deselect_all)
                } else {
                    select.text = this.getText(R.string.select_all)
                }
            }
        }
    }

    /**
     * Despite its name, this does no sorting. It highlights the active segment of the
     * driver/vehicle group toggle from showDriverGroups, giving the selected one the on background
     * and the other the off drawable.
     */
    fun sortButtons() {
        if (showDriverGroups) {
            driverGroups?.setTextColor(segmentedOffText)
            driverGroups?.setBackgroundResource(R.color.segmented_on_background)
            vehicleGroups?.setTextColor(segmentedOnText)
            vehicleGroups?.setBackgroundResource(R.drawable.segmentedoffbg)
        } else {
            driverGroups?.setTextColor(segmentedOnText)
            driverGroups?.setBackgroundResource(R.drawable.segmentedoffbg)
            vehicleGroups?.setTextColor(segmentedOffText)
            vehicleGroups?.setBackgroundResource(R.color.segmented_on_background)
        }
    }

    /**
     * Each resume discards local edits: it reloads cloned vehicles and vehicle groups and returns
     * to vehicle mode. The group toggle is set back to the vehicle groups it loads.
     */
    override fun onResume() {
        super.onResume()
        mSearchText?.setQuery("", false)
        isGroup = false
        // The toggle row is hidden because the screen always returns to vehicle mode here.
        telematicsSelector?.visibility = GONE
        listOfVehicles = core.GetCurrentVehicleListCloned()
        listOfGroups = core.GetCurrentVehicleGroupsCloned()
        // Kept in step with the vehicle groups just loaded, so sortButtons highlights the vehicle
        // segment and GoSelected uses SelectForGroup.
        showDriverGroups = false
        sortButtons()
        updateList()
    }
}
