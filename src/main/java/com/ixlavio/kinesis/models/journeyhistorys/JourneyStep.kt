package com.ixlavio.kinesis.models.journeyhistorys

import java.util.ArrayList

/**
 * One journey within a Journey: its points in order, first and last times, and the distance and
 * "HH:MM" duration when the reply gives them.
 */
class JourneyStep {
    var journeyDataList: ArrayList<JourneyData> = arrayListOf()
    var startTime: String = ""
    var endTime: String = ""
    /**
     * Only distance is nullable; read it with a null check.
     */
    var distance: String? = ""
    var duration: String = ""

    /** The step's points. */
    val data: ArrayList<JourneyData>
        get() = journeyDataList
}
