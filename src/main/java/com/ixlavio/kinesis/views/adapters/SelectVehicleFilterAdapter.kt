/*
 * Binds FilterDriver items to list_select_filter rows, each with a name and a checkbox. A row is
 * inflated only when none is recycled, its views are cached in a ViewHolder in the row's tag, and
 * every call rebinds the name, the position tags and the checked state.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver

class SelectVehicleFilterAdapter(private val mActivity: Activity, values: List<FilterDriver>) : ArrayAdapter<FilterDriver>(mActivity, R.layout.list_select_filter, values!!) {

    val settings: SettingHelper = SettingHelper.getInstance()

    class ViewHolder {
        var driver: TextView? = null
        var selected: CheckBox? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored in its tag.
        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            convertView = inflater!!.inflate(R.layout.list_select_filter, null)
            holder = ViewHolder()
            holder.driver = convertView!!.findViewById<View>(R.id.filter_list_name) as TextView
            holder.selected = convertView!!.findViewById<View>(R.id.filter_list_selected) as CheckBox
            convertView!!.tag = holder
        }
        val item = getItem(position)!!
        holder = convertView!!.tag as ViewHolder
        holder.driver?.text = item.driverName
        // The tags are set again on each bind, so they hold the row's current position rather than
        // the one it had before it was recycled.
        holder.driver?.tag = position
        holder.selected?.tag = position
        // The checked state comes from the item every time, so a recycled row does not keep the
        // last item's tick.
        holder.selected?.isChecked = item.selected
        return convertView
    }
}
