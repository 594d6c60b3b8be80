package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToInt
import com.ixlavio.kinesis.helpermethods.GetIdlingScore
import com.ixlavio.kinesis.java.GraphLayouts.GraphContainer

/**
 * The answer of the score summary and company score endpoints (Gson model): the averaged scores,
 * the event totals and one summary row per driver or vehicle.
 */
class EventSummary {
    @SerializedName("average")
    var average: EventAverageStatistics = EventAverageStatistics()

    @SerializedName("total")
    var total: EventSummaryStatistics = EventSummaryStatistics()

    @SerializedName("summaries")
    var summariesList: ArrayList<EventSummaryStatistics> = ArrayList()

    /** The first row, or an empty one when there is none. */
    val firstSummary: EventSummaryStatistics
        get() = summariesList.firstOrNull() ?: EventSummaryStatistics()

    /**
     * Fills the graph columns for a view (0 overall, 1 speeding, 2 idle, 3 braking,
     * 4 acceleration): one column per row, named by driver or registration. Rows without a score
     * give an empty column labelled "-".
     */
    fun fillGraph(view: Int) {
        val columns = ArrayList<GraphContainer>()
        for (row in summariesList) {
            val text = when (view) {
                0 -> row.driverScore
                // speedingScore is a number here. Outside 0 to 100 it shows as "-".
                1 -> if (row.speedingScore in 0..100) row.speedingScore.toString() else "-"
                2 -> GetIdlingScore(row.idlingDuration.toString())
                3 -> row.brakingScore
                4 -> row.acceleratingScore
                else -> "-"
            }
            // Idling has no score: -1 gives the column 0 height, but its idling text is still kept
            // as the label.
            val score = if (view == 2) -1 else EventScoreToInt(text)
            // Falls back to the registration when the driver name is empty.
            val name = if (row.driverName.isNotEmpty()) row.driverName else row.vehicleRegistration
            // A score in 0..100 sets the height and keeps its text, so 85 gives height 85 and
            // label "85". Any other score gives 0 and "-".
            columns.add(GraphContainer(if (score in 0..100) score.toFloat() else 0f, name, if (score in 0..100 || view == 2) text else "-"))
        }
        // Replaces the helper's columns whole; no summary rows leaves no columns.
        DriverPerformanceHelper.getInstance().graphColumns = columns
    }

    /** The fleet figure for a view, as shown in the graph's header dial. */
    fun getTotalValue(view: Int): Any? {
        // An unknown view gives null.
        return when (view) {
            0 -> average.driverScore
            1 -> average.speedingScore
            // Idle uses the total idling duration, not an average.
            2 -> GetIdlingScore(total.idlingDuration.toString())
            3 -> average.brakingScore
            4 -> average.acceleratingScore
            else -> null
        }
    }
}
