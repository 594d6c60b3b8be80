/*
 * Holds one vehicle's position, driver and group data as flat fields, with -1 or an empty string
 * as defaults for values that were not given, and converts itself into a VehicleModel.
 */
package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.helpermethods.createListFromString
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

/**
 * Only id is required; visible is the one mutable field, so it can change after construction while
 * every other value stays fixed.
 */
data class Vehicle(
    val id: Int,
    val private_vehicle: Boolean = false,
    val driver_id: String = "",
    val post_code: String = "",
    val speed: Int = -1,
    val lon: Double = -1.0,
    val driver_name: String = "",
    val direction: Double = -1.0,
    val mobile_phone: String = "",
    val speed_measure_text: String = "",
    val groups: String = "",
    val service_id: String = "",
    val lat: Double = -1.0,
    val device_group_color: String = "",
    val town: String = "",
    val driver_name_list_display: String = "",
    val country: String = "",
    val driver_group_color: String = "",
    val group_color: String = "",
    val street: String = "",
    val ignition: String = "",
    val time: String = "",
    val device_groups: String = "",
    val vehicle_registration: String = "",
    val driver_groups: String = "",
    var visible: Boolean = true,
    val type: String = "",
) {
    /**
     * Builds a new VehicleModel on each call. The groups, device_groups and driver_groups strings
     * become lists through createListFromString.
     */
    fun CreateVehicleModel() : VehicleModel{
        // Arguments go by position and follow VehicleModel's order, not this class's order, so id
        // is passed fifth, after speed. Reordering fields here means checking this call.
        return VehicleModel(private_vehicle, driver_id, post_code, speed, id, lon, driver_name, direction, mobile_phone, speed_measure_text, groups.createListFromString(), service_id, lat, device_group_color, town, driver_name_list_display, country, driver_group_color, group_color,street, ignition, time, device_groups.createListFromString(), vehicle_registration, driver_groups.createListFromString(), true)
    }
}
