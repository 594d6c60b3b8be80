package com.ixlavio.kinesis.helperclasses;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The preset date ranges a date picker offers, by the picker's index, as the date_preset ids sent
 * to the server (11 today, 12 yesterday, 13 previous 7 days, 14 previous 30 days), and the days
 * the chosen one covers.
 */
public abstract class PresetRangeHelper {

    private final int[] rangeIds;
    protected int dateRangeIndex;
    protected int currentDateRange;

    /**
     * rangeIds maps each picker index to a date_preset id. defaultIndex must be a valid index into
     * it, or construction throws ArrayIndexOutOfBoundsException.
     */
    protected PresetRangeHelper(int defaultIndex, int... rangeIds) {
        this.rangeIds = rangeIds;
        dateRangeIndex = defaultIndex;
        currentDateRange = rangeIds[defaultIndex];
    }

    public int getCurrentDateRange() { return currentDateRange; }
    public void setCurrentDateRange(int currentDateRange) { this.currentDateRange = currentDateRange; }

    /** Picks a preset range by the picker's index. */
    public void SetDateRange(int index) {
        dateRangeIndex = index;
        // An index outside rangeIds throws ArrayIndexOutOfBoundsException. dateRangeIndex is
        // assigned on the line before, so it already holds that index.
        currentDateRange = rangeIds[index];
    }

    /** First and last day of the current preset range, as local calendars. */
    protected Calendar[] presetRange() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The clone is taken after the time is zeroed, so end starts on the same day. It then runs
        // to 23:59:59, with milliseconds left at 0.
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        // Id 11 and any unknown id leave today as both the first and the last day.
        if (currentDateRange == 12) {
            start.add(Calendar.DAY_OF_MONTH, -1);
            end.add(Calendar.DAY_OF_MONTH, -1);
        } else if (currentDateRange == 13) {
            // Six days back plus today makes seven. For example, on the 10th the range runs from
            // the 4th to the 10th.
            start.add(Calendar.DAY_OF_MONTH, -6);
        } else if (currentDateRange == 14) {
            // Twenty-nine days back plus today makes thirty days.
            start.add(Calendar.DAY_OF_MONTH, -29);
        }
        return new Calendar[]{start, end};
    }

    protected static SimpleDateFormat journeyFormat(boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(TimeAndDateHelper.JOURNEY_DATE_FORMAT, Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /** Local start of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String StartDateForJourneysForDate() {
        return journeyFormat(false).format(presetRange()[0].getTime());
    }

    /** Local end of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String EndDateForJourneysForDate() {
        return journeyFormat(false).format(presetRange()[1].getTime());
    }
}
