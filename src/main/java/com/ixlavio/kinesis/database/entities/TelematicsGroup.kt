/*
 * Room row for a telematics group keyed by id. CreateTelematicsGroupModel copies all five fields
 * by name into a TelematicsGroupObject.
 */
package com.ixlavio.kinesis.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject

@Entity
data class TelematicsGroup(
    @PrimaryKey val id: String,
    val name: String = "",
    val color: String = "",
    val type: String = "",
    val members: Int = 0
) {
    fun CreateTelematicsGroupModel(): TelematicsGroupObject {
        return TelematicsGroupObject(id = id, name = name, color = color, type = type, members = members)
    }
}
