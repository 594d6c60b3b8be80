package com.ixlavio.kinesis.models.directions

/**
 * The answer of the directions endpoint (Gson model), in the Google Directions form:
 * {"status": "OK", "routes": [{"overview_polyline": {"points": ".."}, "bounds": {..},
 *  "legs": [{"distance": {"value": m}, "duration": {"value": s}, "end_location": {..}}]}]}
 */
class Direction {
    var status: String = ""
    var routes: ArrayList<Route> = ArrayList()

    /**
     * The snake_case names are the JSON keys, since nothing here renames them.
     */
    class Route {
        var overview_polyline: Polyline? = null
        var bounds: Bounds? = null
        var legs: ArrayList<Leg> = ArrayList()
    }

    class Polyline {
        var points: String = ""
    }

    class Bounds {
        var northeast: Location? = null
        var southwest: Location? = null
    }

    class Leg {
        var distance: Value? = null
        var duration: Value? = null
        var end_location: Location? = null
    }

    class Value {
        var value: Double = 0.0
    }

    class Location {
        var lat: Double = 0.0
        var lng: Double = 0.0
    }

    /** The first route, the one the ETA screen shows. */
    fun GetDirectionResponse(): DirectionResponse {
        // Gson can store null in these non-null fields, hence the ?: and ?.; a reply with no
        // routes gives a response with a null route.
        return DirectionResponse(status ?: "", routes?.firstOrNull())
    }
}
