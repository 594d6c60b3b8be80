package com.ixlavio.kinesis.models.vehiclemodels

import com.ixlavio.kinesis.common.LoggingService

/**
 * One telematics object (a driver and/or a unit) as the telematics-objects endpoint returns it
 * (Gson model), and as the telematics table rebuilds it.
 */
data class TelematicsObject(
    val telematics_object_id: String = "",
    val driver_id: String = "",
    val driver_name: String = "",
    val mobile_phone: String = "",
    val service_id: String = "",
    val vehicle_registration: String = "",
    val cardpack_ref: String = "",
    val type: String = ""
) {
    /**
     * Logs the generated toString with every field; nothing is logged while
     * LoggingService.sharedService is null.
     */
    fun Logit() {
        LoggingService.sharedService?.Log(toString())
    }
}
