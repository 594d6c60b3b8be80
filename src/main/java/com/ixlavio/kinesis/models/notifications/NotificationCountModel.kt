/*
 * Reply wrapper whose data holds the per-category notification counts.
 */
package com.ixlavio.kinesis.models.notifications

class NotificationCountModel {
    var data: NotificationCountDataModel = NotificationCountDataModel()
}
