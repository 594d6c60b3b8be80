/*
 * Shows the speed-excess breakdown held in `performance.currentSpeedBreakdownList`. It fills a
 * heading from it and lists its `eventBreakdowns` rows. `onResume` drops the old adapter and then
 * calls `ShowSpeedingEvents`, which sets the heading texts and hands on to `ProcessSummary`. That
 * builds the list and its tap handler. Tapping a row that has events copies the row's items and
 * colours into `performance` and opens the speed item selector.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.views.adapters.SelectSpeedExcessAdapter

class DriverPerformanceSpeedExcessSelectorFragment : BaseListFragment() {

    private var detailedReport: DetailedReport? = null
    private var currentSpeedList: DetailedReportEventBreakdowns? = null
    var speedExcess: TextView? = null
    var speedExcessMeasure: TextView? = null

    companion object {
        /**
         * Returns a new instance of this fragment for the given section number.
         */

        fun newInstance(index: Fragments):
                DriverPerformanceSpeedExcessSelectorFragment {
            val fragment = DriverPerformanceSpeedExcessSelectorFragment()
            val args = Bundle()
            fragment.fragmentID = index
            // The ordinal is also stored in the arguments under the key "index".
            args.putInt("index", index.ordinal)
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
                R.layout.fragment_driver_performance_speed_excess_selector,
                container, false
            ) as LinearLayout

        speedExcess = rootView.findViewById(R.id.speed_excess_text)
        speedExcessMeasure = rootView.findViewById(R.id.speed_measure_text)

        val titleText1 = rootView.findViewById<TextView>(R.id.title_1)
        titleText1.fsShow()
        val titleText2 = rootView.findViewById<TextView>(R.id.title_2)
        titleText2.fsShow()
        val titleText3 = rootView.findViewById<TextView>(R.id.title_3)
        titleText3.fsShow()

        speedExcess?.fsShow()
        speedExcessMeasure?.fsShow()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // remove last search
        if (listView != null) {
            // Clears the previous rows first, so a null breakdown leaves an empty list rather than
            // stale data.
            listView.adapter = null
        }
        ShowSpeedingEvents()
    }

    fun ShowSpeedingEvents() {
        // get event
        currentSpeedList = performance?.currentSpeedBreakdownList
        // With no breakdown, both labels are set to null.
        speedExcess?.text = currentSpeedList?.display_text
        speedExcessMeasure?.text = currentSpeedList?.speed_unit
        ProcessSummary()
    }

    fun ProcessSummary() {
        // Returns without building the list when no breakdown is set, or when there is no activity
        // to build the adapter with.
        val speedList = currentSpeedList ?: return
        if (mActivity == null) return
        listView.adapter = SelectSpeedExcessAdapter(mActivity!!, speedList.eventBreakdowns)
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                @Suppress("ControlFlowWithEmptyBody")
                val item = parent?.getItemAtPosition(position) as
                        DetailedReportEventBreakdowns

                // "0", "-" and "00:00" all mean the row has nothing to open, so taps on it are
                // ignored. A row showing "3" passes through.
                if (item.number_of_events == "0" || item.number_of_events == "-" ||
                    item.number_of_events == "00:00"
                ) {
                    // dont do anything
                } else {
                    // These values are stored before navigating, for the next screen to read.
                    performance?.currentEventList = item.items
                    performance?.currentColours = item.displayColours
                    NavigateTo(Fragments.Driver_Performance_Speed_Item_Selector)
                }
            }
    }

}
