/*
 * Lets the user pick one event from the event list held on performance. The view only inflates the
 * layout and passes its four titles to fsShow. The list is built in onResume from
 * performance.currentEventList, with a title derived from performance.currentSelectedEventType. A
 * tap stores the chosen DetailedReportItem back on performance and opens the event map unless the
 * item is private.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectSpeedItemAdapter

class DriverPerformanceSpeedItemSelectorFragment : BaseListFragment() {

    companion object {
        // Initialise static linked fragments
        fun newInstance(sectionNumber: Fragments): DriverPerformanceSpeedItemSelectorFragment {
            // Records the section both as the fragment ID and as its ordinal under the "x"
            // argument key.
            val fragment = DriverPerformanceSpeedItemSelectorFragment()
            fragment.setFragmentID(sectionNumber)
            val args = Bundle()
            args.putInt("x",sectionNumber.ordinal)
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

        val rootView = inflater.inflate(
            R.layout.fragment_driver_performance_speed_item_selector,
            container,
            false
        )

        // Show all of the placeholder text
        val speedingTitle1: TextView = rootView.findViewById(R.id.title_1)
        fsShow(speedingTitle1)

        val speedingTitle2: TextView = rootView.findViewById(R.id.title_2)
        fsShow(speedingTitle2)

        val speedingTitle3: TextView = rootView.findViewById(R.id.title_3)
        fsShow(speedingTitle3)

        val speedingTitle4: TextView = rootView.findViewById(R.id.title_4)
        fsShow(speedingTitle4)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            // Title and adapter are rebuilt on every resume, so returning here shows whatever
            // event type and list performance holds at that moment.
            val fixedString = it.getString(titleForEvent(performance.currentSelectedEventType))
            this.AddTitle(fixedString)
            mActivity?.let {
                listAdapter = SelectSpeedItemAdapter(it, performance.currentEventList)
            }
        }

    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Logs a row-selection event tagged with this screen's name before the selection is
        // handled.
        FS.event(mActivity!!, "TableRowSelected", mapOf(Pair("ScreenName",  AnalyticsHelper.getInstance().ScreenName(fragmentID))))
        val item : DetailedReportItem = (listAdapter?.getItem(position) as DetailedReportItem)
        // The item is stored even for private events, where no navigation follows, so performance
        // holds the last tapped row.
        performance.setCurrentEvent(item)

        // With is_private true the list stays showing; with false Driver_Performance_Event_Map is
        // opened.
        if (!item.is_private) {
            NavigateTo(Fragments.Driver_Performance_Event_Map)
        }
    }

}
