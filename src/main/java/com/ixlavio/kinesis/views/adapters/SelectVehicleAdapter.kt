/*
 * Lists vehicles with a state icon, a group-colour background behind the icon, the registration,
 * the driver name and a selection checkbox. getView inflates list_select_vehicles only when no
 * recycled row is given, and caches the child views in a ViewHolder in the row's tag. Each call
 * then rebinds every view from the VehicleModel at that position. This includes the checkbox's
 * enabled state, because a recycled row may last have shown a private vehicle.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

class SelectVehicleAdapter(private val mActivity: Activity, values: List<VehicleModel>) : ArrayAdapter<VehicleModel>(mActivity, R.layout.list_select_vehicles, values!!) {

    val settings: SettingHelper = SettingHelper.getInstance()

    /**
     * Caches the row's child views so they are looked up only once, when the row is inflated.
     */
    class ViewHolder {
        var registration: TextView? = null
        var driver: TextView? = null
        var state: ImageView? = null
        var state_back: LinearLayout? = null
        var selected: CheckBox? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            convertView = inflater!!.inflate(R.layout.list_select_vehicles, null)
            holder = ViewHolder()
            holder.driver = convertView!!.findViewById<View>(R.id.driver) as TextView
            holder.registration = convertView!!.findViewById<View>(R.id.registration) as TextView
            holder.state = convertView!!.findViewById<View>(R.id.state) as ImageView
            holder.state_back = convertView!!.findViewById<View>(R.id.state_back) as LinearLayout
            holder.selected = convertView!!.findViewById<View>(R.id.selected) as CheckBox

            convertView!!.tag = holder
        }
        val item = getItem(position)!!
        holder = convertView!!.tag as ViewHolder
        // Private status wins over ignition. A private vehicle gets the lock icon whatever its
        // ignition says. Otherwise ignition is compared to VEHICLE_IGNITION_YES ignoring case, so
        // "YES" and "yes" both give the play icon, and any other value gives the stopped icon.
        if (item.private_vehicle) {
            holder.state?.setImageResource(R.drawable.lockedx)
        } else if (Constants.VEHICLE_IGNITION_YES.equals(item.ignition, ignoreCase = true)) {
            holder.state?.setImageResource(R.drawable.play_arrow)
        } else {
            holder.state?.setImageResource(R.drawable.stopped)
        }

        var vehicle_back = item.group_color
        // An empty group colour falls back to the default_colour string resource, which must then
        // be a colour string that Color.parseColor accepts.
        if (vehicle_back.length == 0) {
            vehicle_back = context.getString(R.string.default_colour)
        }
       holder.state_back?.setBackgroundColor(Color.parseColor(vehicle_back))
        holder.registration?.text = item.vehicle_registration
        // The row's current position goes into the tags of the registration, the driver and the
        // checkbox. It is rewritten on every bind because a recycled row now stands for a
        // different index.
        holder.registration?.tag = position
        holder.driver?.text = item.driver_name
        holder.driver?.tag = position
        holder.selected?.tag = position

        // A private vehicle's checkbox is forced unchecked and disabled, whatever its visible flag
        // says.
        if (item.private_vehicle) {
            holder.selected?.isChecked = false
            holder.selected?.isEnabled = false
        } else {
            // Recycled rows may have been disabled for a private vehicle
            holder.selected?.isEnabled = true
            holder.selected?.isChecked = item.visible
        }
        return convertView
    }
}
