/*
 * Turns journey JSON into Journey models and then into JourneyResponse map data. The data also
 * yields a static-map URL and the drawable and string resources for event pins. A caller first
 * parses with createJourneyObject or createFullJourneyObject, then passes the Journey to
 * processJourney or processFullJourney. A JourneyBase goes to processJourneyBase instead. The
 * response's polyline can then go to createJourneyURL. All callers share one instance through the
 * companion, so the cached map size and the trip fields are shared too.
 */
package com.ixlavio.kinesis.helperclasses

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseHelper
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.JArray
import com.ixlavio.kinesis.communications.JBool
import com.ixlavio.kinesis.communications.JDouble
import com.ixlavio.kinesis.communications.JInt
import com.ixlavio.kinesis.communications.JObject
import com.ixlavio.kinesis.communications.JString
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.EventSeverity
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.Journey
import com.ixlavio.kinesis.models.journeyhistorys.JourneyData
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse
import com.ixlavio.kinesis.models.journeyhistorys.JourneyStep
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class MapHelper : BaseHelper() {

    companion object {

        /**
         * The single shared MapHelper; every caller that goes through instance reads and writes
         * the same mapWidth, mapHeight and trip fields.
         */
        val instance = MapHelper()
        @JvmName("getInstance")
        get() = field
    }

    /**
     * Static-map pixel size, worked out once by createJourneyURL the first time either value is
     * zero, then reused on every later call.
     */
    private var mapWidth = 0
    private var mapHeight = 0
    /**
     * Readable by anyone but assignable only inside this class.
     */
    var theFullTripToShow: IndividualJourneyTrip? = null
        private set

    /**
     * Starts as an empty IndividualJourneyTrip rather than null, so readers get an object before
     * anything assigns one.
     */
    var theTripToShow: IndividualJourneyTrip? = IndividualJourneyTrip()
    var shouldUpdateMap = true

    /**
     * Builds a Journey from the first service's entry in "journey_data". It reads points from
     * "journey_playback_data.map_data" when "journey_playback" is true, and from each step's
     * "journey_data" otherwise. It returns an empty Journey when no service id or no step object
     * is found.
     */
    fun createJourneyObject(jsonToParse: String): Journey
    {
        log.LogLongEntry("Journey Data: " + jsonToParse)
        var jo = JSONObject()
        // A parse failure is only logged; the code then carries on with an empty JSONObject
        // instead of throwing.
        try {
            jo = JSONObject(jsonToParse)
        } catch (e: JSONException) {
            log.LogError("Died")
        }

        // The id comes from "services", or from "drivers" if "services" has no entries; only
        // element 0 is used, as the key into "journey_data".
        var services = JArray(jo, "services")
        if (services.length() == 0)
        {
            services = JArray(jo, "drivers")
        }

        if (services.length() > 0)
        {
            val serviceID = JString(services, 0)
            val journeyCollection = JObject(jo, "journey_data")
            val journeyPlayBack = JBool(jo, "journey_playback")
            if (journeyCollection != null)
            {
                val specificJourney = JObject(journeyCollection, serviceID)
                val journeys = ArrayList<JourneyStep>()
                if (specificJourney != null)
                {
                    val journeysObject = JArray(specificJourney, "journeys")
                    val journeysCount = journeysObject.length()
                    for (i in 0 until journeysCount)
                    {
                        val steps = JObject(journeysObject, i)
                        val newJourneyStep = JourneyStep()
                        newJourneyStep.journeyDataList = ArrayList()
                        // Ends up as the time of the last point read, so a step whose point list
                        // is empty gets an empty endTime.
                        var lastTime = ""
                        newJourneyStep.startTime = ""
                        if (steps != null)
                        {
                            // Playback points carry flat "lat"/"lon" doubles plus the event text
                            // fields. This branch never sets startTime, so it stays empty for
                            // playback steps.
                            if (journeyPlayBack)
                            {
                                val mapDataParsed = JObject(steps, "journey_playback_data")
                                if (mapDataParsed != null)
                                {
                                    val mapDataParsedArray = JArray(mapDataParsed, "map_data")
                                    val mapDataParsedArrayCount = mapDataParsedArray.length()
                                    for (j in 0 until mapDataParsedArrayCount)
                                    {
                                        val currentLatLong = JObject(mapDataParsedArray, j)
                                        if (currentLatLong != null)
                                        {
                                            val lng = JDouble(currentLatLong, "lon")
                                            val lat = JDouble(currentLatLong, "lat")
                                            val journeyData = JourneyData(lat, lng)
                                            journeyData.eventLocation = JString(currentLatLong, "location")
                                            journeyData.date_text = JString(currentLatLong, "date_text")
                                            journeyData.time_text = JString(currentLatLong, "time_text")
                                            journeyData.event_type_text = JString(currentLatLong, "event_type_text")
                                            journeyData.speed_limit_text = JString(currentLatLong, "speed_limit_text")
                                            // Speed is cut to its whole part before storing, for
                                            // example "62.7" becomes "62".
                                            journeyData.speed = SensibleSpeedReading(JString(currentLatLong, "speed"))
                                            journeyData.speed_measure_text = JString(currentLatLong, "speed_measure_text")
                                            journeyData.percentage_over_speed_limit = JInt(currentLatLong, "percentage_over_speed_limit")
                                            journeyData.event_type = JString(currentLatLong, "event_type")
                                            journeyData.severity_level = JString(currentLatLong, "severity_level")
                                            lastTime = journeyData.time_text
                                            newJourneyStep.journeyDataList.add(journeyData)
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Non-playback points hold "lat" and "lon" as objects whose number
                                // sits under "_element"; a point missing either object is skipped,
                                // but its time still counts for startTime and endTime.
                                val journeyData = JArray(steps, "journey_data")
                                val journeyDataCount = journeyData.length()
                                for (j in 0 until journeyDataCount)
                                {
                                    val currentLatLong = JObject(journeyData, j)
                                    if (currentLatLong != null)
                                    {
                                        // Only index 0 sets startTime. If element 0 is not an
                                        // object, startTime stays empty even when later points
                                        // exist.
                                        if (j == 0)
                                        {
                                            newJourneyStep.startTime = JString(currentLatLong, "time_for_display")
                                        }
                                        lastTime = JString(currentLatLong, "time_for_display")
                                        val lng = JObject(currentLatLong, "lon")
                                        val lat = JObject(currentLatLong, "lat")
                                        if (lng != null && lat != null)
                                        {
                                            val lngValue = JDouble(lng, "_element")
                                            val latValue = JDouble(lat, "_element")
                                            val journeyDataItem = JourneyData(latValue, lngValue)
                                            newJourneyStep.journeyDataList.add(journeyDataItem)
                                        }
                                    }
                                }
                            }
                            // Steps whose JSON element is not an object are dropped entirely, so
                            // journeys can be shorter than journeysCount.
                            newJourneyStep.endTime = lastTime
                            log.Log("End time for step: $lastTime")
                            journeys.add(newJourneyStep)
                        }
                    }
                    if (journeys.size > 0)
                    {
                        var showPlayBack = true
                        // An end time of three characters or fewer, such as "" or "n/a", turns
                        // playback off whatever the JSON flag says; a longer one keeps the
                        // "journey_playback" value.
                        if (journeys[journeys.size - 1].endTime.length <= 3)
                        {
                            showPlayBack = false
                        }
                        else
                        {
                            showPlayBack = journeyPlayBack
                        }
                        val journey = Journey()
                        journey.id = serviceID
                        journey.showPlayback = showPlayBack
                        journey.journeys = journeys
                        return journey
                    }
                }
            }
        }
        // Reached when no service id, no "journey_data", no entry for the id, or no step objects
        // were found.
        return Journey()
    }

    /**
     * Truncates rather than rounds at the first dot. "62.9" gives "62", "70" is returned
     * unchanged, and ".5" gives an empty string.
     */
    fun SensibleSpeedReading(speed: String): String {
        return if (speed.contains("."))
        {
            speed.substringBefore(".")
        }
        else
        {
            speed
        }
    }

    /**
     * Folds all steps into one JourneyResponse. It sums each step's distance and its duration in
     * minutes. It draws one polyline through every step's data points in order, and sets start and
     * end to the first and last point. For an empty step list only journey is set on the response.
     */
    fun processJourney(journey: Journey): JourneyResponse
    {
        val allJourneys = JourneyResponse()

        if (journey.journeys.size > 0)
        {
            val builder = LatLngBounds.Builder()
            var steps = 0
            // Times come from the first and last steps even when those steps have no points.
            allJourneys.startTime = journey.journeys[0].startTime
            allJourneys.finishTime = journey.journeys[journey.journeys.size - 1].endTime

            val options = PolylineOptions()

            var previousLng: LatLng? = null
            var hasSetLatLng = false

            var distance = 0.0
            var minutes = 0

            for (step in journey.journeys)
            {
                // Counts every step, including steps that contribute no points.
                steps++

                // do the distance
                distance += convertToDouble(step.distance)

                // do the time
                minutes += TimeAndDateHelper.instance.getMinutesFromStringTime(step.duration)

                for (data in step.data)
                {
                    // If no step has points, endLatLng stays null, and so do the bounds.
                    previousLng = LatLng(data.latitude, data.longitude)
                    if (!hasSetLatLng)
                    {
                        allJourneys.startLatLng = previousLng
                        hasSetLatLng = true
                    }
                    options.add(previousLng)
                    builder.include(previousLng)
                }
            }
            // The last point of the last step that had any points, not necessarily of the last
            // step.
            allJourneys.endLatLng = previousLng
            allJourneys.numberJourneys = steps

            allJourneys.driveTime = TimeAndDateHelper.instance.convertMinutesToStringTime(minutes)
            allJourneys.distance = distance
            allJourneys.polylineOptions = options
            // LatLngBounds.Builder.build throws when no point was included, so bounds are built
            // only after at least one point was added.
            allJourneys.latLngBounds = if (hasSetLatLng) builder.build() else null

        }

        allJourneys.journey = journey

        return allJourneys
    }

    /**
     * Parses like createJourneyObject's non-playback path but keeps empty steps. It also adds each
     * step's start-to-end span in milliseconds into Journey.duration and always turns playback
     * off. A malformed time string makes getDuration throw ParseException out of this method.
     */
    @Throws(ParseException::class)
    fun createFullJourneyObject(jsonToParse: String): Journey
    {
        log.LogLongEntry("Journey Data: " + jsonToParse)
        var jo = JSONObject()
        try {
            jo = JSONObject(jsonToParse)
        } catch (e: JSONException) {
            log.LogError("Died")
        }

        var services = JArray(jo, "services")
        if (services.length() == 0)
        {
            services = JArray(jo, "drivers")
        }

        if (services.length() > 0)
        {
            val serviceID = JString(services, 0)
            // Running total in milliseconds across steps; each step adds getDuration of its own
            // start and end, so gaps between steps are not counted.
            var duration : Long = 0
            val journeyCollection = JObject(jo, "journey_data")
            if (journeyCollection != null)
            {
                val specificJourney = JObject(journeyCollection, serviceID)
                val journeys = ArrayList<JourneyStep>()
                if (specificJourney != null)
                {
                    val journeysObject = JArray(specificJourney, "journeys")
                    val journeysCount = journeysObject.length()
                    for (i in 0 until journeysCount)
                    {
                        val steps = JObject(journeysObject, i)
                        if (steps != null)
                        {
                            val newJourneyStep = JourneyStep()
                            newJourneyStep.journeyDataList = ArrayList()
                            var lastTime = ""
                            newJourneyStep.startTime = ""
                            val journeyData = JArray(steps, "journey_data")
                            val journeyDataCount = journeyData.length()
                            for (j in 0 until journeyDataCount)
                            {
                                val currentLatLong = JObject(journeyData, j)
                                if (currentLatLong != null)
                                {
                                    if (j == 0)
                                    {
                                        newJourneyStep.startTime = JString(currentLatLong, "time_for_display")
                                    }
                                    lastTime = JString(currentLatLong, "time_for_display")
                                    val lng = JObject(currentLatLong, "lon")
                                    val lat = JObject(currentLatLong, "lat")
                                    if (lng != null && lat != null)
                                    {
                                        val lngValue = JDouble(lng, "_element")
                                        val latValue = JDouble(lat, "_element")
                                        val journeyDataItem = JourneyData(latValue, lngValue)
                                        newJourneyStep.journeyDataList.add(journeyDataItem)
                                    }
                                }
                            }
                            newJourneyStep.endTime = lastTime
                            // A step without readable points has empty times and adds no duration.
                            if (newJourneyStep.startTime.isNotEmpty() && newJourneyStep.endTime.isNotEmpty())
                            {
                                duration += getDuration(newJourneyStep.startTime, newJourneyStep.endTime)
                            }

                            journeys.add(newJourneyStep)
                        }
                    }

                    val journey = Journey()
                    journey.id = serviceID
                    // Unlike createJourneyObject, this always returns a Journey for a found
                    // service even if it has zero steps, with duration 0.
                    journey.showPlayback = false
                    journey.duration = duration
                    journey.journeys = journeys
                    return journey

                }
            }
        }
        return Journey()
    }

    /**
     * Same folding as processJourney, with two differences. endLatLng is cleared when the last
     * step's endTime is three characters or fewer. Drive time falls back to the parsed millisecond
     * duration when the step durations sum to zero minutes.
     */
    fun processFullJourney(journey: Journey): JourneyResponse
    {
        val allJourneys = JourneyResponse()

        if (journey.journeys.size > 0)
        {
            val builder = LatLngBounds.Builder()
            var steps = 0
            allJourneys.startTime = journey.journeys[0].startTime
            allJourneys.finishTime = journey.journeys[journey.journeys.size - 1].endTime

            val options = PolylineOptions()

            var previousLng: LatLng? = null
            var hasSetLatLng = false

            var distance = 0.0
            var minutes = 0

            for (step in journey.journeys)
            {
                steps++

                // do the distance
                distance += convertToDouble(step.distance)

                // do the time
                minutes += TimeAndDateHelper.instance.getMinutesFromStringTime(step.duration)

                for (data in step.data)
                {
                    previousLng = LatLng(data.latitude, data.longitude)
                    if (!hasSetLatLng)
                    {
                        allJourneys.startLatLng = previousLng
                        hasSetLatLng = true
                    }
                    options.add(previousLng)
                    builder.include(previousLng)
                }
            }
            // The length check mirrors createJourneyObject's playback rule: a short or empty final
            // end time leaves no end marker even though the polyline is still drawn.
            val previousStep = journey.journeys[journey.journeys.size - 1]
            log.Log("End time for last step: " + previousStep.endTime)
            if (previousStep.endTime.length > 3)
            {
                allJourneys.endLatLng = previousLng
            }
            else
            {
                allJourneys.endLatLng = null
            }
            allJourneys.numberJourneys = steps
            // Zero minutes also results when every step duration converts to 0, not only when
            // durations are missing.
            if (minutes == 0)
            {
                // journey.duration is narrowed to Int and divided by the constant with integer
                // division, so any remainder is dropped before formatting.
                allJourneys.driveTime = TimeAndDateHelper.instance.convertMinutesToStringTime(journey.duration.toInt()/Constants.MULTIPLIER_TO_TRANSFORM_MINUTE_MILLISECONDS)
            }
            else
            {
                allJourneys.driveTime = TimeAndDateHelper.instance.convertMinutesToStringTime(minutes)
            }
            allJourneys.distance = distance
            allJourneys.polylineOptions = options
            allJourneys.latLngBounds = if (hasSetLatLng) builder.build() else null

        }

        allJourneys.journey = journey

        return allJourneys
    }

    /**
     * Returns end minus start in milliseconds. Two times 30 minutes apart on the same day give
     * 1,800,000, and an end before the start gives a negative value. The formatter uses the
     * default locale.
     */
    @Throws(ParseException::class)
    private fun getDuration(start:String, end: String) : Long
    {
        // Both strings must match "dd/MM/yyyy HH:mm" exactly, for example "03/02/2021 14:05". A
        // shorter time makes parse throw ParseException, and that propagates out of
        // createFullJourneyObject; steps without readable points, whose times are empty, never
        // come here.
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val sDate = format.parse(start)
        val eDate = format.parse(end)

        return eDate.time - sDate.time
    }

    /**
     * Returns a static-map image URL only when the response's polyline has at least two points,
     * and the literal "Unknown" otherwise. A null polylineOptions or null point list counts as
     * zero points.
     */
    fun createJourneyURL(c: Context, journey: JourneyResponse): String
    {
        var polylineLength = 0
        if (journey.polylineOptions != null)
        {
            if (journey.polylineOptions!!.points != null)
            {
                polylineLength = journey.polylineOptions!!.points.size
            }
        }
        val toCall =
            if (polylineLength > 1)
            {
                // Width is three quarters of the screen width and height half of that. A
                // 1080-pixel screen gives 810 by 405, that is size "810x405". This is cached on
                // the shared instance, so later calls keep the first size.
                if (mapWidth == 0 || mapHeight == 0)
                {
                    mapWidth = (display.screenWidth * 0.75f).toInt()
                    mapHeight = mapWidth / 2
                }
                val size = mapWidth.toString() + "x" + mapHeight
                var original = "https://maps.googleapis.com/maps/api/staticmap?size=$size&maptype=roadmap&path=color:0xff0000|weight:5"
                if (journey.polylineOptions != null)
                {
                    if (journey.polylineOptions!!.points != null)
                    {
                        // The points go in as one Google encoded polyline after "enc:", keeping
                        // the URL far shorter than listing each coordinate.
                        original += "|enc:" + PolyUtil.encode(journey.polylineOptions!!.points)
                    }
                }
                "$original&key=" + c.getString(R.string.google_maps_key)
            }
            else
            {
                "Unknown"
            }
        // the API key is left out of the log
        LoggingService.sharedService.Log("URL: " + toCall.substringBefore("&key="))
        // For "Unknown" there is no "&key=", so substringBefore logs the whole string.
        return toCall
    }

    /**
     * Caps the fraction digits at p using a DecimalFormat in the default locale's pattern.
     * getShortFloat(12.3456, 2) gives "12.35", and grouping separators may appear for large
     * values.
     */
    fun getShortFloat(f: Double, p: Int): String
    {
        val numberFormat = DecimalFormat()
        numberFormat.maximumFractionDigits = p
        return numberFormat.format(f)
    }

    /**
     * Turns a type name or numeric string into an int code, then defers to the Int overload. The
     * name match is exact-case, so "speeding" falls back to code 2 and gets the default
     * speeding_low pin.
     */
    fun findPinFor(type: String, severity: String): Int
    {
        return findPinFor(intFromStringMapHelper(type), severity)
    }

    /**
     * Picks a notification pin for a numeric type. Only type 1 looks at severity: High and Medium
     * get their own icons, and every other severity gets ic_speeding_low. Any type not listed also
     * gets ic_speeding_low.
     */
    fun findNotificationPinFor(type: Int, severity: EventSeverity): Int
    {
        return when(type)
        {
            3 ->
            {
                R.drawable.ic_ooh_start
            }
            4 ->
            {
                R.drawable.ic_power_pin
            }
            2 ->
            {
                R.drawable.ic_idle_pin
            }
            6 ->
            {
                R.drawable.ic_geo_pin
            }
            1 ->
            {
                when(severity)
                {
                    EventSeverity.High_Severity ->
                    {
                        R.drawable.ic_speeding_high
                    }
                    EventSeverity.Medium_Severity ->
                    {
                        R.drawable.ic_speeding_medium
                    }
                    else ->
                    {
                        R.drawable.ic_speeding_low
                    }
                }
            }
            else ->
            {
                R.drawable.ic_speeding_low
            }
        }
    }

    /**
     * String-severity variant of the notification lookup. It parses the severity with
     * intFromStringMapHelper, so "HIGH" or "0" give ic_speeding_high and "MEDIUM" or "1" give
     * ic_speeding_medium for type 1. Anything else gives ic_speeding_low.
     */
    fun findNotificationPinFor(type: Int, severity: String): Int
    {
        var returnValue = R.drawable.ic_speeding_low
        val severityInt = intFromStringMapHelper(severity)
        when (type)
        {
            3 ->
            {
                returnValue = R.drawable.ic_ooh_start
            }
            4 ->
            {
                returnValue = R.drawable.ic_power_pin
            }
            2 ->
            {
                returnValue = R.drawable.ic_idle_pin
            }
            6 ->
            {
                returnValue = R.drawable.ic_geo_pin
            }
            1 ->
            {
                when(severityInt)
                {
                    0 ->
                    {
                        returnValue = R.drawable.ic_speeding_high
                    }
                    1 ->
                    {
                        returnValue = R.drawable.ic_speeding_medium
                    }
                    else ->
                    {
                        returnValue = R.drawable.ic_speeding_low
                    }
                }
            }
        }

        return returnValue
    }

    /**
     * Upper-cases the name in the default locale, then uses the fixed severity "2", which maps to
     * the low icon. "Braking" gives braking_low. An unknown name passes code 1, which no branch
     * matches, so it gets speeding_low.
     */
    fun findPinFor(type: String): Int
    {
        return when (type.uppercase(Locale.getDefault()))
        {
            "SPEEDING" -> findPinFor(13, "2")
            "BRAKING" -> findPinFor(52, "2")
            "ACCELERATION" -> findPinFor(51, "2")
            "IDLING" -> findPinFor(11, "2")
            "CORNERING" -> findPinFor(99, "2")
            else -> findPinFor(1, "2")
        }
    }

    /**
     * Uses the event code table 13, 52, 51, 11 and 99. Severity "0"/"HIGH" and "1"/"MEDIUM" choose
     * the high and medium icons, and every other severity chooses low. Idling (11) ignores
     * severity. Any other code returns speeding_low.
     */
    fun findPinFor(type: Int, severity: String): Int
    {
        val severityInt = intFromStringMapHelper(severity)
        var returnValue = R.drawable.speeding_low
        when (type)
        {
            13 ->
            {
                when (severityInt)
                {
                    0 ->
                    {
                        returnValue = R.drawable.speeding_high
                    }
                    1 ->
                    {
                        returnValue = R.drawable.speeding_medium
                    }
                    else ->
                    {
                        returnValue = R.drawable.speeding_low
                    }
                }
            }
            52 ->
            {
                when (severityInt)
                {
                    0 ->
                    {
                        returnValue = R.drawable.braking_high
                    }
                    1 ->
                    {
                        returnValue = R.drawable.braking_medium
                    }
                    else ->
                    {
                        returnValue = R.drawable.braking_low
                    }
                }
            }
            51 ->
            {
                when (severityInt)
                {
                    0 ->
                    {
                        returnValue = R.drawable.acceleration_high
                    }
                    1 ->
                    {
                        returnValue = R.drawable.acceleration_medium
                    }
                    else ->
                    {
                        returnValue = R.drawable.acceleration_low
                    }
                }
            }
            11 ->
            {
                returnValue = R.drawable.idling
            }
            99 ->
            {
                when (severityInt)
                {
                    0 ->
                    {
                        returnValue = R.drawable.cornering_high
                    }
                    1 ->
                    {
                        returnValue = R.drawable.cornering_medium
                    }
                    else ->
                    {
                        returnValue = R.drawable.cornering_low
                    }
                }
            }
        }
        return returnValue
    }

    /**
     * One table serves both event names and severity names, matched exactly by case. Other strings
     * are parsed as integers, so "-5" gives -5. Text that does not parse, such as " 1" with a
     * space or "high", gives 2, which every caller treats as low.
     */
    private fun intFromStringMapHelper(number: String): Int
    {
        return when (number)
        {
            "SPEEDING" -> 13
            "BRAKING" -> 52
            "ACCELERATION" -> 51
            "IDLING" -> 11
            "CORNERING" -> 99
            "HIGH" -> 0
            "MEDIUM" -> 1
            "LOW" -> 2
            else ->
            {
                try
                {
                    Integer.parseInt(number)
                }
                catch (e: Exception)
                {
                    2
                }
            }
        }
    }

    /**
     * Builds a response from the newer JourneyBase model. Each event is converted into
     * journeyDataList and also added as a polyline point. Distance is fixed at 0.0 and driveTime
     * is not set. The end-point rule matches processFullJourney.
     */
    fun processJourneyBase(journey: JourneyBase): JourneyResponse
    {
        val allJourneys = JourneyResponse()

        if (journey.journeyList.count() > 0)
        {
            val builder = LatLngBounds.Builder()
            var steps = 0
            allJourneys.startTime = journey.journeyList[0].startTime
            allJourneys.finishTime = journey.journeyList[journey.journeyList.count() - 1].endTime

            val options = PolylineOptions()

            var previousLng: LatLng? = null
            var hasSetLatLng = false

            for (step in journey.journeyList)
            {
                steps++

                for (event in step.eventList)
                {
                    // journeyDataList keeps every event of every step in order, so it lines up
                    // one-to-one with the polyline points.
                    allJourneys.journeyDataList.add(event.convertJourneyEvent())
                    previousLng = LatLng(event.lat, event.lon)
                    if (!hasSetLatLng)
                    {
                        allJourneys.startLatLng = previousLng
                        hasSetLatLng = true
                    }
                    options.add(previousLng)
                    builder.include(previousLng)
                }
            }
            val previousStep = journey.journeyList[journey.journeyList.size - 1]
            log.Log("End time for last step: " + previousStep.endTime)
            if (previousStep.endTime.length > 3)
            {
                allJourneys.endLatLng = previousLng
            }
            else
            {
                allJourneys.endLatLng = null
            }
            allJourneys.numberJourneys = steps
            allJourneys.distance = 0.0
            allJourneys.polylineOptions = options
            allJourneys.latLngBounds = if (hasSetLatLng) builder.build() else null
        }

        allJourneys.journeyBase = journey

        return allJourneys
    }

    /**
     * Maps a severity to its word resource. "HIGH" or "0" give wrd_high and "MEDIUM" or "1" give
     * wrd_medium. Anything else, including "LOW", "2" and unparseable text, gives wrd_low.
     */
    fun findTextForSeverity(severity: String): Int
    {
        val severityInt = intFromStringMapHelper(severity)
        var returnValue = R.string.wrd_low
        when (severityInt)
        {
            0 ->
            {
                returnValue = R.string.wrd_high
            }
            1 ->
            {
                returnValue = R.string.wrd_medium
            }
        }
        return returnValue
    }

    /**
     * A separate single-number code table in which each code already encodes both kind and
     * severity, for example 9 to 11 for braking low to high. Here 11 means braking_high, not
     * idling as in the two-argument overload. Codes outside 2 and 4–14 give speeding_low.
     */
    fun findPinFor(type: Int): Int
    {
        var returnValue = R.drawable.speeding_low
        when (type)
        {
            4 ->
            {
                returnValue = R.drawable.speeding_medium
            }
            5 ->
            {
                returnValue = R.drawable.speeding_high
            }
            6 ->
            {
                returnValue = R.drawable.acceleration_low
            }
            7 ->
            {
                returnValue = R.drawable.acceleration_medium
            }
            8 ->
            {
                returnValue = R.drawable.acceleration_high
            }
            9 ->
            {
                returnValue = R.drawable.braking_low
            }
            10 ->
            {
                returnValue = R.drawable.braking_medium
            }
            11 ->
            {
                returnValue = R.drawable.braking_high
            }
            12 ->
            {
                returnValue = R.drawable.cornering_low
            }
            13 ->
            {
                returnValue = R.drawable.cornering_medium
            }
            14 ->
            {
                returnValue = R.drawable.cornering_high
            }
            2 ->
            {
                returnValue = R.drawable.idling
            }
        }
        return returnValue
    }

}
