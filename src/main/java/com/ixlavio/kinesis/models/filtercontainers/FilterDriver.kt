package com.ixlavio.kinesis.models.filtercontainers

/**
 * One row of a driver / vehicle picker: id is the row's own id (driver id, else service id); a row
 * with a driverID is sent as a driver, otherwise its serviceID as a vehicle.
 */
data class FilterDriver(
    var id: String,
    var serviceID: String,
    var driverID: String,
    var driverName: String,
    var registration: String,
    var selected: Boolean
)
