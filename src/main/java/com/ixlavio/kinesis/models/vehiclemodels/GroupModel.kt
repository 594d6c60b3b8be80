package com.ixlavio.kinesis.models.vehiclemodels

/**
 * A device group or a driver group as the pickers show it; visible is whether it is chosen.
 * Vehicles name their groups by id (VehicleModel.device_groups / driver_groups).
 */
data class GroupModel(
    val id: String = "",
    val name: String = "",
    val color: String = "",
    val members: Int = 0,
    var visible: Boolean = true,
    val type: String = ""
)
