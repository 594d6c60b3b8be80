package com.ixlavio.kinesis.models.notifications

import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.views.activities.KinesisActivity

/**
 * One page of notifications from the server; process() stores its items in the notification
 * table, which the lists observe.
 */
class BaseNotificationModel {
    var data: Data = Data()

    class Data {
        var items: List<NotificationEntry> = ArrayList()
        var lastKey: Map<String, Any>? = null
    }

    fun process() {
        // Copies the items into a new ArrayList for the DAO. While the database is unset, nothing
        // is stored.
        KinesisActivity.database?.notificationDao()?.insertNotifications(ArrayList(data.items))
    }
}
