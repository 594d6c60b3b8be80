package com.ixlavio.kinesis.models.vehicleperformance

/**
 * One vehicle in the MPG summary (Gson model): its efficiency, fuel volume and distance over the
 * period, with the fuel card transactions behind them.
 */
class VPerformanceSummary {
    var vehicle_registration: String = ""
    var driver_name: String = ""
    /**
     * Kept as text as the endpoint sends it, like volume and distance; parse before doing
     * arithmetic.
     */
    var fuel_efficiency: String = ""
    var volume: String = ""
    var distance: String = ""
    var transaction_list: ArrayList<VPerformanceTransactions> = ArrayList()
}
