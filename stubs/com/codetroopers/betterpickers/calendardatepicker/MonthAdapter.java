// Stand-in for betterpickers' com.codetroopers.betterpickers.calendardatepicker.MonthAdapter (the library is
// served only for the old support library, not androidx). Only its CalendarDay, a day used for the selectable
// range of the stand-in CalendarDatePickerDialogFragment, is used by the app.
package com.codetroopers.betterpickers.calendardatepicker;

import java.util.Calendar;

public class MonthAdapter {
    private MonthAdapter() {
    }

    /**
     * Unlike betterpickers' CalendarDay, this one has no year, month, day constructor.
     */
    public static class CalendarDay {
        final int year;
        final int month;
        final int day;

        /** Today. */
        public CalendarDay() {
            this(System.currentTimeMillis());
        }

        /** The day (in the device's time zone) that contains the instant. */
        public CalendarDay(long timeInMillis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeInMillis);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        /** Midnight at the start of the day, in the device's time zone. */
        public long getDateInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month, day, 0, 0, 0);
            return c.getTimeInMillis();
        }

        /** The last millisecond of the day. */
        long getEndOfDayInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month, day, 0, 0, 0);
            c.add(Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis() - 1;
        }
    }
}
