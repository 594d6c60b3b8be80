/*
 * Maps size and time option values to 1-based section indices and back. Values not in the tables
 * give section 0.
 */
package com.ixlavio.kinesis.helpermethods

fun getSectionFromSize(size: Int): Int {
    when (size) {
        10 -> return 1
        15 -> return 2
        25 -> return 3
        50 -> return 4
        100 -> return 5
        else -> return 0
    }
}

fun getSectionFromTime(size: Int): Int {
    when (size) {
        60000 -> return 1
        120000 -> return 2
        300000 -> return 3
        else -> return 0
    }
}

/**
 * Any section outside 1–5 gives 5, which getSectionFromSize maps back to 0, so the default does
 * not round-trip.
 */
fun getSizeFromSection(section: Int): Int {
    when (section) {
        1 -> return 10
        2 -> return 15
        3 -> return 25
        4 -> return 50
        5 -> return 100
        else -> return 5
    }
}

fun getTimeFromSection(section: Int): Int {
    when (section) {
        1 -> return 60000
        2 -> return 120000
        3 -> return 300000
        else -> return 30000
    }
}
