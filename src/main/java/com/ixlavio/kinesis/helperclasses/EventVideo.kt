package com.ixlavio.kinesis.helperclasses

/**
 * The dashcam event types that have video footage, with the code sent as event_type. Braking,
 * acceleration and cornering use the same codes as the driver performance events.
 */
enum class EventVideo(val code: Int) {
    /**
     * The code, not the ordinal, is sent, so entries may be reordered safely.
     */
    BRAKING(52),
    ACCELERATION(51),
    CORNERING(99),
    INCIDENTS(100)
}
