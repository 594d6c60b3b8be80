/*
 * Shows the breakdown of speeding events by severity for the period chosen in the date picker.
 * Each resume clears the list and requests the breakdown through GetIndividualSummaries.
 * parseSuccess accepts only a Get_Event_Breakdown response, stores it in detailedReport and hands
 * off to ProcessSummary on the UI thread, which sets the distance unit on performance and fills
 * the list. Tapping a severity row that has events stores it on performance and opens the speed
 * excess selector.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectSpeedSeverityAdapter

/**
 * A [BaseDatePickerFragment] subclass.
 * Use the [DriverPerformanceSpeedingSelectorFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class DriverPerformanceSpeedingSelectorFragment : BaseDatePickerFragment()  {
    /**
     * Last parsed breakdown response; null until the first Get_Event_Breakdown reply arrives, and
     * ProcessSummary does nothing while it is null.
     */
    private var detailedReport : DetailedReport? = null
    var iconImage : ImageView? = null
    var listView : ListView? = null

    companion object {
        // Initialise static linked fragments
        fun newInstance(index: Fragments): DriverPerformanceSpeedingSelectorFragment {
            val fragment = DriverPerformanceSpeedingSelectorFragment()
            val args = Bundle()
            fragment.setFragmentID(index)
            args.putInt("index",index.ordinal)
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
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_driver_performance_speeding_selector, container, false) as LinearLayout
        SetUpDatePicker(rootView)
        listView = rootView?.findViewById(R.id.event_list)
        iconImage = rootView?.findViewById(R.id.event_icon)

        // Show all of the placeholder text
        val speedingTitle1: TextView = rootView.findViewById(R.id.title_1)
        fsShow(speedingTitle1)

        val speedingTitle2: TextView = rootView.findViewById(R.id.title_2)
        fsShow(speedingTitle2)

        val speedingTitle3: TextView = rootView.findViewById(R.id.title_3)
        fsShow(speedingTitle3)

        listView?.apply {

            onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                // Open the speed excess list for the selected breakdown when it has events
                val currentBreakdown : DetailedReportEventBreakdowns = parent?.getItemAtPosition(position) as DetailedReportEventBreakdowns
                // Rows whose count is "0" or "-" ignore the tap; a count such as "3" stores the
                // breakdown and its colours, then navigates.
                if ("0" != currentBreakdown.getNumber_of_events() && currentBreakdown.getNumber_of_events()  != "-" ) {
                    // Both are set before NavigateTo so performance already holds the selection
                    // when the next screen is opened.
                    performance.currentSpeedBreakdownList = currentBreakdown
                    performance.setCurrentColours(currentBreakdown.displayColours)
                    NavigateTo(Fragments.Driver_Performance_Speed_Excess_Selector)
                }

            }

        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Dropping the adapter hides the previous rows until the new response is processed.
        listView?.apply {
            this.adapter = null
        }
        CallDriverEvents()
    }


    fun CallDriverEvents() {
        GetIndividualSummaries()
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        // Every response is logged, including ones for other network calls that are then ignored.
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Breakdown) {
            detailedReport = gson.fromJson(response, DetailedReport::class.java)
            activity?.let {
                // The list update is posted with runOnUiThread; if the fragment has no activity by
                // then, the response is parsed but never shown.
                it.runOnUiThread {
                    ProcessSummary()
                }
            }
        }
    }
    override fun ProcessSummary() {
        detailedReport?.apply {
            performance.setDistanceToDisplay(this.distance_unit)
            mActivity?.let { activity ->
                listView?.let {
                    // A fresh adapter over data.eventBreakdowns replaces any current one; nothing
                    // is set if the activity or list view is absent.
                    it.adapter = SelectSpeedSeverityAdapter(
                        activity, data.eventBreakdowns
                    )
                }
            }
        }
    }

    /**
     * Re-issues the same breakdown request without clearing the list first, unlike onResume.
     */
    override fun UpdateFragment() {
        CallDriverEvents()
    }
}
