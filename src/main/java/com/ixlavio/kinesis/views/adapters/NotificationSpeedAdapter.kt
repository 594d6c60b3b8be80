/*
 * Binds speeding alerts (NotificationEntry) into list_notification_speeding rows showing driver,
 * registration, date, time, actual speed with unit, and road limit. A row is inflated only when no
 * recycled view is passed in, and its six TextViews are cached in a ViewHolder on the view's tag.
 * When the host is a KinesisActivity, a last-read time from its realtime database helper's current
 * node picks a read or unread background. Any other host always gets the read background.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.dateToReadableString
import com.ixlavio.kinesis.helpermethods.timeToReadableString
import com.ixlavio.kinesis.views.activities.KinesisActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class NotificationSpeedAdapter(
        private val mActivity: Activity, values: List<NotificationEntry>)
    : ArrayAdapter<NotificationEntry>(mActivity, R.layout.list_notification_speeding, values) {

    /**
     * Holds the row's TextViews so a recycled row skips the findViewById lookups. Fields stay null
     * until the first bind fills them.
     */
    class ViewHolder {
        var name: TextView? = null
        var reg: TextView? = null
        var time: TextView? = null
        var date: TextView? = null
        var speed: TextView? = null
        var maxSpeed: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Reassignable local so a fresh row can replace a null recycled view.
        var convertView = convertView

        if (convertView == null) {
            val li = mActivity.layoutInflater
            convertView = li.inflate(R.layout.list_notification_speeding, null)
            val vh = ViewHolder()
            vh.name = convertView.findViewById(R.id.notification_list_name) as TextView
            vh.reg = convertView.findViewById(R.id.notification_list_reg) as TextView
            vh.time = convertView.findViewById(R.id.notification_list_time) as TextView
            vh.date = convertView.findViewById(R.id.notification_list_date) as TextView
            vh.speed = convertView.findViewById(R.id.notification_list_actual_speed) as TextView
            vh.maxSpeed = convertView.findViewById(R.id.notification_list_max_speed) as TextView

            // Runs only when the row is first built, so recycled rows keep whatever fsShow set up
            // and it is not repeated.
            vh.date?.fsShow()
            vh.time?.fsShow()
            vh.speed?.fsShow()
            vh.maxSpeed?.fsShow()

            convertView.tag = vh
        }

        val item = getItem(position)!!
        // Both fresh and recycled rows reach this point with a tag, so the cast always finds a
        // ViewHolder.
        val vh = convertView!!.tag as ViewHolder

        // Check if the background should be grey due to it being outdated

        var unread = false

        if (mActivity is KinesisActivity) {
            val eventType = item.alertType
            val realtimeHelper = mActivity.realtimeDatabaseHelper

            // The stored value is a "yyyy-MM-dd HH:mm:ss" string in UTC, keyed by
            // "notification_key_" plus the alert type; with no such key every row keeps
            // unread false.
            if (realtimeHelper?.currentNode?.containsKey("notification_key_" + eventType) == true) {

                val dateString = mActivity.realtimeDatabaseHelper!!.currentNode!!["notification_key_" + eventType] as String?
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // The stored string is UTC, so it must be parsed in UTC to compare correctly with
                // the epoch-based item timestamp.
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                // A stored value that does not match the pattern makes parse throw, and getView
                // then fails.
                val lastReadDate = simpleDateFormat.parse(dateString)
                // The timestamp is treated as epoch milliseconds. The comparison below is strict,
                // so an item stamped exactly at the last-read time counts as read.
                val itemDate = Date(item.timestamp)

                // True when the item is newer than the last read time; true selects the unread
                // background below.
                unread = itemDate > lastReadDate

            }

        }

        // The background is set on every bind in both branches. Otherwise a recycled row would
        // keep the colour of the item it showed before.
        if (!unread) {
            convertView.setBackgroundResource(R.color.notification_read_background)
        } else {
            convertView.setBackgroundResource(R.color.notification_unread_background)
        }

        // An empty driver name shows "-" so the cell is never blank.
        if (item.driverName.isEmpty()) {
            vh.name?.text = "-"
        } else {
            vh.name?.text = item.driverName
        }

        vh.reg?.text = item.vehicleRegistration
        vh.date?.text = dateToReadableString(Date(item.timestamp), mActivity)
        vh.time?.text = timeToReadableString(Date(item.timestamp))
        // For example, speed 72 with unit "mph" shows "72 mph". The limit on the next line shows
        // only the number.
        vh.speed?.text = "${item.speed} ${item.speedUnit}"
        vh.maxSpeed?.text = item.roadSpeedLimit.toString()

        return convertView
    }

}
