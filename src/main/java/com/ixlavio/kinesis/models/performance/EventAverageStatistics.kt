package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName

/**
 * Averaged scores (Gson model). Each is a score from 0 to 100 as text, or "-" when there is
 * nothing to score.
 */
class EventAverageStatistics {
    /**
     * Each score defaults to "-" when omitted, so a missing score reads as nothing to score, not
     * 0.
     */
    @SerializedName("driver_score")
    var driverScore: String = "-"

    @SerializedName("speeding_score")
    var speedingScore: String = "-"

    @SerializedName("accelerating_score")
    var acceleratingScore: String = "-"

    @SerializedName("braking_score")
    var brakingScore: String = "-"

    @SerializedName("cornering_score")
    var corneringScore: String = "-"
}
