/*
 * Fills rows of list_select_speeding_event from DetailedReportItem entries: speed limit, measured
 * speed with unit, formatted date, time, and a play or lock icon. getView inflates a row and
 * caches its child views in a ViewHolder on the row's tag only when no recycled row is supplied;
 * it binds the item on every call. Colours come from DriverPerformanceHelper's currentColours, not
 * from the item, and are read on each bind. So every row bound while that value is unchanged
 * shares one scheme, and rows bound after it changes show the new colours.
 */
package com.ixlavio.kinesis.views.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.models.performance.DetailedReportItem

@Suppress("DEPRECATION")
class SelectSpeedItemAdapter(private val mActivity: Activity, values: List<DetailedReportItem>)
    : ArrayAdapter<DetailedReportItem>(mActivity, R.layout.list_select_speeding_event, values){

    val settings = SettingHelper.getInstance()

    @SuppressLint("NewApi")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val row: View //Defines a row

        if (convertView == null) {

            val inflater = mActivity.layoutInflater

            row = inflater.inflate(R.layout.list_select_speeding_event, null)

            val viewHolder = ViewHolder()

            viewHolder.limit  = row.findViewById(R.id.event_select_text_1) as TextView
            viewHolder.time  = row.findViewById(R.id.event_select_text_2) as TextView
            // Visibility is forced once at inflation and persists when the row is recycled.
            viewHolder.time?.visibility = View.VISIBLE
            viewHolder.strong   = row.findViewById(R.id.event_strong_colour_background)
            viewHolder.gradient   = row.findViewById(R.id.event_gradient_background) as LinearLayout
            viewHolder.measure = row.findViewById(R.id.speed_measure) as TextView
            viewHolder.playButton = row.findViewById(R.id.play_button) as ImageView
            viewHolder.date = row.findViewById(R.id.event_date) as TextView

            viewHolder.date?.fsShow()
            viewHolder.time?.fsShow()
            viewHolder.limit?.fsShow()
            viewHolder.measure?.fsShow()
            viewHolder.playButton?.fsShow()

            row.tag = viewHolder

        } else {
            row = convertView
        }

        // The !! throws if the adapter holds a null entry at this position.
        val dataItem = getItem(position)!!

        // The cast relies on every reused row having been inflated here with a ViewHolder tag.
        val holder = row.tag as ViewHolder

        if (dataItem != null){
            holder.limit?.text = dataItem.speed_limit
            val speed = dataItem.speed
            val unit = dataItem.speed_unit
            // The measured speed and its unit are joined with one space, for example speed "72"
            // and unit "mph" give "72 mph"; the limit text is shown unchanged.
            holder.measure?.text = "$speed $unit"

            // date_text is formatted by TimeAndDateHelper using the activity's base context, while
            // time_text is shown exactly as received.
            holder.date?.text = TimeAndDateHelper.getInstance().getDateFromReport(dataItem.date_text, mActivity.baseContext)
            holder.time?.text = dataItem.time_text

            // This is read again on every bind, so the colours follow whatever
            // DriverPerformanceHelper holds at that moment.
            val colours = DriverPerformanceHelper.getInstance().currentColours

            // Color.parseColor throws IllegalArgumentException if the strong or light string is
            // not a colour format it accepts.
            holder.strong?.setBackgroundColor(Color.parseColor(colours.strong))

            val gradients = intArrayOf(Color.parseColor(colours.light), Color.WHITE)
            // The fade runs from the light colour on the left to white on the right.
            val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradients)

            holder.gradient?.background = gradient

            // Both branches set an image so a recycled row never keeps the previous item's lock or
            // play icon.
            when {
                dataItem.is_private -> holder.playButton?.setImageResource(R.drawable.lock)
                else -> holder.playButton?.setImageResource(R.drawable.play_button)
            }
        }

        return row
    }

    /**
     * Holds the child views found once at inflation for reuse across binds.
     */
    class ViewHolder {
        var limit: TextView? = null
        var time: TextView? = null
        var date: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var measure: TextView? = null
        var playButton: ImageView? = null
    }
}
