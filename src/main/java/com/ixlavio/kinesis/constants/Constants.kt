/*
 * A singleton object of fixed values: Y/N ignition flags, numeric distance-unit codes, distance
 * status strings, the "metric"/"imperial" parameter values, time and distance conversion factors,
 * shared-preference key strings and a few numeric settings. Every member except
 * DISTANCE_UNIT_METRES and ALLOWED_NOTIFICATION_TYPES is a var with a private setter, so code
 * outside the object can read these values but never reassign them.
 */
package com.ixlavio.kinesis.constants

object Constants {
    var VEHICLE_IGNITION_YES = "Y"
        private set
    var VEHICLE_IGNITION_NO = "N"
        private set
    /**
     * The distance unit codes are 0 for metres, 1 for miles and 2 for kilometres, so callers
     * comparing a stored unit must use these integers and not the strings below.
     */
    val DISTANCE_UNIT_METRES = 0
    var DISTANCE_UNIT_MILES = 1
        private set
    var DISTANCE_UNIT_KILOMETRES = 2
        private set
    var DISTANCE_STATUS_OK = "OK"
        private set
    var DISTANCE_STATUS_NOT_FOUND = "NOT_FOUND"
        private set
    var DISTANCE_STATUS_ZERO_RESULTS = "ZERO_RESULTS"
        private set
    var DISTANCE_STATUS_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED"
        private set
    var DISTANCE_STATUS_INVALID_REQUEST = "INVALID_REQUEST"
        private set
    var DISTANCE_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT"
        private set
    var DISTANCE_STATUS_REQUEST_DENIED = "REQUEST_DENIED"
        private set
    var DISTANCE_STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR"
        private set

    var DISTANCE_PARAMETER_UNITS_METRIC = "metric"
        private set
    var DISTANCE_PARAMETER_UNITS_IMPERIAL = "imperial"
        private set

    /**
     * 30 * 1000 = 30000, which reads as thirty seconds in milliseconds when measured against
     * MILLISECONDS_PER_SECOND.
     */
    var DEFAULT_REFRESH_TIME = 30* 1000
        private set
    var MILLISECONDS_PER_SECOND = 1000
        private set
    var SECONDS_PER_MINUTE = 60
        private set
    /**
     * Computed once when the object initialises, in declaration order, so it relies on the two
     * lines above already holding their values: 60 * 1000 = 60000 milliseconds per minute.
     */
    var MULTIPLIER_TO_TRANSFORM_MINUTE_MILLISECONDS = SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND
        private set
    var DIVISOR_TO_TRANSFORM_METERS_KM = 1000
        private set
    /**
     * For example, 5000 metres times 0.00062137 is about 3.107 miles, while dividing the same 5000
     * by DIVISOR_TO_TRANSFORM_METERS_KM gives 5 kilometres.
     */
    var MULTIPLIER_TO_TRANSFORM_METERS_MILES = 0.00062137
        private set
    var MINUTES_PER_HOUR = 60
        private set
    var HOURS_PER_DAY = 24
        private set
    var SHARED_PREFERENCE_IS_DRIVER = "is_driver"
        private set
    var SHARED_PREFERENCE_IS_DATAMART = "is_datamart"
        private set
    var SHARED_PREFERENCE_DRIVER_ID = "driver_id_value"
        private set

    var FORCE_CLUSTER_VALUE = 50
        private set
    var SHARED_PREFERENCE_DRIVER_NAME = "driver_name"
        private set
    var REQUEST_CAMERA_ACCESS = 1
        private set
    /**
     * The array reference is fixed, but an IntArray's elements stay writable, and a membership
     * test with `in` scans all six codes in order.
     */
    val ALLOWED_NOTIFICATION_TYPES = intArrayOf(1, 2, 3, 4, 6, 14)
    var NOTIFICATION_COUNT_STEP: Int = 20
        private set
}
