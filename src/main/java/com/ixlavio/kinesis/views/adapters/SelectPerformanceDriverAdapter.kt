/*
 * Binds each EventSummaryStatistics entry to a row of list_select_performance_driver in an
 * ArrayAdapter-backed list. getView inflates a row only when no recycled view is supplied, caching
 * the row's child views in a ViewHolder kept in the row's tag. On every call it then writes the
 * score, driver name and registration. It also colours the row from the score: a solid strip, plus
 * a left-to-right fade into white.
 */
package com.ixlavio.kinesis.views.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics

/**
 * The suppression covers the deprecated Resources.getColor call used on versions below API 23.
 */
@Suppress("DEPRECATION")
class SelectPerformanceDriverAdapter(private val mActivity: Activity, values: List<EventSummaryStatistics>)
    : ArrayAdapter<EventSummaryStatistics>(mActivity, R.layout.list_select_performance_driver, values){

    val settings = SettingHelper.getInstance()

    @SuppressLint("NewApi")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val row: View //Defines a row

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // children are looked up once; a recycled row already carries its ViewHolder in the tag.
        if (convertView == null) {

            val inflater = mActivity.layoutInflater

            row = inflater.inflate(R.layout.list_select_performance_driver, null)

            val viewHolder = ViewHolder()

            viewHolder.score   = row.findViewById(R.id.driver_select_text_1) as TextView
            viewHolder.driver  = row.findViewById(R.id.driver_select_text_2) as TextView
            viewHolder.reg = row.findViewById(R.id.driver_select_text_3) as TextView
            viewHolder.strong   = row.findViewById(R.id.event_strong_colour_background)
            viewHolder.gradient   = row.findViewById(R.id.event_gradient_background) as LinearLayout

            viewHolder.score?.fsShow()

            row.tag = viewHolder

        } else {
            row = convertView
        }

        // The !! throws if the adapter holds a null entry at this position.
        val dataItem = getItem(position)!!

        // The cast only holds because every row handed back for reuse was built by this method
        // with a ViewHolder tag.
        val holder = row.tag as ViewHolder

        holder.score?.text = dataItem.driverScore
        holder.driver?.text = dataItem.driverName
        holder.reg?.text = dataItem.vehicleRegistration

        // strongInt and lightInt are used as resource ids: strongInt as a background resource,
        // lightInt as a colour resource.
        val colours = EventScoreToColourObject(dataItem.driverScore)

        holder.strong?.setBackgroundResource(colours.strongInt)

        // Context.getColor exists only from API 23, so older versions fall back to
        // Resources.getColor.
        val gradients = intArrayOf(
            when {
                Build.VERSION.SDK_INT >= 23 ->
                    context.getColor(colours.lightInt)
                else -> context.resources.getColor(colours.lightInt)
            }, Color.WHITE)
        // The left edge takes the light colour and fades to white at the right edge.
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradients)

        holder.gradient?.background = gradient

        return row
    }

    /**
     * Holds the child views found once at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        var score: TextView? = null
        var driver: TextView? = null
        var reg: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
    }
}
