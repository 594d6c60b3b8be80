/*
 * Binds each DetailedReportItem to a row that shows a reformatted date, the raw time text, a
 * colour bar, a light-to-white gradient, a lock or play icon and a dashcam icon. Child views are
 * looked up once per inflated row and kept in a ViewHolder stored as the view's tag. getView then
 * rebinds everything on every call. The colours are read from DriverPerformanceHelper's
 * currentColours at bind time rather than from the item, so every row uses whatever colours are
 * current when it is drawn.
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
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.models.performance.DetailedReportItem

/**
 * Adapter for the detailed report event items
 */
class SelectEventItemAdapter(
    private val mActivity: Activity,
    values: List<DetailedReportItem>
) : ArrayAdapter<DetailedReportItem>(
    mActivity,
    R.layout.list_select_event,
    values
) {

    val settings: SettingHelper = SettingHelper.getInstance()

    class ViewHolder {
        var date: TextView? = null
        var time: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView? = null
        var dashcamIcon: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // ViewHolder pattern
        var updatedConvertView = convertView
        if (updatedConvertView == null) {
            val inflater = mActivity.layoutInflater
            updatedConvertView = inflater.inflate(R.layout.list_select_event, null)

            val holder = ViewHolder()
            holder.date = updatedConvertView.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.time = updatedConvertView.findViewById<View>(R.id.event_select_text_2) as TextView
            // The time view is made visible only once, at inflation; binding never hides it again.
            holder.time?.visibility = View.VISIBLE

            holder.strong = updatedConvertView.findViewById<View>(R.id.event_strong_colour_background)
            holder.gradient = updatedConvertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.playButton = updatedConvertView.findViewById<View>(R.id.play_button) as ImageView
            holder.dashcamIcon = updatedConvertView.findViewById<View>(R.id.dascam_icon) as ImageView
            // fsShow is applied once per inflated row, so recycled rows keep it without repeating
            // the call.
            holder.date?.fsShow()
            holder.time?.fsShow()
            updatedConvertView.tag = holder
        }

        // The !! assumes position always lies within the adapter's data.
        val listItem = getItem(position)!!

        // increase the reusability of your view components by modifying the ViewHolder
        val holder = updatedConvertView?.tag as ViewHolder
        holder.let {
            // TimeAndDateHelper reformats the report's date text using the activity's base
            // context, while the time text is shown exactly as received.
            it.date?.text = TimeAndDateHelper.getInstance().getDateFromReport(listItem.date_text, mActivity.baseContext)
            it.time?.text = listItem.time_text

            val cols = DriverPerformanceHelper.getInstance().currentColours

            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
            // cols.strong and cols.light must be colour strings such as "#FF8800".
            it.strong?.setBackgroundColor(Color.parseColor(cols.strong))
            val colors = intArrayOf(Color.parseColor(cols.light), Color.WHITE)

            // A new GradientDrawable is built on each bind and runs from the light colour at the
            // left to white at the right; for example, "#FFE0B2" fades to #FFFFFF across the row.
            val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            it.gradient?.background = gradient

            // Both branches set the icon, so a recycled row never keeps the previous item's lock
            // or play image.
            if (listItem.is_private) {
                it.playButton?.setImageResource(R.drawable.lock)
            } else {
                it.playButton?.setImageResource(R.drawable.play_button)
            }

            // Only an exactly empty video_url hides the dashcam icon, and GONE also removes its
            // space from the row.
            it.dashcamIcon?.visibility = if (listItem.video_url == "") View.GONE else View.VISIBLE
        }
        return updatedConvertView
    }
}
