/*
 * Declares Room queries that read every Telematics row and that delete all of them.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.Telematics

@Dao
interface TelematicsDao {
    @Query("SELECT * FROM Telematics")
    fun getAllTelematics(): List<Telematics>

    @Query("DELETE FROM Telematics")
    fun clearTelematics()
}
