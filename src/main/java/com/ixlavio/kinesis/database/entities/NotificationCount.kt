package com.ixlavio.kinesis.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unread totals per alert type, kept as a single row.
 */
@Entity
data class NotificationCount(
    @PrimaryKey val id: Int,
    val speeding: Int,
    @ColumnInfo(name = "oOH") val OOH: Int,
    val mileage: Int,
    val geofence: Int,
    val idling: Int,
    val powerLoss: Int
)
