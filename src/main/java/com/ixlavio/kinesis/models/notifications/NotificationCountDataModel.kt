/*
 * Notification counts per category; any count missing from the reply stays 0.
 */
package com.ixlavio.kinesis.models.notifications

class NotificationCountDataModel {
    var speeding: Int = 0
    var idling: Int = 0
    var OOH: Int = 0
    var powerLoss: Int = 0
    var geofence: Int = 0
    var mileage: Int = 0
}
