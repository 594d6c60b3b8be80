/*
 * Gson model of a telemetry reply, plus the flattening that Listit performs. Listit collects ids
 * from services and then drivers, or every journey_data key when both are empty or null. It then
 * appends each id's non-null journeys once, in id order, into journeyList. journeyList is
 * transient, so it stays empty after parsing until Listit runs. The step and event classes expose
 * null-filtered points, first and last display times, and conversion to JourneyData.
 */
package com.ixlavio.kinesis.models.newJourneyHistory

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.models.journeyhistorys.JourneyData
import java.util.ArrayList

/**
 * Reply of the telemetry request for one trip:
 * {services|drivers: [id], journey_data: {id: {journeys: [{journey_data: [point]}]}}}, a point being
 * {time_for_display, lat: {_element}, lon: {_element}, ...event fields}.
 * Listit() gathers the journeys of the ids into journeyList.
 */
class JourneyBase {
    /**
     * Nullable because an explicit JSON null overwrites the empty default; Listit treats a null
     * list as having no ids.
     */
    @SerializedName("services") var services: ArrayList<String>? = arrayListOf()
    @SerializedName("drivers") var drivers: ArrayList<String>? = arrayListOf()
    @SerializedName("journey_data") var journeyData: HashMap<String, JourneyBaseCollection>? = hashMapOf()

    /**
     * Each Listit call replaces this list rather than appending to it.
     */
    @Transient var journeyList: ArrayList<JourneyBaseStep> = arrayListOf()

    fun Listit() {
        val list = ArrayList<JourneyBaseStep>()
        val ids = ArrayList<String>()
        services?.let { ids.addAll(it) }
        drivers?.let { ids.addAll(it) }
        val data = journeyData ?: hashMapOf()
        // With no listed ids, every key is used, in HashMap iteration order, which is unspecified.
        if (ids.isEmpty()) {
            ids.addAll(data.keys)
        }
        // distinct keeps the first occurrence, so an id listed under both services and drivers
        // contributes its journeys once; an id with no entry adds nothing.
        for (id in ids.distinct()) {
            data[id]?.journeys?.forEach { step ->
                if (step != null) list.add(step)
            }
        }
        journeyList = list
    }
}

class JourneyBaseCollection {
    /**
     * Entries may be null; Listit drops them.
     */
    @SerializedName("journeys") var journeys: ArrayList<JourneyBaseStep?>? = arrayListOf()
}

class JourneyBaseStep {
    @SerializedName("journey_data") var points: ArrayList<JourneyBaseEvent?>? = arrayListOf()

    /**
     * Recomputed on every read. Null points are removed, and a null list yields an empty one.
     */
    val eventList: List<JourneyBaseEvent>
        get() = points?.filterNotNull() ?: listOf()

    /**
     * A step with no points gives "" for both the start and end times.
     */
    val startTime: String
        get() = eventList.firstOrNull()?.time_for_display ?: ""

    val endTime: String
        get() = eventList.lastOrNull()?.time_for_display ?: ""
}

class JourneyBaseElement {
    /**
     * Each coordinate arrives wrapped as {"_element": value}; a missing wrapper reads as 0.0
     * through lat and lon.
     */
    @SerializedName("_element") var element: Double = 0.0
}

class JourneyBaseEvent {
    @SerializedName("time_for_display") var time_for_display: String? = ""
    @SerializedName("lat") var latElement: JourneyBaseElement? = null
    @SerializedName("lon") var lonElement: JourneyBaseElement? = null
    @SerializedName("location") var location: String? = ""
    @SerializedName("date_text") var date_text: String? = ""
    @SerializedName("time_text") var time_text: String? = ""
    @SerializedName("event_type_text") var event_type_text: String? = ""
    @SerializedName("speed_limit_text") var speed_limit_text: String? = ""
    @SerializedName("speed") var speed: String? = ""
    @SerializedName("speed_measure_text") var speed_measure_text: String? = ""
    @SerializedName("percentage_over_speed_limit") var percentage_over_speed_limit: Int = 0
    @SerializedName("event_type") var event_type: String? = ""
    @SerializedName("severity_level") var severity_level: String? = ""
    @SerializedName("event_name") var event_name: String? = ""
    @SerializedName("icon_id") var icon_id: Int = 0

    val lat: Double
        get() = latElement?.element ?: 0.0

    val lon: Double
        get() = lonElement?.element ?: 0.0

    fun convertJourneyEvent(): JourneyData {
        val data = JourneyData(lat, lon)
        data.eventLocation = location ?: ""
        data.date_text = date_text ?: ""
        // A non-empty time_text wins; otherwise time_for_display is used, so "" and "10:42" give
        // "10:42".
        data.time_text = if (time_text.isNullOrEmpty()) (time_for_display ?: "") else time_text!!
        data.event_type_text = event_type_text ?: ""
        data.speed_limit_text = speed_limit_text ?: ""
        data.speed = speed ?: ""
        data.speed_measure_text = speed_measure_text ?: ""
        data.percentage_over_speed_limit = percentage_over_speed_limit
        data.event_type = event_type ?: ""
        data.severity_level = severity_level ?: ""
        data.eventName = event_name ?: ""
        data.iconId = icon_id
        return data
    }
}
