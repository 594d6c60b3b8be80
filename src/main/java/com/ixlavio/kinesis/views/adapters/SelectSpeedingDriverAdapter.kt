/*
 * Lists driver speeding results, one row per EventSummaryStatistics, showing the score, the driver
 * name and the vehicle registration. getView inflates list_select_performance_driver only when no
 * recycled row is passed in, and keeps the child views in a ViewHolder in the row's tag. On every
 * call it rebinds the texts and colours the row from the speeding score: a solid strip from a
 * resource, and a gradient from a light colour to white.
 */
package com.ixlavio.kinesis.views.adapters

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
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics

class SelectSpeedingDriverAdapter(private val mActivity: Activity, values: List<EventSummaryStatistics>) : ArrayAdapter<EventSummaryStatistics>(mActivity, R.layout.list_select_performance_driver, values!!) {

    val settings: SettingHelper = SettingHelper.getInstance()

    /**
     * Holds the row's child views after the first inflate so later binds skip findViewById.
     */
    class ViewHolder {
        var score: TextView? = null
        var driver: TextView? = null
        var reg: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            convertView = inflater.inflate(R.layout.list_select_performance_driver, null)
            holder = ViewHolder()
            holder.score = convertView.findViewById<View>(R.id.driver_select_text_1) as TextView
            holder.driver = convertView.findViewById<View>(R.id.driver_select_text_2) as TextView
            holder.reg = convertView.findViewById<View>(R.id.driver_select_text_3) as TextView
            holder.strong = convertView.findViewById<View>(R.id.event_strong_colour_background)
            holder.gradient = convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout

            // Only the score view gets fsShow, and only when the row is first created.
            holder.score?.fsShow()
            convertView.tag = holder
        }
        val item = getItem(position)!!
        holder = convertView!!.tag as ViewHolder

        // This logs on every bind, including each time a row scrolls back into view.
        LoggingService.getSharedService().Log("Speeding for ${item.driverName} = ${item.speedingScore}")
        // Only scores from 0 to 100 inclusive are shown as numbers. For example, 100 shows "100",
        // while -1 or 101 shows "-".
        if (item.speedingScore >= 0 && item.speedingScore <=100) {
            holder.score?.text = item.speedingScore.toString()
        } else {
            holder.score?.text = "-"
        }

        holder.driver?.text = item.driverName
        holder.reg?.text = item.vehicleRegistration

        // The raw score goes in even when it is out of range, so the colours are still picked for
        // a row that shows "-". strongInt is used as a background resource and lightInt as a
        // colour resource id.
        val colours = EventScoreToColourObject(item.speedingScore)
        holder.strong?.setBackgroundResource(colours.strongInt)
        // Context.getColor(int) exists from API 23. Older versions fall back to
        // Resources.getColor(int).
        val colorInt = if (Build.VERSION.SDK_INT >= 23) {
            context.getColor(colours.lightInt)
        } else {
            context.resources.getColor(colours.lightInt)
        }
        val colors = intArrayOf(colorInt, Color.WHITE)
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        holder.gradient?.background = gradient
        return convertView
    }
}
