/*
 * Binds NotificationEntry rows to list_notification_mileage, showing driver name, registration,
 * date, time and odometer reading. Like the standard notification adapter, it inflates and caches
 * a ViewHolder only for fresh rows and reuses the tagged holder for recycled ones. The background
 * marks unread entries: one is unread when its timestamp is later than the UTC "yyyy-MM-dd
 * HH:mm:ss" value in KinesisActivity's realtimeDatabaseHelper.currentNode for "notification_key_"
 * plus its alert type. Mileage text joins odometerValue and odometerUnit with a space, so 12345
 * and "km" give "12345 km".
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

class NotificationMileageAdapter(private val mActivity: Activity, values: List<NotificationEntry>) :
    ArrayAdapter<NotificationEntry>(mActivity, R.layout.list_notification_mileage, values) {

    class ViewHolder {
        var name: TextView? = null
        var reg: TextView? = null
        var time: TextView? = null
        var date: TextView? = null
        var mileage: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        // Left uninitialised until one branch assigns it: the new holder at inflation or the
        // recycled view's tag.
        lateinit var holder: ViewHolder
        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            view = inflater.inflate(R.layout.list_notification_mileage, null)
            holder = ViewHolder()
            holder.name = view.findViewById<View>(R.id.notification_list_name) as TextView
            holder.reg = view.findViewById<View>(R.id.notification_list_reg) as TextView
            holder.time = view.findViewById<View>(R.id.notification_list_time) as TextView
            holder.date = view.findViewById<View>(R.id.notification_list_date) as TextView
            holder.mileage = view.findViewById<View>(R.id.notification_list_mileage) as TextView
            holder.date?.fsShow()
            holder.time?.fsShow()
            // The mileage view gets fsShow along with date and time, only on first inflation.
            holder.mileage?.fsShow()

            view.tag = holder
        } else {
            view = convertView
        }

        // get item for selected view
        val notificationEntry = getItem(position)!!

        if (convertView != null) {
            // Recycled rows carry their holder in the tag set when they were inflated.
            holder = convertView.tag as ViewHolder
        }

        var unread = false
        // Outside KinesisActivity there is no realtime database helper, so every row is treated as
        // read.
        if (mActivity is KinesisActivity) {

            val alertType = notificationEntry.alertType

            var readTimestamp: Date? = null

            val rtdh = mActivity.realtimeDatabaseHelper

            if (rtdh != null) {
                val currentNode = rtdh.currentNode

                // Rows whose alert type has no stored key stay read.
                if (currentNode != null && currentNode.containsKey("notification_key_$alertType")) {
                    // The map is read again through the activity, and the cast lets a missing or
                    // null value come through as a null String.
                    val rt = mActivity.realtimeDatabaseHelper!!.currentNode!!["notification_key_$alertType"] as String?

                    val mySimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // The stored value is parsed in UTC, so the comparison with the entry's epoch
                    // time does not depend on the device's zone.
                    mySimpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

                    readTimestamp = mySimpleDateFormat.parse(rt)

                    // For example, an entry at 10:00:01 UTC against a stored 10:00:00 gives unread
                    // true, while an identical time gives false.
                    unread = Date(notificationEntry.timestamp).compareTo(readTimestamp) > 0
                }
            }
        }

        // Read rows, including every row outside KinesisActivity, get the read colour; only a
        // strictly newer entry gets the unread colour.
        if (!unread) {
            view.setBackgroundResource(R.color.notification_read_background)
        } else {
            view.setBackgroundResource(R.color.notification_unread_background)
        }

        // An empty driver name becomes "-" in the name column.
        if (notificationEntry.driverName.isEmpty()) {
            holder.name?.text = "-"
        } else {
            holder.name?.text = notificationEntry.driverName
        }
        holder.reg?.text = notificationEntry.vehicleRegistration
        // Both date and time are derived from the entry's timestamp, taken as epoch milliseconds.
        holder.date?.text = dateToReadableString(Date(notificationEntry.timestamp), mActivity)
        holder.time?.text = timeToReadableString(Date(notificationEntry.timestamp))
        // Value and unit are joined with one space.
        holder.mileage?.text = notificationEntry.odometerValue.toString() + " " + notificationEntry.odometerUnit

        return view
    }
}
