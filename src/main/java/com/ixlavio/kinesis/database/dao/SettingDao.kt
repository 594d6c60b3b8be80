/*
 * Settings storage contract: insertSetting stores a Setting, replacing any conflicting row, and
 * retrieveSettingByKey returns the row whose setting_key matches, or null.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.Setting

@Dao
interface SettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSetting(setting: Setting)

    @Query("SELECT * FROM Setting WHERE setting_key = :key")
    fun retrieveSettingByKey(key: String): Setting?
}
