package com.ixlavio.kinesis.models.vehicleperformance

/**
 * The answer of the MPG summary endpoint (Gson model): the unit of fuel efficiency and one
 * summary per vehicle.
 */
class VPerformance {
    /**
     * Unit for every fuel_efficiency value in summaries.
     */
    var fuel_efficiency_measure_text: String = ""
    var summaries: ArrayList<VPerformanceSummary> = ArrayList()
}
