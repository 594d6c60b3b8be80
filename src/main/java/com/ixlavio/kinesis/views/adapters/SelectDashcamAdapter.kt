/*
 * Lists Dashcam clips in list_select_individual_dashcam rows grouped under day headers. For each
 * row, the clip's start is turned into a day string and compared with the previous item's day.
 * Only the first row of each day shows the header, with a clip count from VideoHelper and a today
 * label when the day matches today's date. Clips from the same day must be adjacent in the list,
 * or that day gets several headers. setTimeForView separately splits an "HH:mm" time into hour and
 * minute views.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.Dashcam
import java.text.SimpleDateFormat

class SelectDashcamAdapter(
        private val mActivity: Activity,
        values: List<Dashcam>,
        private val delegate: JourneyHistorySelectionInterface
) : ArrayAdapter<Dashcam>(mActivity, R.layout.list_select_individual_dashcam, values) {

    class ViewHolder {
        var heightView: View? = null
        var backView: LinearLayout? = null
        var header: LinearLayout? = null
        var headerDate: TextView? = null
        var headerJourneys: TextView? = null
        var eventImage: ImageView? = null
        var eventNumber: TextView? = null
        var footageTime: TextView? = null
        var todayHeader: TextView? = null
        var footageAddress: TextView? = null
        var journeyPlay: ImageView? = null
    }

    /**
     * Both singletons are fetched once per adapter and reused for every row.
     */
    val settings = SettingHelper.getInstance()
    val videos = VideoHelper.getInstance()


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        var viewHolder: ViewHolder
        val video = getItem(position)!!

        if (view == null) {
            val li = mActivity.layoutInflater
            view = li.inflate(R.layout.list_select_individual_dashcam, null)
            viewHolder = ViewHolder()
            viewHolder.heightView = view!!.findViewById<View>(R.id.journey_strong_colour_background)
            viewHolder.backView = view.findViewById<View>(R.id.journey_gradient_background) as LinearLayout
            viewHolder.header = view.findViewById<View>(R.id.journey_detail_header) as LinearLayout
            viewHolder.headerDate = view.findViewById<View>(R.id.journey_detail_header_date) as TextView
            viewHolder.headerJourneys = view.findViewById<View>(R.id.journey_detail_header_journeys) as TextView
            viewHolder.eventNumber = view.findViewById<View>(R.id.trip_number) as TextView
            viewHolder.todayHeader = view.findViewById<View>(R.id.today_title) as TextView
            viewHolder.journeyPlay = view.findViewById<View>(R.id.journey_play_button) as ImageView
            viewHolder.footageAddress = view.findViewById<View>(R.id.dashcam_address) as TextView
            viewHolder.footageTime = view.findViewById<View>(R.id.dashcam_time) as TextView

            view.tag = viewHolder
        }

        viewHolder = view!!.tag as ViewHolder

        val date = TimeAndDateHelper.getInstance().getDateFromJourneyDate(video.start, mActivity)
        val previousDate: String
        // Position 0 has no previous item to compare against, so only later rows look back one
        // place.
        if (position > 0) {
            LoggingService.sharedService.Log("Looking at last position")
            val previousVideo = getItem(position - 1)!!
            previousDate = TimeAndDateHelper.getInstance().getDateFromJourneyDate(previousVideo.start, mActivity)
        } else {
            previousDate = ""
        }
        LoggingService.sharedService.Log("This Day: $date - Last Day: $previousDate - Position: $position")
        // For example, if items 3 and 4 both map to the same day, row 4 hides its header and row 3
        // shows it. Visibility is set in both branches because recycled rows may carry either
        // state.
        if (date == previousDate) {
            viewHolder.header?.visibility = View.GONE
        } else {
            viewHolder.header?.visibility = View.VISIBLE
            viewHolder.headerDate?.text = date

            // The count is looked up with the same day string shown in the header, so the keys in
            // indexOfVideos must match getDateFromJourneyDate's output. The result shows as, for
            // example, "- 3 journeys".
            val journeys = videos.indexOfVideos[date]

            viewHolder.headerJourneys?.text = "- " + journeys + " " + mActivity.getString(R.string.journeys)

            if (date == TimeAndDateHelper.getInstance().getTodaysDate(mActivity)) {
                viewHolder.todayHeader?.visibility = View.VISIBLE
            } else {
                viewHolder.todayHeader?.visibility = View.GONE
            }
        }


        // Both backgrounds are reapplied on every bind, whether the row is new or recycled.
        viewHolder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)

        viewHolder.backView?.setBackgroundResource(R.drawable.jh_gradient)
        viewHolder.eventNumber?.text = video.dashcamNumber.toString()
        viewHolder.footageTime?.text = video.time
        viewHolder.footageAddress?.text = video.address
        val model = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
        val kinesisCore = model?.is_kinesis_core_customer

        LoggingService.sharedService.Log("Start Time: " + video.time)

        return view
    }

    private fun PushToSelectionDay(start: String, end: String, duration: Int, distance: String) {
        delegate.SelectWithDates(start, end, duration, distance)
    }

    /**
     * Parses time as "HH:mm", then formats the hour and the minute into separate views, so "09:05"
     * gives "09" and "05". Either view may be null and is then skipped. If parsing throws, neither
     * view is changed.
     */
    fun setTimeForView(hours: TextView?, minutes: TextView?, time: String) {
        val df = SimpleDateFormat("HH:mm")
        try {
            val testDate = df.parse(time)
            val dfHours = SimpleDateFormat("HH")
            val dfMins = SimpleDateFormat("mm")
            hours?.text = dfHours.format(testDate)
            minutes?.text = dfMins.format(testDate)

        } catch (e: Exception) {
            // Nothing
        }
    }

}
