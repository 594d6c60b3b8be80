/*
 * Holds one event row of a detailed performance report, filled by Gson with each property bound to
 * its JSON key through @SerializedName. Most values, even speeds and percentages, stay strings;
 * only lat and lon are Double and is_private is Boolean. Two properties differ from their key:
 * speed_unit reads speed_measure_text and video_url reads videoUrl.
 */
package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor Gson can call; a key
 * absent from the JSON then keeps "", 0.0 or false.
 */
data class DetailedReportItem(
    @SerializedName("severity_level") var severity_level: String = "",
    @SerializedName("event_type") var event_type: String = "",
    @SerializedName("order_no") var order_no: String = "",
    @SerializedName("idle_time") var idle_time: String = "",
    @SerializedName("datetime") var datetime: String = "",
    @SerializedName("lat") var lat: Double = 0.0,
    @SerializedName("speed") var speed: String = "",
    @SerializedName("date_text") var date_text: String = "",
    @SerializedName("percentage_over_speed_limit") var percentage_over_speed_limit: String = "",
    @SerializedName("speed_excess") var speed_excess: String = "",
    @SerializedName("lon") var lon: Double = 0.0,
    @SerializedName("location") var location: String = "",
    @SerializedName("first_event_for_device") var first_event_for_device: String = "",
    @SerializedName("device_header") var device_header: String = "",
    @SerializedName("raw_speed_in_mph") var raw_speed_in_mph: String = "",
    @SerializedName("time_text") var time_text: String = "",

    @SerializedName("vehicle_registration") var vehicle_registration: String = "",
    @SerializedName("severity_text") var severity_text: String = "",
    @SerializedName("is_private") var is_private: Boolean = false,
    @SerializedName("event_type_text") var event_type_text: String = "",
    @SerializedName("speed_limit") var speed_limit: String = "",
    @SerializedName("driver_name") var driver_name: String = "",
    @SerializedName("service_id") var service_id: String = "",
    @SerializedName("speed_measure_text") var speed_unit: String = "",
    @SerializedName("videoUrl") var video_url: String = ""
)
