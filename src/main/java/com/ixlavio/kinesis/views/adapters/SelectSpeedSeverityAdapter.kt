/*
 * Shows each speed-severity breakdown as a list row, with its label, its event count, a play
 * button and two colour backgrounds. getView inflates list_select_speeding_event only when there
 * is no row to reuse. It finds the row's child views once and keeps them in a ViewHolder stored in
 * the row's tag. On every call it rebinds all of those views from the item at the given position,
 * so a recycled row never shows the previous item's values.
 */
package com.ixlavio.kinesis.views.adapters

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
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns

class SelectSpeedSeverityAdapter(private val mActivity: Activity, values: List<DetailedReportEventBreakdowns>) : ArrayAdapter<DetailedReportEventBreakdowns>(mActivity, R.layout.list_select_speeding_event, values!!) {

    val settings: SettingHelper = SettingHelper.getInstance()

    /**
     * Holds the row's child views so findViewById runs once per inflated row instead of on every
     * bind. The fields are null only until the inflate branch in getView fills them.
     */
    class ViewHolder {
        var severity: TextView? = null
        var events: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var measure: TextView? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        // A null convertView means there is no recycled row, so a new one is built. Otherwise the
        // holder already saved in its tag is reused.
        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            convertView = inflater.inflate(R.layout.list_select_speeding_event, null)
            holder = ViewHolder()
            holder.severity = convertView.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.events = convertView.findViewById<View>(R.id.event_select_text_2) as TextView
            holder.strong = convertView.findViewById<View>(R.id.event_strong_colour_background)
            holder.gradient = convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.measure = convertView.findViewById<View>(R.id.speed_measure) as TextView
            holder.playButton = convertView.findViewById<View>(R.id.play_button) as ImageView

            // fsShow runs once, when the row is created, not each time the row is rebound.
            holder.severity?.fsShow()
            holder.events?.fsShow()
            holder.measure?.fsShow()
            holder.playButton?.fsShow()

            convertView.tag = holder
        }
        val item = getItem(position)!!
        // The holder is read back from the tag on both paths, so a new row and a recycled row are
        // bound the same way.
        holder = convertView!!.tag as ViewHolder
        holder.severity?.text = item.display_text
        holder.events?.text = item.number_of_events

        // The count is a string. "0" and "-" both mean there is nothing to play, so the button is
        // drawn at half opacity, while a value such as "3" gets full opacity. Both branches set
        // alpha, so a recycled row does not keep the last item's opacity.
        if (item.number_of_events != "0" && item.number_of_events != "-") {
            holder.playButton?.alpha = 1f
        } else {
            holder.playButton?.alpha = 0.5f
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // strong and light colours must be colour strings such as "#RRGGBB".
        holder.strong?.setBackgroundColor(Color.parseColor(item.getDisplayColours().strong))
        holder.measure?.text = item.speed_unit
        // A new left-to-right drawable is built on each bind, running from the item's light colour
        // to white.
        val colors = intArrayOf(Color.parseColor(item.getDisplayColours().light), Color.WHITE)
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        holder.gradient?.background = gradient
        return convertView
    }
}
