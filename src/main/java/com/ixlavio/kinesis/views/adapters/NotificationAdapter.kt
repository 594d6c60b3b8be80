/*
 * Binds NotificationEntry rows to list_notification_standard, showing driver name, registration,
 * date and time, and tinting the row by read state. getView inflates a row and builds its
 * ViewHolder only when no recycled view is given; otherwise it reads the holder from the view's
 * tag. The read state compares the entry's timestamp with a UTC "yyyy-MM-dd HH:mm:ss" string kept
 * in KinesisActivity's realtimeDatabaseHelper.currentNode under "notification_key_" plus the alert
 * type. Date and time text come from the shared dateToReadableString and timeToReadableString
 * helpers.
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

class NotificationAdapter(private val mActivity: Activity, values: List<NotificationEntry>) : ArrayAdapter<NotificationEntry>(mActivity, R.layout.list_notification_standard, values) {

    class ViewHolder {
        var name: TextView? = null
        var reg: TextView? = null
        var time: TextView? = null
        var date: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        // lateinit because it is assigned in one of two places, at inflation or from a recycled
        // view's tag, before the text is set.
        lateinit var holder: ViewHolder
        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            view = inflater.inflate(R.layout.list_notification_standard, null)
            holder = ViewHolder()
            holder.name = view.findViewById<View>(R.id.notification_list_name) as TextView
            holder.reg = view.findViewById<View>(R.id.notification_list_reg) as TextView
            holder.time = view.findViewById<View>(R.id.notification_list_time) as TextView
            holder.date = view.findViewById<View>(R.id.notification_list_date) as TextView
            // fsShow runs only when a row is first inflated, so recycled rows are not called
            // again.
            holder.date?.fsShow()
            holder.time?.fsShow()

            view.tag = holder
        } else {
            view = convertView
        }

        // get item for selected view
        val notificationEntry = getItem(position)!!

        // A non-null convertView means the row was recycled, and its tag holds the holder built
        // when it was inflated.
        if (convertView != null) {
            holder = convertView.tag as ViewHolder
        }

        var unread = false
        // The read state needs the realtime database node, so rows shown from any other activity
        // keep unread as false.
        if (mActivity is KinesisActivity) {

            val alertType = notificationEntry.alertType

            var readTimestamp: Date? = null

            val rtdh = mActivity.realtimeDatabaseHelper

            if (rtdh != null) {
                val currentNode = rtdh.currentNode

                // The key is built from the alert type, so an alertType of 3 looks up
                // "notification_key_3".
                if (currentNode != null && currentNode.containsKey("notification_key_$alertType")) {
                    val rt = mActivity.realtimeDatabaseHelper!!.currentNode!!["notification_key_$alertType"] as String?

                    val mySimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // The stored string is read as UTC, not the device's zone, so it lines up with
                    // the entry's epoch timestamp.
                    mySimpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

                    readTimestamp = mySimpleDateFormat.parse(rt)

                    // unread is true only when the entry is strictly newer than the stored
                    // timestamp; an equal time counts as read.
                    unread = Date(notificationEntry.timestamp).compareTo(readTimestamp) > 0
                }
            }
        }

        // A row that is not unread, as is every row outside KinesisActivity, gets
        // notification_read_background.
        if (!unread) {
            view.setBackgroundResource(R.color.notification_read_background)
        } else {
            view.setBackgroundResource(R.color.notification_unread_background)
        }

        // An empty driver name is shown as "-" so the name column is never blank.
        if (notificationEntry.driverName.isEmpty()) {
            holder.name?.text = "-"
        } else {
            holder.name?.text = notificationEntry.driverName
        }
        holder.reg?.text = notificationEntry.vehicleRegistration
        // The timestamp is epoch milliseconds; the date and time columns each build a Date from
        // that same value.
        holder.date?.text = dateToReadableString(Date(notificationEntry.timestamp), mActivity)
        holder.time?.text = timeToReadableString(Date(notificationEntry.timestamp))

        return view
    }
}
