/*
 * Journey group whose Gson keys come from each SerializedName, so snake_case JSON names map onto
 * Kotlin properties such as thedays.
 */
package com.ixlavio.kinesis.models.journeyhistorys

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every property has a default, which gives a no-argument constructor, and distance and duration
 * are kept as strings.
 */
data class IndividualJourneyGroup (

  @SerializedName("earliest_start") var earliestStart : String = "",
  @SerializedName("distance") var distance : String = "",
  @SerializedName("latest_end") var latestEnd : String = "",
  @SerializedName("days") var thedays : ArrayList<IndividualJourneyDay> = arrayListOf(),
  @SerializedName("driver_name") internal var driver_name: String = "",
  @SerializedName("vehicle_registration") internal var vehicle_registration : String = "",
  @SerializedName("duration") internal var duration: String = ""
)
