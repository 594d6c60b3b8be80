/*
 * Binds each VPerformanceSummary in the list to a row built from the
 * vehicle_performance_collapsable_cell layout. When no recycled row is given, getView inflates
 * one, looks up its six text views once into a ViewHolder kept in the row's tag, and runs fsShow
 * on five of them. Every call then fills the row from the item at that position, taking the two
 * titles from the VehiclePerformanceHelper instance rather than from the item.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary

class VehiclePerformanceAdapter (private val mActivity: Activity, values: List<VPerformanceSummary>): ArrayAdapter<VPerformanceSummary>(mActivity, R.layout.vehicle_performance_collapsable_cell, values) {
    val settings = SettingHelper.getInstance()

    /**
     * Caches a row's looked-up text views so a recycled row needs no findViewById; a field stays
     * null if its id is absent from the layout, and the safe calls below then skip that view.
     */
    class ViewHolder {
        var vp_driver_details: TextView? = null
        var vp_efficiency_title: TextView? = null
        var vp_efficiency_value: TextView? = null
        var vp_volume_value: TextView? = null
        var vp_distance_title: TextView? = null
        var vp_distance_value: TextView? = null
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val helper = VehiclePerformanceHelper.getInstance()

        // A null convertView means no row is free for reuse, so a new one is built and its holder
        // attached; a recycled row already carries its holder in tag.
        if (view == null) {
            val inflater = mActivity.layoutInflater
            view = inflater.inflate(R.layout.vehicle_performance_collapsable_cell, null)

            val viewHolder = ViewHolder()

            viewHolder.vp_driver_details = view.findViewById(R.id.vp_driver_details)
            viewHolder.vp_efficiency_title = view.findViewById(R.id.vp_efficiency_title)
            viewHolder.vp_efficiency_value = view.findViewById(R.id.vp_efficiency_value)
            viewHolder.vp_volume_value = view.findViewById(R.id.vp_volume_value)
            viewHolder.vp_distance_title = view.findViewById(R.id.vp_distance_title)
            viewHolder.vp_distance_value = view.findViewById(R.id.vp_distance_value)

            // vp_driver_details is the only one of the six views not passed to fsShow.
            viewHolder.vp_efficiency_title?.fsShow()
            viewHolder.vp_efficiency_value?.fsShow()
            viewHolder.vp_volume_value?.fsShow()
            viewHolder.vp_distance_title?.fsShow()
            viewHolder.vp_distance_value?.fsShow()

            view.tag = viewHolder
        }

        // The !! throws a NullPointerException if the list holds null at this position.
        val summary = getItem(position)!!
        val holder = view?.tag as ViewHolder

        // Registration and driver name are joined with one space, so "REG1" and "Name" give "REG1
        // Name".
        holder.vp_driver_details?.text = summary.vehicle_registration + " " + summary.driver_name
        // Both titles come from the helper, so they are the same on every row.
        holder.vp_efficiency_title?.text = helper.fuelMeasurement
        holder.vp_efficiency_value?.text = summary.fuel_efficiency
        holder.vp_volume_value?.text = summary.volume
        holder.vp_distance_title?.text = helper.distanceTitle
        holder.vp_distance_value?.text = summary.distance

        return view
    }
}
