/*
 * Declares Room queries for Vehicle rows: find one by id or by service_id, returning null when no
 * row matches, list every vehicle, and delete them all.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.Vehicle

@Dao
interface VehicleDao {
    @Query("SELECT * FROM Vehicle WHERE id = :id")
    fun findVehicleByID(id: Int): Vehicle?

    @Query("SELECT * FROM Vehicle WHERE service_id = :serviceId")
    fun findVehicleByServiceID(serviceId: String): Vehicle?

    @Query("SELECT * FROM Vehicle")
    fun getAllVehicles(): List<Vehicle>

    @Query("DELETE FROM Vehicle")
    fun clearVehicles()
}
