package com.ixlavio.kinesis.models.journeyhistorys

/**
 * One point of a journey, with what playback shows for it: location, times, event, speed limit and
 * speed. eventName is set for points that carry an event; iconId picks its pin.
 */
class JourneyData(var latitude: Double, var longitude: Double) {
    /**
     * Text fields default to "" and numbers to 0, so a point built from its coordinates alone has
     * every field set.
     */
    var eventLocation: String = ""
    var date_text: String = ""
    var time_text: String = ""
    var event_type_text: String = ""
    var speed_limit_text: String = ""
    var speed: String = ""
    var speed_measure_text: String = ""
    var percentage_over_speed_limit: Int = 0
    var event_type: String = ""
    var severity_level: String = ""
    var eventName: String = ""
    var iconId: Int = 0

    /**
     * Leaves out date_text, speed_measure_text and severity_level.
     */
    override fun toString(): String {
        return "JourneyData(latitude=$latitude, longitude=$longitude, eventLocation='$eventLocation', " +
                "time_text='$time_text', event_type='$event_type', event_type_text='$event_type_text', " +
                "speed='$speed', speed_limit_text='$speed_limit_text', " +
                "percentage_over_speed_limit=$percentage_over_speed_limit, eventName='$eventName', iconId=$iconId)"
    }
}
