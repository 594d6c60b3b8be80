/*
 * Binds FilterDriver entries to rows of a selection list, each row showing two text labels, a
 * checkbox mirroring the entry's selected flag and a dashcam icon. getView inflates the layout
 * only for new rows, caches their child views in a ViewHolder kept in the row's tag, and reuses
 * them when a row is recycled. Dashcam visibility is looked up in the shared VideoHelper instance
 * on each bind.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver

class SelectIndividualVehicleAdapter(private val mActivity: Activity, values: List<FilterDriver>) : ArrayAdapter<FilterDriver>(mActivity, R.layout.list_select_individuals, values) {

    val settings: SettingHelper = SettingHelper.getInstance()
    val videoHelper: VideoHelper = VideoHelper.getInstance()

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        var driver: TextView? = null
        var registration: TextView? = null
        var selected: CheckBox? = null
        var dashcam: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var rowView = convertView
        if (rowView == null) {
            val inflater = mActivity.layoutInflater
            rowView = inflater.inflate(R.layout.list_select_individuals, null)
            holder = ViewHolder()
            holder.driver = rowView.findViewById(R.id.driver) as TextView
            holder.registration = rowView.findViewById(R.id.registration) as TextView
            holder.selected = rowView.findViewById(R.id.selected) as CheckBox
            holder.dashcam = rowView.findViewById(R.id.dashcam_video_icon) as ImageView
            rowView.tag = holder
        } else {
            // A recycled row was built by the branch above, so its tag holds a ViewHolder.
            holder = rowView.tag as ViewHolder
        }
        val vehicle = getItem(position)!!
        holder.registration?.text = vehicle.driverName
        // Tags are reset on every bind because a recycled row can be shown at a different
        // position.
        holder.registration?.tag = position
        holder.driver?.text = vehicle.registration
        holder.driver?.tag = position
        holder.selected?.tag = position
        // The dashcam icon shows when either the service ID or the driver ID has a dashcam
        holder.dashcam?.visibility = when {
            // If the dashcam data or its items are null, the comparison with true fails and the
            // icon falls through to GONE.
            videoHelper.hasDashcams.data?.items?.keys?.contains(vehicle.serviceID) == true -> View.VISIBLE
            videoHelper.hasDashcams.data?.items?.keys?.contains(vehicle.driverID) == true -> View.VISIBLE
            else -> View.GONE
        }

        // Set on every bind so a recycled row does not keep the previous entry's checked state.
        holder.selected?.isChecked=vehicle.selected
        return rowView!!
    }
}
