/*
 * Lists the events of one type from performance.currentEventList and opens the chosen one on a
 * map. onResume sets the title from performance.currentSelectedEventType and rebuilds the adapter,
 * so the list reflects whatever the previous screen stored. A row tap logs an analytics event,
 * stores the item as performance.currentEvent, and moves on only for events not marked private.
 */
package com.ixlavio.kinesis.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.titleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReport
import com.ixlavio.kinesis.models.performance.DetailedReportItem
import com.ixlavio.kinesis.views.adapters.SelectEventItemAdapter

import kotlinx.android.synthetic.main.fragment_driver_performance_event_item_selector.view.*

class DriverPerformanceEventItemSelectorFragment : BaseListFragment() {

    private var detailedReport: DetailedReport? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the base class's side effects are used; the view it returns is replaced by this
        // layout.
        super.onCreateView(inflater, container, savedInstanceState)

        val theView = inflater.inflate(R.layout.fragment_driver_performance_event_item_selector, container, false) as LinearLayout

        theView.title_1.fsShow()
        theView.title_2.fsShow()
        theView.title_3.fsShow()

        return theView
    }

    override fun onResume() {
        super.onResume()

        val currentEvent = performance.currentSelectedEventType
        // Without an activity, neither the title nor the adapter is set.
        mActivity?.let {
            val title = titleForEvent(currentEvent)
            val targetString = it.getString(title)
            AddTitle(targetString)
            // The adapter is rebuilt on each resume from the shared event list.
            listAdapter = SelectEventItemAdapter(it, performance.currentEventList)
        }
    }

    /**
     * Called when an item from the list is clicked
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Analytics call
        FS.event(mActivity!!, "TableRowSelected", mapOf(Pair("ScreenName", AnalyticsHelper.instance.ScreenName(fragmentID))))
        // Rows are the DetailedReportItem objects taken from currentEventList.
        val item = listAdapter?.getItem(position) as DetailedReportItem
        // currentEvent is set even for private items, but those stay on this list.
        performance.currentEvent = item
        if(!(item.is_private)) {
            NavigateTo(Fragments.Driver_Performance_Event_Map)
        }

    }


    companion object {

        fun newInstance(sectionNumber: Fragments): DriverPerformanceEventItemSelectorFragment {
            val fragment = DriverPerformanceEventItemSelectorFragment()
            fragment.fragmentID = sectionNumber

            val args = Bundle()
            // The section's ordinal is stored under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args

            return fragment
        }
    }
}
