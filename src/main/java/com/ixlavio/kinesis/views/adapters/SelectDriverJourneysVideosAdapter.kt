/*
 * Binds each HistorySummary to a list row that shows the vehicle registration, the journey count,
 * the driver name and a video count that VideoHelper looks up by service_id. getView inflates a
 * row only when no recycled view is passed in. It caches that row's child views in a ViewHolder
 * stored as the row's tag, then rebinds every field on each call. Rows whose distance text is
 * non-empty and not "0" or "0.0" get a visible play button and the journey-history colours. All
 * other rows are drawn grey with the play button hidden.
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
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary

/**
 * Adapter for the driver journey history summaries and their video counts
 */
class SelectDriverJourneysVideosAdapter(
    private val mActivity: Activity,
    values: List<HistorySummary>
) : ArrayAdapter<HistorySummary>(
    mActivity,
    R.layout.list_select_journey_history_driver,
    values
) {

    val settings: SettingHelper = SettingHelper.getInstance()
    var videoHelper: VideoHelper = VideoHelper.getInstance()

    /**
     * Holds the row's child views so findViewById runs once per inflated row instead of on every
     * bind; all fields are filled in the inflation branch below.
     */
    class ViewHolder {
        var journeyReg: TextView? = null
        var journeyNumber: TextView? = null
        var videoCount: TextView? = null
        var journeyDetail: TextView? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // ViewHolder pattern
        var updatedConvertView = convertView
        // A null convertView means the list has no recycled row to reuse, so a new one is inflated
        // and given its holder; otherwise the holder already tagged on the view is reused.
        if (updatedConvertView == null) {
            val inflater = mActivity.layoutInflater
            updatedConvertView = inflater.inflate(R.layout.list_select_event_video_driver, null)

            val holder = ViewHolder()
            holder.journeyNumber = updatedConvertView.findViewById<View>(R.id.numberofjourneys) as TextView
            holder.journeyReg = updatedConvertView.findViewById<View>(R.id.reg_number) as TextView
            holder.journeyDetail = updatedConvertView.findViewById<View>(R.id.journey_detail) as TextView
            holder.videoCount = updatedConvertView.findViewById<View>(R.id.videos_count) as TextView
            holder.heightView = updatedConvertView.findViewById<View>(R.id.driver_strong_colour_background)
            holder.backView = updatedConvertView.findViewById<View>(R.id.driver_light_colour_background) as LinearLayout
            holder.playButton = updatedConvertView.findViewById<View>(R.id.play_button) as ImageView
            updatedConvertView.tag = holder
        }

        // getItem returns a nullable value, so the !! assumes position always lies within the
        // adapter's data.
        val listItem = getItem(position)!!

        // increase the reusability of your view components by modifying the ViewHolder
        val videoCount = videoHelper.getVideoCount(listItem.service_id)
        // This cast works for new and recycled rows alike because each row receives its ViewHolder
        // tag in the inflation branch above.
        val holder = updatedConvertView?.tag as ViewHolder
        holder.let {
            it.journeyReg?.text = listItem.vehicle_registration
            it.journeyNumber?.text = listItem.no_journeys
            it.videoCount?.text = videoCount.toString()
            it.journeyDetail?.text = listItem.driver_name
            // Distance is compared as text, so "12.4" shows the coloured row while "", "0" and
            // "0.0" give the grey row; a value like "0.00" would still count as travelled. Both
            // branches set all three views, which keeps a recycled row from showing the previous
            // item's state.
            if(listItem.distance.isNotEmpty() && listItem.distance != "0.0" && listItem.distance != "0" ) {
                it.playButton?.visibility = View.VISIBLE
                it.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
                it.backView?.setBackgroundResource(R.drawable.jh_gradient)
            } else { // have a grey UI
                // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
                it.playButton?.visibility = View.INVISIBLE
                it.heightView?.setBackgroundResource(R.color.strong_grey)
                it.backView?.setBackgroundResource(R.drawable.gradient_grey_transparent)
            }
        }
        return updatedConvertView
    }
}
