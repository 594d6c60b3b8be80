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

class JourneyHistorySelectGroupFragment : BaseListFragment()
{
	private var listOfGroups   = ArrayList<GroupModel>()
	var searchableList = ArrayList<GroupModel>()

	private lateinit var goButton:          Button
	private lateinit var select:            Button
	private          var mSearchText:SearchView? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		super.onCreateView(inflater, container, savedInstanceState)
		// This is where we allow the user to select the groups to display.
		// We will use a searchable list of them, with a marker for selection and with an 'All' toggle.
		// When they select some and press 'Go' they move to the date selection fragment

		// Inflate the layout for this fragment
		val v = inflater.inflate(R.layout.fragment_journey_history_group_selector, container, false)

		goButton = v.findViewById(R.id.button_select_go)
		select   = v.findViewById(R.id.button_select_all)

		mSearchText = v.findViewById(R.id.standard_search_box)
		mSearchText?.let {
			it.setOnClickListener(object : View.OnClickListener
			{
				override fun onClick(v: View?)
				{
					// Tapping anywhere on the search box expands it for typing.
					mSearchText?.setIconified(false)
				}
			})

			// Refilter the list whenever the query text changes
			it.setOnQueryTextListener(object : SearchView.OnQueryTextListener
			{
				override fun onQueryTextChange(newText: String): Boolean
				{
					updateList()
					// Returning false leaves any default handling of the text change to the
					// SearchView.
					return false
				}

				override fun onQueryTextSubmit(query: String): Boolean
				{
					return false
				}
			})
		}

		// On button clicking "go" button we move to the date selection fragment
		goButton.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(view: View?)
			{
				view?.fsSend(this@JourneyHistorySelectGroupFragment.fragmentID)
				GoSelected()
			}
		})

		select.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(view: View?)
			{
				view?.fsSend(this@JourneyHistorySelectGroupFragment.fragmentID)
				ToggleAll()
			}
		})


		return v
	}

	private fun ToggleAll()
	{
		// If every group is already selected this clears them all; otherwise, including when only
		// some are selected, it selects them all.
		SetAllVisibleState(!AllSelected())
	}

	fun SetAllVisibleState(visibleState: Boolean)
	{
		// The visibility flags change only once the list view exists, so nothing changes before
		// the list is shown.
		if(listView != null)
		{
			for(model in searchableList)
			{
				model.visible = visibleState
			}
			(listView?.adapter as? SelectGroupAdapter)?.notifyDataSetChanged()
			ShowVisibleState()
		}
	}

	fun ShowVisibleState()
	{
		context?.let {
			// Now update the select button
			if(!AllSelected()) // Unless all are selected, show the Select All text
			{
				select.text = it.getText(R.string.select_all)
			}
			else                      // otherwise show the Deselect All text
			{
				select.text = it.getText(R.string.deselect_all)
			}
		}

	}

	fun AllSelected(): Boolean
	{
		// On an empty list this returns true, so toggling with no groups sets nothing and leaves
		// the label unchanged.
		return searchableList.all { it.visible }
	}

	fun NoneSelected(): Boolean
	{
		return !listOfGroups.any { it.visible }
	}

	// User has selected the groups to display, now pick the date(s)
	private fun GoSelected()
	{
		// Here we look at which groups are selected, then store this in our shared history object.
		// Then move to the date selection fragment.

		history.groupsToSelect = ArrayList<String>()

		for(model in listOfGroups)
		{
			if(model.visible)
			{
				// Groups are stored by id string, in list order, replacing any earlier selection.
				history.groupsToSelect.add(model.id.toString())
			}
		}

		// Navigation needs at least one selected group; with none, an alert is shown and the
		// screen stays put.
		if( ! history.groupsToSelect.isEmpty())
		{
			NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
		}
		else
		{
			mActivity?.let {
				with(it.window) {
					showAlert( context, R.string.app_name, R.string.no_vehicle_selected)
				}

			}
		}
	}

	private fun updateList()
	{
		log.Log("Displaying list")

		mActivity?.let {

			if(listOfGroups != null)
			{
				log.Log("Good list")

				// We need a filtered list, this basically contains the groups being displayed.
				searchableList = ArrayList()
				// The query comes from the SearchView text, and a null SearchView gives the string
				// "null" here rather than an empty string.
				val query: String = mSearchText?.query.toString()

				// Every search change rewrites the selection: groups whose name contains the query
				// (ignoring case) become selected and listed, the rest are deselected, so an empty
				// query selects all groups.
				for(groupModel in listOfGroups)
				{
					if(query.isNotEmpty())
					{
						if( ! groupModel.name.contains(query, true))
						{
							groupModel.visible = false
							continue
						}
					}
					groupModel.visible = true
					searchableList.add(groupModel)
				}

				// A new adapter is built over the filtered list, which the toggle and select-all
				// check walk too.
				listAdapter = SelectGroupAdapter(it, searchableList)
				ShowVisibleState()
			}
			else
			{
				log.Log("Bad list")
			}
		}
	}

	override fun onListItemClick(l: ListView, v: View, position: Int, id: Long)
	{
		FS.event(mActivity!!, "TableRowSelected", mapOf<String, Any?>("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))
		// Here we swap the display state
		// The clicked position maps to the current adapter, which holds only the filtered groups.
		val groupModel = listAdapter?.getItem(position) as GroupModel
		groupModel.visible = !groupModel.visible
		(l.adapter as SelectGroupAdapter).notifyDataSetChanged()

		context?.let {
			// Now update the select all button
			if(!AllSelected()) // Unless all are selected, show the Select All text
			{
				select.text = it.getText(R.string.select_all)
			}
			else                      // otherwise show the Deselect All text
			{
				select.text = it.getText(R.string.deselect_all)
			}
		}

	}

	override fun onResume()
	{
		super.onResume()

		mSearchText?.let {
			// The search box is cleared on each resume, before the groups are fetched again.
			it.setQuery("", false)
		}


		// TODO : We have no way to decide if this is the initial resume on a historical panel, or returning from another panel,
		// TODO : So, we query the cloud each time, even when returning from an earlier panel where the data will not change :-(

		if(history.sortType == Journey_Sort_Type.Vehicle_Group)
		{
			CallNetworkPositions()
		}
		else
		{
			CallTelematicGroups()
		}

	}

	override fun PostVehicleCall() // This is called by the base class when the finish of getting the vehicles list
	{
		// The group list arrives from the base class network call, so the list is rebuilt on the
		// UI thread before touching views.
		mActivity?.runOnUiThread(object : Runnable
		{
			override fun run()
			{
				listOfGroups = if(history.sortType == Journey_Sort_Type.Vehicle_Group) core.GetCurrentVehicleGroupsCloned() else core.GetCurrentDriverGroupsCloned()
				updateList()
			}
		})

	}

	companion object
	{
		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		fun newInstance(sectionNumber: Fragments): JourneyHistorySelectGroupFragment
		{
			val fragment = JourneyHistorySelectGroupFragment()
			fragment.fragmentID = sectionNumber

			val args = Bundle()
			// The section is stored by ordinal in the arguments, alongside being set directly on
			// the fragment.
			args.putInt("x", sectionNumber.ordinal)

			fragment.arguments = args
			return fragment
		}
	}
}
