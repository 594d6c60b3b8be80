package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName

/**
 * One summary row (a driver, or a vehicle without a driver), also used for the totals (Gson
 * model). Scores are text from 0 to 100 or "-"; speedingScore is a number, below 0 when absent.
 * idlingDuration is in seconds.
 */
data class EventSummaryStatistics(
    @SerializedName("driver_name") var driverName: String = "",
    @SerializedName("vehicle_registration") var vehicleRegistration: String = "",
    @SerializedName("driver_id") val driver_id: String? = null,
    @SerializedName("service_id") val service_id: String? = null,
    @SerializedName("driver_score") var driverScore: String = "-",
    @SerializedName("speeding_score") var speedingScore: Int = -1,
    @SerializedName("accelerating_score") var acceleratingScore: String = "-",
    @SerializedName("braking_score") var brakingScore: String = "-",
    @SerializedName("number_of_events") var numberOfEvents: String = "0",
    @SerializedName("speeding_events") var speeding_events: Int = 0,
    @SerializedName("acceleration_events") var acceleration_events: Int = 0,
    @SerializedName("braking_events") var braking_events: Int = 0,
    @SerializedName("cornering_events") var cornering_events: Int = 0,
    @SerializedName("idling_duration") var idlingDuration: Int = 0,
    /** The driver score as a number, worked out by the list; below 0 until then. */
    @Transient var driverScoreInt: Int = -1
)
