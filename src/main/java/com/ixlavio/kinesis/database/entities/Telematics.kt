/*
 * Room row for one telematics object, keyed by telematics_object_id, with empty-string defaults
 * for every other field. CreateTelematicsModel copies each field by name into a TelematicsObject.
 */
package com.ixlavio.kinesis.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject

@Entity
data class Telematics(
    @PrimaryKey val telematics_object_id: String,
    val driver_id: String = "",
    val driver_name: String = "",
    val mobile_phone: String = "",
    val service_id: String = "",
    val vehicle_registration: String = "",
    val cardpack_ref: String = "",
    val type: String = ""
) {
    fun CreateTelematicsModel(): TelematicsObject {
        return TelematicsObject(telematics_object_id = telematics_object_id, driver_id = driver_id,
            driver_name = driver_name, mobile_phone = mobile_phone, service_id = service_id,
            vehicle_registration = vehicle_registration, cardpack_ref = cardpack_ref, type = type)
    }
}
