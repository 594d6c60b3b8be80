package com.ixlavio.kinesis.interfaces;

/**
 * Told when the user picks a whole day of journeys (its UTC start and end, duration in seconds and
 * formatted total distance).
 */
public interface JourneyHistorySelectionInterface {
    /**
     * duration is in whole seconds; distance arrives as display text, not as a number.
     */
    void SelectWithDates(String start, String end, int duration, String distance);
}
