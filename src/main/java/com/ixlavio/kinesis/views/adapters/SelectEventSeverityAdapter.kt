/*
 * Binds each DetailedReportEventBreakdowns entry to a row showing a severity label, the
 * number_of_events text and colours taken from the item's own displayColours. The label comes from
 * matching severity_level, ignoring case, against "low", "medium" and "high". Any other value
 * falls back to MapHelper's text for the first sub-item's severity, or to a blank string when
 * there are no sub-items. Views are cached in a ViewHolder tag when a row is first inflated and
 * are fully rebound on every getView call.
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
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns

/**
 * Adapter for the detailed report event breakdowns by severity
 */
class SelectEventSeverityAdapter(
    private val mActivity: Activity,
    values: ArrayList<DetailedReportEventBreakdowns>
) : ArrayAdapter<DetailedReportEventBreakdowns>(
    mActivity,
    R.layout.list_select_event_severity,
    values
) {

    val settings: SettingHelper = SettingHelper.getInstance()

    class ViewHolder {
        var severity: TextView? = null
        var events: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // ViewHolder pattern
        var updatedConvertView = convertView
        if (updatedConvertView == null) {
            val inflater = mActivity.layoutInflater
            updatedConvertView = inflater.inflate(R.layout.list_select_event_severity, null)

            val holder = ViewHolder()
            holder.severity = updatedConvertView.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.events = updatedConvertView.findViewById<View>(R.id.event_select_text_2) as TextView
            // The events view is made visible only once, at inflation.
            holder.events?.visibility = View.VISIBLE

            holder.strong = updatedConvertView.findViewById<View>(R.id.event_strong_colour_background)
            holder.gradient = updatedConvertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.playButton = updatedConvertView.findViewById<View>(R.id.play_button) as ImageView
            holder.severity?.fsShow()
            holder.events?.fsShow()
            updatedConvertView.tag = holder
        }

        // The !! assumes position always lies within the adapter's data.
        val listItem = getItem(position)!!

        // increase the reusability of your view components by modifying the ViewHolder
        val holder = updatedConvertView?.tag as ViewHolder
        if(listItem != null) {
            // map the severity level to its display text
            var severityID = R.string.blank
            if(listItem.severity_level.equals("low", ignoreCase = true)) {
                severityID = R.string.wrd_low

            } else if(listItem.severity_level.equals("medium", ignoreCase = true)) {
                severityID = R.string.wrd_medium

            } else if(listItem.severity_level.equals("high", ignoreCase = true)) {
                severityID = R.string.wrd_high

            } else {
                // For example, severity_level "severe" with at least one sub-item takes the
                // resource id that findTextForSeverity returns for items[0].severity_level; with
                // no sub-items the label stays blank.
                if(listItem.items.size > 0) {
                    severityID =
                        MapHelper.instance.findTextForSeverity(listItem.items[0].severity_level)
                }
            }

            holder.let {
                // setText with an Int treats it as a string resource id, so severityID must always
                // hold a resource id rather than a number to display.
                it.severity?.setText(severityID)
                it.events?.text = listItem.number_of_events
                // Only these three exact strings dim the button, so "0.0" or "00:00:00" would
                // still show it at full opacity. Both branches set alpha, which keeps a recycled
                // row from keeping the previous item's dimming.
                if(listItem.number_of_events == "0" || listItem.number_of_events == "-" || listItem.number_of_events == "00:00") {
                    it.playButton?.alpha = 0.5f
                } else {
                    it.playButton?.alpha = 1f
                }
                // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
                // displayColours.strong and displayColours.light must be valid colour strings such
                // as "#D32F2F".
                it.strong?.setBackgroundColor(Color.parseColor(listItem.displayColours.strong))
                val colors = intArrayOf(Color.parseColor(listItem.displayColours.light), Color.WHITE)

                // The gradient is rebuilt on every bind and runs from the item's light colour at
                // the left to white at the right.
                val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
                it.gradient?.background = gradient
            }
        }
        return updatedConvertView
    }
}
