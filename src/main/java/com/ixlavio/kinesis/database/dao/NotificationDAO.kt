/*
 * Room DAO for NotificationEntry rows. Writes replace by key, and the reads select entries by
 * their read, uploaded or alert-type values.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.NotificationEntry
import io.reactivex.Flowable

@Dao
interface NotificationDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(notification: NotificationEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotifications(notifications: List<NotificationEntry>)

    /**
     * Matches the stored row by notificationId. When no row matches, nothing is written.
     */
    @Update
    fun updateNotification(notification: NotificationEntry)

    @Query("DELETE FROM NotificationEntry")
    fun clearNotifications()

    /** Read entries not yet sent for removal. */
    @Query("SELECT * FROM NotificationEntry WHERE isRead = 1 AND isUploaded = 0")
    fun getReadNotifications(): List<NotificationEntry>

    /**
     * Returns uploaded entries whether or not they are read.
     */
    @Query("SELECT * FROM NotificationEntry WHERE isUploaded = 1")
    fun getUploadedNotifications(): List<NotificationEntry>

    /**
     * Re-emits the matching list after each change to the NotificationEntry table.
     */
    @Query("SELECT * FROM NotificationEntry WHERE alertTypeId = :alertTypeId")
    fun getSubscribeableNotifications(alertTypeId: Int): Flowable<List<NotificationEntry>>
}
