/*
 * Binds GroupModel entries to rows showing a colour block, the group's name, its member count and
 * a checkbox. Each row's child views are looked up once and cached in a ViewHolder stored in the
 * row's tag, so recycled rows are only rebound in getView.
 */
package com.ixlavio.kinesis.views.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel

class SelectGroupAdapter(private val mActivity: Activity, values: List<GroupModel>) :
    ArrayAdapter<GroupModel>(mActivity, R.layout.list_select_groups, values) {
    val settings = SettingHelper.getInstance()

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val rowView: View?
        var holder: ViewHolder
        // A recycled convertView already carries its ViewHolder in the tag, so inflation and the
        // view lookups run only for new rows.
        if (view == null) {
            // Inflate a new row and cache its child views
            rowView = mActivity.layoutInflater.inflate(R.layout.list_select_groups, null)
            holder = ViewHolder()
            holder.name = rowView.findViewById<View>(R.id.group_name) as TextView
            holder.members = rowView.findViewById<View>(R.id.group_members) as TextView
            holder.selected = rowView.findViewById<View>(R.id.groupselected) as CheckBox
            holder.state_back =
                rowView.findViewById<View>(R.id.group_colour_block) as LinearLayout
            rowView.tag = holder
            view = rowView
        }
        val item = getItem(position)
        holder = view!!.tag as ViewHolder
        var color: String? = item!!.color
        // An empty colour falls back to the default colour resource, since Color.parseColor throws
        // on a string it cannot parse.
        if (color!!.isEmpty()) {
            color = context.getString(R.string.default_colour)
        }
        holder.state_back?.setBackgroundColor(Color.parseColor(color))
        holder.name?.text = item.name
        holder.members?.text = item.members.toString()
        // Tags are reset to the current position on every bind, because a recycled row still holds
        // the tags of the item it showed before.
        holder.name?.tag = position
        holder.selected?.tag = position
        holder.selected?.isChecked = item.visible
        return view
    }

    class ViewHolder {
        var name: TextView? = null
        var members: TextView? = null
        var selected: CheckBox? = null
        var state_back: LinearLayout? = null
    }
}
