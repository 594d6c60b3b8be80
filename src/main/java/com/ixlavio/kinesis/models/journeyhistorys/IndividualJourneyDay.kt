package com.ixlavio.kinesis.models.journeyhistorys

import java.util.ArrayList

/**
 * One day of journeys: its trips and the day's totals (distance, first start and last end in
 * UTC, duration in seconds as text).
 */
class IndividualJourneyDay {
    var thedays: ArrayList<IndividualJourneyTrip> = arrayListOf()
    var total_distance: Double = 0.0
    var start_of_first_journey: String = ""
    var end_of_last_journey: String = ""
    /**
     * Defaults to "0", zero seconds, when the reply omits it.
     */
    var total_duration: String = "0"
}
