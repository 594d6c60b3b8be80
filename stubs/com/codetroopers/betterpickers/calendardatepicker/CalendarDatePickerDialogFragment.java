// Stand-in for betterpickers' com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
// (the library is served only for the old support library, and this app is on androidx). An androidx
// DialogFragment with the builder-style setters the app calls: it shows a header, an android.widget.DatePicker
// kept to the range set, and Cancel/Done buttons (tagged "cancel" and "done"); Done hands the picked date to the
// OnDateSetListener (month from 0, as Calendar) and closes the dialog.
package com.codetroopers.betterpickers.calendardatepicker;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Nothing is written to the saved instance state, so a dialog rebuilt after a configuration
     * change opens on today again. Betterpickers' dialog keeps the picked date across that.
     */
    private OnDateSetListener onDateSetListener;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private int year;
    private int month;
    private int day;
    private MonthAdapter.CalendarDay minDate;
    private MonthAdapter.CalendarDay maxDate;
    private String doneText;
    private String cancelText;
    private String headerText;
    private DatePicker datePicker;

    public CalendarDatePickerDialogFragment() {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setFirstDayOfWeek(int startOfWeek) {
        this.firstDayOfWeek = startOfWeek;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        return this;
    }

    /** Either end may be null, for no limit on that side. */
    public CalendarDatePickerDialogFragment setDateRange(MonthAdapter.CalendarDay startDate, MonthAdapter.CalendarDay endDate) {
        this.minDate = startDate;
        this.maxDate = endDate;
        return this;
    }

    public CalendarDatePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public CalendarDatePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CalendarDatePickerDialogFragment setHeaderText(String text) {
        this.headerText = text;
        return this;
    }

    public CalendarDatePickerDialogFragment setThemeCustom(int styleResId) {
        setStyle(DialogFragment.STYLE_NORMAL, styleResId);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        if (headerText != null) {
            TextView header = new TextView(context);
            header.setText(headerText);
            header.setTextSize(18);
            header.setPadding(pad, pad, pad, pad / 2);
            header.setTag("header");
            root.addView(header);
        }

        datePicker = new DatePicker(context);
        datePicker.setTag("date_picker");
        if (minDate != null) datePicker.setMinDate(minDate.getDateInMillis());
        if (maxDate != null) datePicker.setMaxDate(maxDate.getEndOfDayInMillis());
        datePicker.setFirstDayOfWeek(firstDayOfWeek);
        int[] shown = clampToRange(year, month, day);
        datePicker.updateDate(shown[0], shown[1], shown[2]);
        root.addView(datePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(cancelText != null ? cancelText : context.getString(android.R.string.cancel));
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> dismiss());
        Button done = new Button(context);
        done.setText(doneText != null ? doneText : context.getString(android.R.string.ok));
        done.setTag("done");
        done.setOnClickListener(v -> onDone());
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        datePicker = null;
    }

    private void onDone() {
        DatePicker picker = datePicker;
        if (picker != null) {
            int[] picked = clampToRange(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            year = picked[0];
            month = picked[1];
            day = picked[2];
        }
        if (onDateSetListener != null) onDateSetListener.onDateSet(this, year, month, day);
        dismiss();
    }

    /** The day moved into the range set, if it falls outside. */
    private int[] clampToRange(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, 0, 0, 0);
        long t = c.getTimeInMillis();
        if (minDate != null && t < minDate.getDateInMillis()) {
            return new int[]{minDate.year, minDate.month, minDate.day};
        }
        if (maxDate != null && t > maxDate.getDateInMillis()) {
            return new int[]{maxDate.year, maxDate.month, maxDate.day};
        }
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }
}
