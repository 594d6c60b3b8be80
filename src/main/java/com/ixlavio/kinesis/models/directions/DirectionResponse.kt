/*
 * Turns one parsed directions route into map-ready values. The encoded overview line is decoded
 * once, lazily, into points that the line, end-point and bounds methods share. Duration and
 * distance sum the legs and count missing values as zero. With a null route, each method returns
 * null or zero.
 */
package com.ixlavio.kinesis.models.directions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil

/**
 * One route of a directions answer, in the forms the ETA screen draws: the line, the end point,
 * the bounds, the duration (seconds, summed over the legs) and the distance (metres).
 */
class DirectionResponse(val status: String, private val route: Direction.Route?) {

    private val points: List<LatLng> by lazy {
        val encoded = route?.overview_polyline?.points ?: ""
        if (encoded.isEmpty()) listOf() else PolyUtil.decode(encoded)
    }

    fun getPolylineOptions(): PolylineOptions? {
        if (points.isEmpty()) return null
        val options = PolylineOptions()
        for (point in points) options.add(point)
        return options
    }

    fun getEndLatLng(): LatLng? {
        // The last leg's end location wins; otherwise the last decoded point is used, or null when
        // there are no points.
        route?.legs?.lastOrNull()?.end_location?.let { return LatLng(it.lat, it.lng) }
        return points.lastOrNull()
    }

    fun getDuration(): Int {
        // For example, legs of 600.0 and 330.5 seconds sum to 930.5, which truncates to 930.
        return route?.legs?.sumByDouble { it.duration?.value ?: 0.0 }?.toInt() ?: 0
    }

    fun getDistance(): Double {
        return route?.legs?.sumByDouble { it.distance?.value ?: 0.0 } ?: 0.0
    }

    fun getLatLngBounds(): LatLngBounds? {
        val northeast = route?.bounds?.northeast
        val southwest = route?.bounds?.southwest
        if (northeast != null && southwest != null) {
            // The LatLngBounds constructor takes southwest first, then northeast.
            return LatLngBounds(LatLng(southwest.lat, southwest.lng), LatLng(northeast.lat, northeast.lng))
        }
        if (points.isEmpty()) return null
        val builder = LatLngBounds.Builder()
        for (point in points) builder.include(point)
        return builder.build()
    }
}
