/*
 * Binds each HistorySummary to one row of the driver journey-history list, and reuses inflated
 * rows through a ViewHolder stored in the row's tag. Each bind fills in the registration, the
 * journey count, the distance with a short unit suffix and the driver name. It then styles the row
 * as playable (coloured, play button shown) or not playable (grey, play button hidden), based on
 * the distance text.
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
import com.ixlavio.kinesis.helpermethods.getShortSuffixDistance
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary

class SelectJourneyDriverAdapter( private val mActivity: Activity, values: MutableList<HistorySummary>)
    : ArrayAdapter<HistorySummary>(mActivity, R.layout.list_select_journey_history_driver,
    values) {

    val settings = SettingHelper.getInstance()

    /**
     * Holds the row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        var journeyNumber: TextView? = null
        var journeyReg: TextView? = null
        var journeyDistance: TextView? = null
        var journeyDetail: TextView? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cView = convertView
        // A recycled row already carries its holder, so only new rows are inflated and tagged; the
        // cast below relies on every row from this adapter having been tagged here.
        if (cView == null) {
            val mInflator = mActivity.layoutInflater
            cView = mInflator.inflate(R.layout.list_select_journey_history_driver, null)
            val holder = ViewHolder()
            holder.journeyNumber = cView.findViewById<View>(R.id.numberofjourneys) as TextView
            holder.journeyReg = cView.findViewById<View>(R.id.reg_number) as TextView
            holder.journeyDetail = cView.findViewById<View>(R.id.journey_detail) as TextView
            holder.journeyDistance = cView.findViewById<View>(R.id.totaldistance) as TextView
            holder.heightView = cView.findViewById<View>(R.id.driver_strong_colour_background)
            holder.backView = cView.findViewById<View>(R.id.driver_light_colour_background) as LinearLayout
            holder.playButton = cView.findViewById<View>(R.id.play_button) as ImageView
            cView.tag = holder
        }
        // The !! throws if the list holds a null at this position.
        val theDriver = getItem(position)!!
        val holder = cView!!.tag as ViewHolder
        holder.journeyReg?.text = theDriver.vehicle_registration
        holder.journeyNumber?.text = theDriver.no_journeys
        // Distance is already text, so "12.5" is shown as "12.5 " followed by the unit suffix.
        holder.journeyDistance?.text = (theDriver.distance + " " + getShortSuffixDistance(mActivity))
        holder.journeyDetail?.text = theDriver.driver_name

        val check = theDriver.distance
        // The check compares text, not numbers: "12.5" gives the coloured style with the play
        // button, while "", "0" and "0.0" give the grey style. Both branches set all three views,
        // so a recycled row never keeps the previous item's style.
        if (check.isNotEmpty() && check != "0.0" && check != "0") {
            // Journeys to play
            holder.playButton?.visibility = View.VISIBLE
            holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
            holder.backView?.setBackgroundResource(R.drawable.jh_gradient)

        } else {
            // No journeys to play
            holder.playButton?.visibility = View.INVISIBLE
            holder.heightView?.setBackgroundResource(R.color.strong_grey)
            holder.backView?.setBackgroundResource(R.drawable.gradient_grey_transparent)
        }
        return cView
    }

}
