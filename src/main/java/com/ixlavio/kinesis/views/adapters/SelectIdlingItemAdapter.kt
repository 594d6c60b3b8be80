/*
 * Binds DetailedReportItem entries to idling event rows showing the joined date and time, the idle
 * duration, a solid colour strip, a gradient background and a play or lock icon. Child views are
 * looked up once per inflated row and cached in a ViewHolder in the row's tag, and getView rebinds
 * all of them for each position.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportItem

class SelectIdlingItemAdapter(
    private val mActivity: Activity,
    values: List<DetailedReportItem>
) :
    ArrayAdapter<DetailedReportItem>(
        mActivity,
        R.layout.list_select_idling_event,
        values
    ) {
    val settings = SettingHelper.getInstance()

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val rowView: View?
        var holder: ViewHolder
        if (view == null) {
            // Inflate a new row and cache its child views
            rowView = mActivity.layoutInflater.inflate(R.layout.list_select_idling_event, null)
            holder = ViewHolder()
            holder.date = rowView.findViewById(R.id.event_select_text_1) as TextView
            holder.time = rowView.findViewById(R.id.event_select_text_2) as TextView
            holder.strong = rowView.findViewById<View>(R.id.event_strong_colour_background)
            holder.gradient = rowView.findViewById(R.id.event_gradient_background) as LinearLayout
            holder.playButton = rowView.findViewById<View>(R.id.play_button) as ImageView
            holder.date?.fsShow()
            holder.time?.fsShow()
            rowView.tag = holder
            view = rowView
        }
        val item = getItem(position)
        holder = view!!.tag as ViewHolder
        // Date and time are joined with one space, so date_text "Mon" and time_text "10:00" give
        // "Mon 10:00".
        holder.date?.text = "${item!!.date_text} ${item.time_text}"
        holder.time?.text = item.idle_time
        holder.strong?.setBackgroundResource(R.color.idle_strong)
        // Resources.getColor with a Theme argument exists only from API 23 (M), so older devices
        // use the single-argument form.
        val coolColor: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context.resources.getColor(R.color.idle_light)
        } else {
            context.resources.getColor(R.color.idle_light, null)
        }
        // The gradient runs left to right from the light idle colour to white, and a new drawable
        // is built on each bind.
        val whiteCoolColor = intArrayOf(coolColor, Color.WHITE)
        val gradientDrawable =
            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, whiteCoolColor)
        holder.gradient?.background =
            gradientDrawable
        // Private items show a lock icon instead of the play button, and the else branch resets
        // the icon on recycled rows.
        if (item.is_private)
            holder.playButton?.setImageResource(R.drawable.lock)
        else
            holder.playButton?.setImageResource(R.drawable.play_button)
        return view
    }

    class ViewHolder {
        var date: TextView? = null
        var time: TextView? = null
        var playButton: ImageView? = null
        var gradient: LinearLayout? = null
        var strong: View? = null
    }
}
