/*
 * Holds one notification record: alert details, speed and odometer readings with their units,
 * coordinates and five independent status flags.
 */
package com.ixlavio.kinesis.database.entities

/**
 * Every parameter has a default, so a no-argument constructor exists on the JVM; equality and
 * hashCode cover all fields, so mutating a var after storing the entry in a hash set changes its
 * hash.
 */
data class NotificationEntry(
    var notificationId: String = "",
    var isSent: Boolean = false,
    var isSeen: Boolean = false,
    var isRead: Boolean = false,
    var isConfirmed: Boolean = false,
    var isUploaded: Boolean = false,
    var alertType: Int = -1,
    var alertName: String = "",
    var speed: Int = 0,
    var roadSpeedLimit: Int = 0,
    var odometerValue: Long = 0L,
    var journeyStartLongitude: Double = 0.0,
    var journeyStartLatitude: Double = 0.0,
    var dateTime: String = "", // already in string format
    var alertTypeId: Int = -1,
    var address: String = "",
    var pulseAlertId: String = "",
    var timestamp: Long = 0L,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var serviceId: String = "",
    var driverName: String = "",
    var vehicleRegistration: String = "",
    var updatedAt: String = "",
    var speedUnit: String = "",
    var odometerUnit: String = ""

)
