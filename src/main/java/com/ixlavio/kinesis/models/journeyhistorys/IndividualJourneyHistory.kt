package com.ixlavio.kinesis.models.journeyhistorys

import java.util.ArrayList

/**
 * Reply of the individual journeys request: the searched drivers or vehicles, each with its days.
 */
class IndividualJourneyHistory {
    /**
     * This list stays empty when the reply omits theGroups.
     */
    var theGroups: ArrayList<IndividualJourneyGroup> = arrayListOf()
}
