/*
 * Binds FilterDriver entries to rows showing a registration, a driver name, a selection checkbox
 * and a dashcam icon. Row views are cached in a ViewHolder stored in the row's tag, and each row's
 * icon visibility comes from the dashcam map held by the VideoHelper instance returned by
 * getInstance.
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

class SelectIndividualAdapter(
    private val mActivity: Activity,
    values: List<FilterDriver>
) :
    ArrayAdapter<FilterDriver>(
        mActivity,
        R.layout.list_select_individuals,
        values
    ) {
    val settings = SettingHelper.getInstance()
    /**
     * This helper is read on each bind, so the icons follow whatever dashcam data it holds when a
     * row is drawn.
     */
    val videoHelper = VideoHelper.getInstance()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val rowView: View?
        var holder: ViewHolder
        if (view == null) {
            // Inflate a new row and cache its child views
            rowView = mActivity.layoutInflater.inflate(R.layout.list_select_individuals, null)
            holder = ViewHolder()
            holder.driver = rowView.findViewById(R.id.driver) as TextView
            holder.registration = rowView.findViewById(R.id.registration) as TextView
            holder.selected = rowView.findViewById<View>(R.id.selected) as CheckBox
            holder.dashcam = rowView.findViewById<View>(R.id.dashcam_video_icon) as ImageView
            rowView.tag = holder
            view = rowView
        }
        val item = getItem(position)
        holder = view!!.tag as ViewHolder
        holder.registration?.text = item!!.registration
        holder.registration?.tag = position
        holder.driver?.text = item.driverName
        // Show the dashcam icon when either the service or the driver has a dashcam
        holder.dashcam?.visibility = if (videoHelper.hasDashcams.data?.items?.keys?.contains(item.serviceID) == true
            || videoHelper.hasDashcams.data?.items?.keys?.contains(item.driverID) == true)
            // If hasDashcams has no data or no items, the chain yields null, which does not equal
            // true, so the icon is hidden and nothing throws.
            View.VISIBLE
        else View.GONE
        // Tags are rewritten with the current position on every bind, so a recycled row never
        // keeps its previous item's index.
        holder.driver?.tag = position
        holder.selected?.tag = position
        holder.selected?.isChecked = item.selected
        return view
    }

    class ViewHolder {
        var registration: TextView? = null
        var driver: TextView? = null
        var selected: CheckBox? = null
        var dashcam: ImageView? = null
    }
}
