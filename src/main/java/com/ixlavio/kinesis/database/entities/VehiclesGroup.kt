/*
 * Room row for a vehicle group keyed by id, which VehiclesGroupDao reads back.
 * CreateVehicleGroupModel copies all five fields by name into a GroupModel.
 */
package com.ixlavio.kinesis.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel

@Entity
data class VehiclesGroup(
    @PrimaryKey val id: String,
    val name: String = "",
    val color: String = "",
    val type: String = "",
    val members: Int = 0
) {
    fun CreateVehicleGroupModel(): GroupModel {
        return GroupModel(id = id, name = name, color = color, members = members, type = type)
    }
}
