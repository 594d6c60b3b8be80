package com.ixlavio.kinesis.constants

/** How a report chooses its subjects (journey history, performance, dashcam pickers). */
enum class Journey_Sort_Type {
    All_Drivers,
    All_Vehicles,
    Driver_Group,
    Vehicle_Group,
    Individual_Driver,
    Individual_Vehicle,
    From_Live_Map
}
