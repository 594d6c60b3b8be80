package com.ixlavio.kinesis.helpermethods

import android.content.Context
import android.os.Build

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportDisplayColours

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/** Converts a String into a Double working around exceptions */
fun convertToDouble(value: String?): Double {
    // Null and unparsable input both give 0.0, so a real zero cannot be told apart from a failure.
    val output = 0.0
    if (value != null) {
        try {
            return value.toDouble()
        } catch (e: NumberFormatException) {
            e.message?.let { LoggingService.getSharedService().LogError(it) }
        }
    }
    return output
}

/** Converts a String into a Int working around exceptions */
fun convertToInt(value: String?, output: Int = 0): Int {
    var transformedValue = output
    if (value != null) {
        try {
            transformedValue = value.toInt()
        } catch (e: NumberFormatException) {
            e.message?.let { LoggingService.getSharedService().LogError(it) }
        }
    }
    return transformedValue
}

/** Converts a String into a Long working around exceptions */
fun convertToLong(value: String?, output: Long = 0): Long {
    var transformedValue = output
    if (value != null) {
        try {
            transformedValue = value.toLong()
        } catch (e: NumberFormatException) {
            e.message?.let { LoggingService.getSharedService().LogError(it) }
        }
    }
    return transformedValue
}

/** Converts a string of the distance unit constants into the matching metric or imperial parameter units */
fun transformUnits(unit: String): String {
    var unitCode = ""
    // Throws NumberFormatException on a non-numeric unit; any code other than metres or kilometres
    // maps to imperial.
    when (unit.toInt()) {
        Constants.DISTANCE_UNIT_METRES -> unitCode = Constants.DISTANCE_PARAMETER_UNITS_METRIC
        Constants.DISTANCE_UNIT_KILOMETRES -> unitCode = Constants.DISTANCE_PARAMETER_UNITS_METRIC
        else -> unitCode = Constants.DISTANCE_PARAMETER_UNITS_IMPERIAL
    }
    return unitCode
}

/** Reads the string resources for the user's preferred suffix for miles or km */
fun getSuffixDistance(context: Context): String {
    var output = ""
    // Any stored value other than the miles code, including none, falls back to km.
    if (SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Distance_Unit) ==
                    Constants.DISTANCE_UNIT_MILES.toString()) {
        output = context.resources.getString(R.string.text_jhf_miles)
    } else {
        output = context.resources.getString(R.string.text_jhf_km)
    }
    return output
}

/** Reads the string resources for the user's preferred speed suffix, mph or kph */
fun getSuffixDistanceMeasure(context: Context): String {
    var output = ""
    if (SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Distance_Unit) ==
                    Constants.DISTANCE_UNIT_MILES.toString()) {
        output = context.resources.getString(R.string.mph)
    } else {
        output = context.resources.getString(R.string.kph)
    }
    return output
}

/** Reads the string resources for the user's preferred short suffix for miles or km */
fun getShortSuffixDistance(context: Context): String {
    var output = ""
    if (SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Distance_Unit) ==
                    Constants.DISTANCE_UNIT_MILES.toString()) {
        output = context.resources.getString(R.string.short_miles)
    } else {
        // The short km suffix reuses the full km string.
        output = context.resources.getString(R.string.text_jhf_km)
    }
    return output
}

/**
 * Converts a Distance value in meters to formatted distance with respect to locale and units of
 * measure
 *
 * @param meters is a distance in meters to be transformed
 */
fun transformMetersToUnitsStringWithLocaleAndConfig(
        meters: Double,
        locale: Locale,
        context: Context
): String {
    // The km value is always computed and then replaced when miles are selected.
    val units: Double = meters / Constants.DIVISOR_TO_TRANSFORM_METERS_KM
    var metresAssigned = units

    if (SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Distance_Unit) ==
                    Constants.DISTANCE_UNIT_MILES.toString()) {
        // The miles value is taken from the raw meters, not from the km result.
        metresAssigned = meters * Constants.MULTIPLIER_TO_TRANSFORM_METERS_MILES
    }
    return transformUnitsStringWithLocaleAndConfig(metresAssigned, locale, context)
}

/**
 * Formats a Distance value in miles or km to a String with respect to locale and units of measure
 *
 * @param units is a distance in miles or km to be formatted
 */
fun transformUnitsStringWithLocaleAndConfig(
        units: Double,
        locale: Locale,
        context: Context
): String {
    // Rounds half up to one decimal before the locale format, so 2.45 becomes 2.5 and shows as
    // "2.5" or "2,5" followed by the suffix.
    return NumberFormat.getInstance(locale)
                   .format(BigDecimal(units).setScale(1, RoundingMode.HALF_UP).toDouble()) +
            " " + getSuffixDistance(context)
}

/** Turn an event score from String to int obfuscating exceptions and returning an error value */
fun EventScoreToInt(value: String): Int {
    // Returns -1 on bad input, which is the same value the colour functions treat as invalid.
    return try {
        value.toInt()
    } catch (e: NumberFormatException) {
        e.message?.let { LoggingService.getSharedService().LogError(it) }
        -1
    }
}

/** Turn an event score from String to a colour obfuscating exceptions and using an error value */
fun EventScoreToColour(context: Context, value: String): Int {
    // A parse failure becomes -1, which gives transparent.
    return try {
        EventScoreToColour(context, value.toInt())
    } catch (e: NumberFormatException) {
        e.message?.let { LoggingService.getSharedService().LogError(it) }
        EventScoreToColour(context, -1)
    }
}


/** Turn an event score to a colour; negative scores give transparent (0) */
fun EventScoreToColour(context: Context, i: Int): Int{
    // Bands: below 0 gives transparent, 0-24 red, 25-49 orange, 50-74 yellow, and 75 and above
    // green, with no upper cap.
    LoggingService.getSharedService().Log("i: $i")

    val  colourID = when {
        i < 0 -> {

            LoggingService.getSharedService().Log("Transparent")
            // Returns straight out of the function, so transparent skips the resource lookup
            // below.
            return 0
        }
        i < 25 -> {
            LoggingService.getSharedService().Log("strong_red")
            R.color.strong_red
        }
        i < 50 -> {
            LoggingService.getSharedService().Log("strong_orange")
            R.color.strong_orange
        }
        i < 75 -> {
            LoggingService.getSharedService().Log("strong_yellow")
            R.color.strong_yellow
        }
        else -> {
            LoggingService.getSharedService().Log("strong_green")
            R.color.strong_green
        }
    }

    // The Theme-aware getColor overload exists from API 23; older devices use the deprecated one.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getColor(colourID, null)
    } else {
        context.resources.getColor(colourID)
    }
}

/** Turn an event score from String to a colour object obfuscating exceptions and using an error value */
fun EventScoreToColourObject(value: String): DetailedReportDisplayColours {
    // A parse failure becomes -1, which gives the grey object.
    return try {
        EventScoreToColourObject(value.toInt())
    } catch (e: NumberFormatException) {
        e.message?.let { LoggingService.getSharedService().LogError(it) }
        EventScoreToColourObject(-1)
    }
}

/**
 * Return a DetailedReportDisplayColours object with appropriate colors for a score between 0 and
 * 100 inclusive When passed other values it is assumed that the event was invalid and tinted grey
 */
fun EventScoreToColourObject(i: Int): DetailedReportDisplayColours {
    // Unlike the Int colour version, scores above 100 are also treated as invalid and shown grey.
    if (i < 0 || i > 100)
            return DetailedReportDisplayColours(
                    "",
                    "Ever So Grey",
                    "",
                    R.color.strong_grey,
                    R.color.light_grey
            )
    if (i < 25) {
        return DetailedReportDisplayColours("","Ever So Red","",R.color.strong_red,R.color.light_red)
    }
    if (i < 50) {
        return DetailedReportDisplayColours("","Ever So Amber","",R.color.strong_orange,R.color.light_orange)
    }
    if (i < 75) {
        return DetailedReportDisplayColours("","Ever So Yellow","",R.color.strong_yellow,R.color.light_yellow)
    }
    return DetailedReportDisplayColours("","Ever So Green","",R.color.strong_green,R.color.light_green)
}

/**
 * Uses the default locale, so the decimal separator varies; 3.14159.format(2) gives "3.14" in an
 * English locale.
 */
fun Double.format(digits: Int) = String.format("%.${digits}f", this)
