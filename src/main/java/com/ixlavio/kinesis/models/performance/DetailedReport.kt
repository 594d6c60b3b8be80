package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName

/**
 * The answer of the score events endpoint (Gson model): the distance unit and, under data, the
 * breakdowns by severity and the event items.
 */
class DetailedReport {
    /**
     * The JSON key is fixed here, so renaming the property keeps the key.
     */
    @SerializedName("distance_unit")
    var distance_unit: String = ""

    @SerializedName("data")
    var data: Data = Data()

    class Data {
        @SerializedName("event_breakdowns")
        var eventBreakdowns: ArrayList<DetailedReportEventBreakdowns> = ArrayList()

        // Both lists default to empty when the reply omits them.
        @SerializedName("items")
        var items: ArrayList<DetailedReportItem> = ArrayList()
    }
}
