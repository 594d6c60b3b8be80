package com.ixlavio.kinesis.models.vehicleperformance

/**
 * One fuel card transaction of a vehicle (Gson model); datetime is "yyyy-MM-dd'T'HH:mm:ss".
 */
class VPerformanceTransactions {
    /**
     * Text in the pattern above; parse it before comparing or sorting times.
     */
    var datetime: String = ""
    var card_no: String = ""
    var product: String = ""
    var location: String = ""
    var volume: String = ""
}
