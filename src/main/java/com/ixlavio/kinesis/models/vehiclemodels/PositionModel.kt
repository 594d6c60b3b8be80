package com.ixlavio.kinesis.models.vehiclemodels

/**
 * The answer of the positions endpoint (Gson model): the fleet's units with their last position,
 * and the device groups they belong to.
 */
data class PositionModel(
    val devices: ArrayList<VehicleModel> = ArrayList(),
    val device_groups: ArrayList<GroupModel> = ArrayList()
)
