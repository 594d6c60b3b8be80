package com.ixlavio.kinesis.constants

/** The customer's telematics_fleet_type: 0 no driver ids, 1 driver ids, 2 mixed. */
enum class Fleet_Type {
    /**
     * Keep this order: each position matches the numeric fleet type in the comment above.
     */
    Non_Driver_ID,
    Driver_ID,
    Mixed_Fleet
}
