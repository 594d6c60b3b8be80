/*
 * Declares Room queries that load all TelematicsGroup rows and that empty that table.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.TelematicsGroup

@Dao
interface TelematicsGroupDao {
    @Query("SELECT * FROM TelematicsGroup")
    fun getAllTelematicsGroups(): List<TelematicsGroup>

    @Query("DELETE FROM TelematicsGroup")
    fun clearTelematicsGroup()
}
