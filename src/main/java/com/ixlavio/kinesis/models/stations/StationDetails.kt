package com.ixlavio.kinesis.models.stations

/**
 * A service station chosen on the map (CoreVehicleDriverHelper.setSelectedStation).
 */
data class StationDetails(
    val name: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0
)
