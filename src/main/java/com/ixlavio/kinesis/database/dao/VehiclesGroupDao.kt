/*
 * Room data access for the VehiclesGroup table: one call reads every stored group and the other
 * deletes them all.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.VehiclesGroup

@Dao
interface VehiclesGroupDao {
    @Query("SELECT * FROM VehiclesGroup")
    fun getAllVehicleGroups(): List<VehiclesGroup>

    @Query("DELETE FROM VehiclesGroup")
    fun clearVehicleGroup()
}
