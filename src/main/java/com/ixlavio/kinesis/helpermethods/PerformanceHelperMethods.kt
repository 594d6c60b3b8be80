package com.ixlavio.kinesis.helpermethods

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.ixlavio.kinesis.R

/*
 * Event types used by the driver performance screens: 13 speeding, 51 acceleration, 52 braking,
 * 11 idling and 99 cornering.
 */

/**
 * Turns an idle duration in seconds into a clock: "MM:SS" under an hour, "HH:MM:SS" from an hour
 * up. Zero, or text that is not a number, gives "00:00".
 */
fun GetIdlingScore(value: String): String {
    // Decimal seconds are truncated ("59.9" gives "00:59"), and negative values also give "00:00".
    val seconds = value.trim().toDoubleOrNull()?.toLong() ?: 0L
    if (seconds <= 0L) {
        return "00:00"
    }
    val hours = seconds / 3600
    // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
    val minutes = (seconds / 60) % 60
    val rest = seconds % 60
    return if (hours > 0) {
        String.format("%02d:%02d:%02d", hours, minutes, rest)
    } else {
        String.format("%02d:%02d", minutes, rest)
    }
}

/** The display name of an event from the server's event_type_text; unknown texts are shown as they are. */
fun getEventName(context: Context?, eventTypeText: String): String {
    if (context == null) {
        return eventTypeText
    }
    // Upper-cased so the match ignores case. The first match wins, so text containing both SPEED
    // and BRAK is named speeding.
    val text = eventTypeText.uppercase()
    val name = when {
        text.contains("SPEED") -> R.string.event_name_speeding
        text.contains("BRAK") -> R.string.event_name_braking
        text.contains("ACCEL") -> R.string.event_name_acceleration
        text.contains("CORNER") -> R.string.event_name_cornering
        text.contains("IDL") -> R.string.event_name_idling
        else -> return eventTypeText
    }
    return context.getString(name)
}

@DrawableRes
fun iconForEvent(type: Int): Int {
    return when (type) {
        11 -> R.drawable.event_icon_idling
        51 -> R.drawable.event_icon_acceleration
        52 -> R.drawable.event_icon_braking
        99 -> R.drawable.event_icon_cornering
        else -> R.drawable.event_icon_speeding
    }
}

@StringRes
fun titleForEvent(type: Int): Int {
    return when (type) {
        11 -> R.string.event_title_idling
        51 -> R.string.event_title_acceleration
        52 -> R.string.event_title_braking
        99 -> R.string.event_title_cornering
        else -> R.string.event_title_speeding
    }
}

@StringRes
fun shortTitleForEvent(type: Int): Int {
    return when (type) {
        11 -> R.string.event_name_idling
        51 -> R.string.event_name_acceleration
        52 -> R.string.event_name_braking
        99 -> R.string.event_name_cornering
        else -> R.string.event_name_speeding
    }
}
