package com.ixlavio.kinesis.models.journeyhistorys

import java.util.ArrayList

/**
 * The journeys of one driver or vehicle as MapHelper reads them from a map or telemetry reply;
 * duration is in milliseconds.
 */
class Journey {
    var id: String = ""
    var showPlayback: Boolean = false
    var journeys: ArrayList<JourneyStep> = arrayListOf()
    /**
     * Milliseconds, so 90000 is one and a half minutes.
     */
    var duration: Long = 0
}
