/*
 * Shows each DetailedReportEventBreakdowns entry as a row of list_select_event with a severity
 * label, an event count, a play icon and colours taken directly from the item. getView reuses a
 * recycled row when given one; otherwise it inflates a row, looks up its children once and keeps
 * them in a ViewHolder on the row's tag. Each call then rewrites every bound field, because a
 * recycled row still shows the previous item's values until they are overwritten.
 */
package com.ixlavio.kinesis.views.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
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

@Suppress("DEPRECATION")
class SelectSpeedExcessAdapter(private val mActivity: Activity, values: List<DetailedReportEventBreakdowns>)
    : ArrayAdapter<DetailedReportEventBreakdowns>(mActivity, R.layout.list_select_event, values){

    val settings = SettingHelper.getInstance()

    @SuppressLint("NewApi")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val row: View //Defines a row

        if (convertView == null) {

            val inflater = mActivity.layoutInflater

            row = inflater.inflate(R.layout.list_select_event, null)

            val viewHolder = ViewHolder()

            viewHolder.severity  = row.findViewById(R.id.event_select_text_1) as TextView
            viewHolder.events  = row.findViewById(R.id.event_select_text_2) as TextView
            // Visibility and bold type are set once per inflated row and carry over whenever the
            // row is recycled.
            viewHolder.events?.visibility = View.VISIBLE
            viewHolder.events?.setTypeface(null, Typeface.BOLD)
            viewHolder.strong   = row.findViewById(R.id.event_strong_colour_background)
            viewHolder.gradient   = row.findViewById(R.id.event_gradient_background) as LinearLayout
            viewHolder.playButton   = row.findViewById(R.id.play_button) as ImageView

            viewHolder.severity?.fsShow()
            viewHolder.events?.fsShow()
            row.tag = viewHolder

        } else {
            row = convertView
        }

        val dataItem = getItem(position)!!

        val holder = row.tag as ViewHolder

        val severity = dataItem.display_text
        val overText = context.getString(R.string.over)
        // Only the exact text "Over" is replaced with the localized string. For example,
        // display_text "Over 10" with speed_unit "km/h" becomes the translated word followed by
        // "10 km/h".
        val title = severity.replace("Over", overText)
        holder.severity?.text = "$title ${dataItem.speed_unit}"

        holder.events?.text = dataItem.number_of_events

        // The comparison is exact string equality, so any count other than these three strings,
        // such as "0.0" or " 0", makes the icon fully opaque.
        if (dataItem.number_of_events != "0" &&
            dataItem.number_of_events != "-" &&
            dataItem.number_of_events != "00:00"){
            holder.playButton?.alpha = 1f

        } else {
            // Alpha is set in both branches so a recycled row never keeps the previous item's
            // opacity; alpha 0 hides the icon but leaves its space in the layout.
            holder.playButton?.alpha = 0f
        }
        
        // Color.parseColor throws IllegalArgumentException if strong or light is not a colour
        // string it accepts, such as "#RRGGBB".
        holder.strong?.setBackgroundColor(Color.parseColor(dataItem.displayColours.strong))

        val gradients = intArrayOf(Color.parseColor(dataItem.displayColours.light), Color.WHITE)
        // The gradient runs from the item's light colour at the left edge to white at the right.
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradients)

        holder.gradient?.background = gradient

        return row
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        var severity: TextView? = null
        var events: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView? = null
    }
}
