/*
 * Room DAO for NotificationCount: inserts replace a row with the same key, and the read re-emits
 * on each change.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.NotificationCount
import io.reactivex.Flowable

@Dao
interface NotificationCountDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCount(count: NotificationCount)

    @Query("SELECT * FROM NotificationCount")
    fun getNotificationCount(): Flowable<List<NotificationCount>>

    /**
     * Empties the table; an open count stream then emits an empty list.
     */
    @Query("DELETE FROM NotificationCount")
    fun clearNotificationCount()
}
