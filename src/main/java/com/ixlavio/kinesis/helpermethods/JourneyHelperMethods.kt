package com.ixlavio.kinesis.helpermethods

import com.ixlavio.kinesis.constants.Journey_Sort_Type

/**
 * Reads a saved sort type by its name (case ignored); anything unknown or empty means all drivers.
 */
fun String.convertToJourneySortType(): Journey_Sort_Type {
    // The name is trimmed and compared ignoring case, so " all_vehicles " gives All_Vehicles.
    return Journey_Sort_Type.values().firstOrNull { it.name.equals(this.trim(), true) } ?: Journey_Sort_Type.All_Drivers
}
