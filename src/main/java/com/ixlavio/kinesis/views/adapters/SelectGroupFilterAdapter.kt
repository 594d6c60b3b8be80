/*
 * Binds FilterGroup entries to rows holding the group's name and a checkbox that reflects the
 * entry's selected flag. Recycled rows are reused through a ViewHolder cached in the row's tag.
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
import com.ixlavio.kinesis.models.filtercontainers.FilterGroup

class SelectGroupFilterAdapter(private val mActivity: Activity, values: List<FilterGroup>) :
    ArrayAdapter<FilterGroup>(mActivity, R.layout.list_select_filter, values) {
    val settings = SettingHelper.getInstance()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val rowView: View?
        var holder: ViewHolder
        // Only a fresh row is inflated and has its views looked up; a recycled one reuses the
        // holder from its tag.
        if (view == null) {
            // Inflate a new row and cache its child views
            rowView = mActivity.layoutInflater.inflate(R.layout.list_select_filter, null)
            holder = ViewHolder()
            holder.driver = rowView.findViewById<View>(R.id.filter_list_name) as TextView
            holder.selected = rowView.findViewById<View>(R.id.filter_list_selected) as CheckBox
            rowView.tag = holder
            view = rowView
        }
        val item = getItem(position)
        holder = view!!.tag as ViewHolder
        holder.driver?.text = item!!.groupName
        // Both views take the row's current position as their tag, overwriting any index left from
        // a recycled row's earlier item.
        holder.driver?.tag = position
        holder.selected?.tag = position
        holder.selected?.isChecked = item.selected
        return view
    }

    class ViewHolder {
        var driver: TextView? = null
        var selected: CheckBox? = null
    }
}
