package com.ixlavio.kinesis.helpermethods

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.database.entities.NotificationEntry
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Builds a notification from the extras of a push launch. The payload carries the entry's fields
 * under their own names as text; without a notificationId and a numeric alertType the extras are
 * not a notification and null is returned.
 */
fun createNotificationFrom(extras: Bundle): NotificationEntry? {
    // Values are read through toString, so each extra may arrive as text or as a number.
    val notificationId = extras.get("notificationId")?.toString() ?: return null
    // alertType must parse as an Int, for example "5". Anything else rejects the whole payload.
    val alertType = extras.get("alertType")?.toString()?.toIntOrNull() ?: return null

    val entry = NotificationEntry(notificationId = notificationId, alertType = alertType)
    // Without its own readable value, alertTypeId copies alertType.
    entry.alertTypeId = extras.get("alertTypeId")?.toString()?.toIntOrNull() ?: alertType
    entry.alertName = extras.get("alertName")?.toString() ?: ""
    // Missing or unreadable numbers become 0 instead of rejecting the entry.
    entry.speed = extras.get("speed")?.toString()?.toIntOrNull() ?: 0
    entry.roadSpeedLimit = extras.get("roadSpeedLimit")?.toString()?.toIntOrNull() ?: 0
    entry.odometerValue = extras.get("odometerValue")?.toString()?.toLongOrNull() ?: 0L
    entry.journeyStartLatitude = extras.get("journeyStartLatitude")?.toString()?.toDoubleOrNull() ?: 0.0
    entry.journeyStartLongitude = extras.get("journeyStartLongitude")?.toString()?.toDoubleOrNull() ?: 0.0
    entry.latitude = extras.get("latitude")?.toString()?.toDoubleOrNull() ?: 0.0
    entry.longitude = extras.get("longitude")?.toString()?.toDoubleOrNull() ?: 0.0
    // Text fields default to "", so none of them is ever null.
    entry.dateTime = extras.get("dateTime")?.toString() ?: ""
    entry.timestamp = extras.get("timestamp")?.toString()?.toLongOrNull() ?: 0L
    entry.address = extras.get("address")?.toString() ?: ""
    entry.pulseAlertId = extras.get("pulseAlertId")?.toString() ?: ""
    entry.serviceId = extras.get("serviceId")?.toString() ?: ""
    entry.driverName = extras.get("driverName")?.toString() ?: ""
    entry.vehicleRegistration = extras.get("vehicleRegistration")?.toString() ?: ""
    entry.updatedAt = extras.get("updatedAt")?.toString() ?: ""
    entry.speedUnit = extras.get("speedUnit")?.toString() ?: ""
    entry.odometerUnit = extras.get("odometerUnit")?.toString() ?: ""
    return entry
}

/** The day and month in the app's date format (R.string.dateformat) followed by the year. */
fun dateToReadableString(date: Date, activity: Activity): String {
    // Uses the default locale and device zone. Since "/yyyy" is appended, R.string.dateformat
    // should hold only the day and month fields.
    return SimpleDateFormat(activity.getString(R.string.dateformat) + "/yyyy").format(date)
}

/** Hours and minutes on the 24 hour clock, e.g. "14:05". */
fun timeToReadableString(date: Date): String {
    return SimpleDateFormat("HH:mm").format(date)
}

fun datetimeToReadableString(date: Date, ctx: Context): String {
    // The same date text as dateToReadableString, then a space and "HH:mm".
    return SimpleDateFormat(ctx.getString(R.string.dateformat) + "/yyyy").format(date) + " " + timeToReadableString(date)
}
