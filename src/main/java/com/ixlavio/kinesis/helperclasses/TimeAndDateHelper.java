package com.ixlavio.kinesis.helperclasses;

import android.content.Context;

import com.ixlavio.kinesis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time conversions. Journey dates are what the backend takes and returns
 * ("yyyy-MM-dd'T'HH:mm:ss", UTC); display dates are local.
 */
public class TimeAndDateHelper {

    /**
     * One shared instance; getInstance() returns this same object.
     */
    public static final TimeAndDateHelper instance = new TimeAndDateHelper();

    public static final String JOURNEY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_DAY_FORMAT = "EEEE d MMMM yyyy";
    /**
     * The order matters: the journey format is tried first and "dd/MM/yyyy" second.
     */
    private static final String[] INPUT_FORMATS = {JOURNEY_DATE_FORMAT, "dd/MM/yyyy"};

    public static TimeAndDateHelper getInstance() {
        return instance;
    }

    /** Parses a journey date or a report's "dd/MM/yyyy", read in the given zone; null if neither fits. */
    public Date parse(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : INPUT_FORMATS) {
            // A new formatter on each pass, because one SimpleDateFormat must not be shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            // Out-of-range fields such as month 13 fail here instead of rolling over into the next
            // year.
            format.setLenient(false);
            try {
                // parse(String) may stop before the end of the text, so trailing text is ignored.
                // For example, "2020-05-04T10:00:00Z" still parses.
                Date date = format.parse(value);
                if (date != null && format.format(date).length() > 0) {
                    return date;
                }
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        // Null text, blank text, or text that fits neither pattern.
        return null;
    }

    private String format(Date date, String pattern, TimeZone zone) {
        // The default locale gives day and month names in the device's language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(date);
    }

    /** A local date/time from the date picker ("yyyy-MM-dd'T'HH:mm:ss") as a UTC journey date. */
    public String convertDatePickerToJourneyDate(String pickerDate) {
        // The picker's text is read in the device zone and written out in UTC. For example,
        // "2020-05-04T00:00:00" at UTC+1 becomes "2020-05-03T23:00:00".
        Date date = parse(pickerDate, TimeZone.getDefault());
        if (date == null) {
            // Unreadable input, including null, is handed back unchanged.
            return pickerDate;
        }
        SimpleDateFormat format = new SimpleDateFormat(JOURNEY_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A UTC date as a journey date. */
    public String convertDateToJourneyDate(String date) {
        // This also normalises report dates: "04/05/2020" becomes "2020-05-04T00:00:00".
        Date parsed = parse(date, TimeZone.getTimeZone("UTC"));
        if (parsed == null) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat(JOURNEY_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(parsed);
    }

    /** The local day of a UTC journey date, e.g. "Monday 4 May 2020"; same form as getTodaysDate. */
    public String getDateFromJourneyDate(String journeyDate, Context context) {
        // The local day can differ from the UTC one near midnight. For example,
        // "2020-05-04T23:30:00" at UTC+2 shows as Tuesday 5 May.
        Date date = parse(journeyDate, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            // Unreadable text is shown as it is. Null gives "".
            return journeyDate == null ? "" : journeyDate;
        }
        return format(date, DISPLAY_DAY_FORMAT, TimeZone.getDefault());
    }

    public String getTodaysDate(Context context) {
        return format(new Date(), DISPLAY_DAY_FORMAT, TimeZone.getDefault());
    }

    /** A report's date text (UTC) as a local "dd/MM/yyyy HH:mm". */
    public String getDateFromReport(String reportDate, Context context) {
        Date date = parse(reportDate, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return reportDate == null ? "" : reportDate;
        }
        return format(date, "dd/MM/yyyy HH:mm", TimeZone.getDefault());
    }

    /** "HH:mm" or "HH:mm:ss" (or plain minutes) to minutes; 0 when unreadable. */
    public int getMinutesFromStringTime(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        try {
            if (parts.length == 1) {
                // A single number is taken as minutes and rounded: "2.5" gives 3.
                return (int) Math.round(Double.parseDouble(parts[0]));
            }
            // Anything after the minutes is ignored, so "01:30:59" gives 90.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Minutes as "HH:mm", e.g. 62 -> "01:02". */
    public String convertMinutesToStringTime(int minutes) {
        // Hours are not wrapped at 24: 1500 gives "25:00".
        int hours = minutes / 60;
        int rest = minutes % 60;
        return String.format(Locale.US, "%02d:%02d", hours, rest);
    }

    /** A duration in seconds as "<value> <unit>": "25 min" under an hour, else "1:05 hrs". */
    public String transformSecondsToUnitsStringWithLocaleAndConfig(Number seconds, Context context) {
        // Rounded to the nearest minute. 3570 seconds is 59.5, which rounds to 60 and gives "1:00
        // hrs". 3899 seconds gives "1:05 hrs".
        long totalMinutes = Math.round(seconds.doubleValue() / 60.0);
        if (totalMinutes < 60) {
            return totalMinutes + " min";
        }
        return String.format(Locale.getDefault(), "%d:%02d hrs", totalMinutes / 60, totalMinutes % 60);
    }

    /** The local clock time that many minutes from now, as "<time> <suffix>", e.g. "2:05 PM". */
    public String convertMinutesToNowTime(Number minutes) {
        Calendar calendar = Calendar.getInstance();
        // Minutes are converted to seconds so that fractions count: 1.5 adds 90 seconds.
        calendar.add(Calendar.SECOND, (int) Math.round(minutes.doubleValue() * 60));
        return format(calendar.getTime(), "h:mm a", TimeZone.getDefault());
    }

    /** The label of a preset date range id (11 today, 12 yesterday, 13 previous 7 days). */
    public int getReadableRange(int range) {
        // Id 14 is handled too. Any other id falls back to the generic date range label.
        switch (range) {
            case 11:
                return R.string.today;
            case 12:
                return R.string.yesterday;
            case 13:
                return R.string.wrd_previous7days_label;
            case 14:
                return R.string.vd_thirty_days;
            default:
                return R.string.date_range;
        }
    }
}
