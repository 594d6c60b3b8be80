/*
 * Lets the user choose a date range for journey history, either through three preset buttons or a
 * custom start and end picked in calendar dialogs, and then navigates on. The preset buttons pass
 * a numeric code to history.SetDateRange and clear any explicit dates. For a custom range, the
 * custom button shows a panel whose start and end labels open a CalendarDatePickerDialogFragment
 * through PopCalendar, with this fragment as its listener. onDateSet hands the pick to
 * CloseCalendar, which rewrites startDateValue or endDateValue and refreshes the labels. The OK
 * button then copies both values into history. currentlySelectedCalendar carries which label was
 * tapped from PopCalendar to CloseCalendar.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import kotlinx.android.synthetic.main.fragment_date_picker.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class JourneyHistoryDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Both values are kept as strings and re-parsed with outgoingDateFormat, so they must match
     * "yyyy-MM-dd'T'HH:mm:ss" or SimpleDateFormat.parse throws a ParseException.
     */
    private var startDateValue: String = JourneyHistoryHelper.instance.StartDateForJourneysForDate()
    private var endDateValue: String = JourneyHistoryHelper.instance.EndDateForJourneysForDate()

    private var startDateText: TextView? = null
    private var endDateText: TextView? = null

    private var dateChooser: LinearLayout? = null

    private var calendarLayout: LinearLayout? = null
    private var calendar: CalendarView? = null

    /**
     * PopCalendar sets this to 1 for the start label and 2 for the end label; CloseCalendar treats
     * any value other than 1 as the end.
     */
    private var currentlySelectedCalendar: Int = 0

    private val outgoingDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * The time is a quoted literal, so any time on a given day formats as that day at 00:00:00
     * here (23:59:59 below), and the result still parses with outgoingDateFormat.
     */
    private val outgoingStartDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'00:00:00")
    private val outgoingEndDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")

    /**
     * A day-first default that onCreateView replaces.
     */
    var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_date_picker, container, false)
        // The three presets pass 2 (today), 1 (yesterday) and 0 (last seven days);
        // history.SetDateRange interprets the code.
        v?.today_button?.setOnClickListener {
            it?.fsSend(fragmentID, "Today")
            SelectDate(2)
        }
        v?.yesterday_button?.setOnClickListener {
            it?.fsSend(fragmentID, "Yesterday")
            SelectDate(1)
        }
        v?.seven_day_button?.setOnClickListener {
            it?.fsSend(fragmentID, "Last week")
            SelectDate(0)
        }
        v?.custom_date_range?.setOnClickListener {
            it?.fsSend(fragmentID)
            PopDatePicker()
        }
        v?.specific_range_ok_button?.setOnClickListener {
            it?.fsSend(fragmentID)
            SelectSpecificDate()
        }
        v?.specific_range_close?.setOnClickListener {
            it?.fsSend(fragmentID)
            HideDatePicker()
        }
        // Tapping the panel's own background also hides it, but unlike the close button it sends
        // no fsSend event.
        v?.specific_range_view?.setOnClickListener {
            HideDatePicker()
        }

        // Builds the display pattern from a string resource followed by "/yyyy", so the resource
        // must supply the day and month part.
        displayDateFormat = SimpleDateFormat("${mActivity?.resources?.getString(R.string.dateformat)}/yyyy")

        startDateText = v?.findViewById(R.id.start_date)
        endDateText = v?.findViewById(R.id.end_date)

        v.button_1_text.fsShow()
        v.button_2_text.fsShow()
        v.button_3_text.fsShow()

        v.specific_start_date.fsShow()
        v.specific_end_date.fsShow()

        v.start_date.fsShow()
        v.end_date.fsShow()

        v.specific_date_range_text.fsShow()
        v.specific_date_select.fsShow()

        // Both labels share PopCalendar, with 1 marking the start and 2 marking the end.
        startDateText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PopCalendar(1)
            }
        })

        endDateText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PopCalendar(2)
            }
        })

        dateChooser = v?.findViewById(R.id.specific_range_view)
        calendarLayout = v?.findViewById(R.id.calendar_layout)
        calendar = v?.findViewById(R.id.calendarView)

        // Both panels start hidden, and onResume hides them again.
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE

        return v
    }

    /**
     * Re-parses both stored strings and shows them in the display format; runs on resume and after
     * every dialog pick.
     */
    private fun setSelectedDates() {
        var fromDate = outgoingDateFormat.parse(startDateValue)
        var toDate = outgoingDateFormat.parse(endDateValue)
        log.Log("Start: " + startDateValue + " ... End: " + endDateValue)
        startDateText?.text = displayDateFormat.format(fromDate)
        endDateText?.text = displayDateFormat.format(toDate)
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    /**
     * Converts the stored strings through TimeAndDateHelper. Journeys opened from the live map go
     * straight to the driver history; every other sort type goes to the driver picker first.
     */
    private fun SelectSpecificDate() {
        history.startDate = TimeAndDateHelper.instance.convertDatePickerToJourneyDate(startDateValue)
        history.endDate = TimeAndDateHelper.instance.convertDatePickerToJourneyDate(endDateValue)
        when (history.sortType) {
            Journey_Sort_Type.From_Live_Map -> {
                NavigateTo(Fragments.Driver_Journey_History)
            } else -> {
                NavigateTo(Fragments.Journey_History_Driver_Picker)
            }
        }
    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    /**
     * The dialog's values go straight to GregorianCalendar, which takes a zero-based month.
     */
    private fun CloseCalendar(
            year: Int,
            monthOfYear: Int,
            dayOfMonth: Int) {

        // If the layout yielded no CalendarView, the pick is dropped and only the layout is
        // hidden.
        calendar?.let {
            val cal = GregorianCalendar(year, monthOfYear, dayOfMonth)
            val date = cal.time

            log.Log(date.toString())

            // A new start becomes that day at midnight. If the old end is earlier, the end moves
            // to the same day at 23:59:59. If the old end is more than 31 days later, it is
            // clamped; for example, an end 40 days after the new start becomes start plus 31 days,
            // at 23:59:59.
            if(currentlySelectedCalendar == 1) {
                startDateValue = outgoingStartDateFormat.format(date)
                val currentEndDate: Date = outgoingDateFormat.parse(endDateValue)
                val max = getThisDatePlus31(Date(date.time))
                if(currentEndDate.time < date.time) {
                    endDateValue = outgoingEndDateFormat.format(date)
                } else if (max.compareTo(currentEndDate) < 0) {
                    endDateValue = outgoingEndDateFormat.format(max)
                }
            } else {
                // The end is stored without checks here; the end dialog already limits it through
                // setDateRange(start, max).
                endDateValue = outgoingEndDateFormat.format(date)
            }
            setSelectedDates()
        }

        calendarLayout?.visibility = View.GONE
    }

    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Adds 31 calendar days and keeps the time of day; Calendar carries the result over month and
     * year ends.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val cal = Calendar.getInstance()
        cal.setTime(theDate)
        cal.add(Calendar.DAY_OF_MONTH, 31)
        return Date(cal.timeInMillis)
    }

    /**
     * Records which label opened the dialog, then builds that dialog preselected on the current
     * value.
     */
    private fun PopCalendar(selectedButton: Int) {

        currentlySelectedCalendar = selectedButton

        val today = Date()
        val cal = Calendar.getInstance()

        val currentStartDate = outgoingDateFormat.parse(startDateValue)
        val currentEndDate = outgoingDateFormat.parse(endDateValue)
        var end = MonthAdapter.CalendarDay()

        val start = MonthAdapter.CalendarDay(currentStartDate.time)
        // The end bound is start plus 31 days, capped at now. With a start 40 days ago the bound
        // is 9 days ago; with a start 10 days ago it would lie in the future, so it becomes today.
        var max = MonthAdapter.CalendarDay(getThisDatePlus31(currentStartDate).time)

        // The end date may not lie in the future
        if(max.dateInMillis > Date().time) {
            max = MonthAdapter.CalendarDay(Date().time)
        }

        when(selectedButton) {
            1 -> {
                val selectedDate = outgoingDateFormat.parse(startDateValue)
                // Also moves the embedded CalendarView to the date being edited.
                calendar?.date = selectedDate.time
                cal.time = currentStartDate
                // The start dialog gets no lower bound (null), and its upper bound is built with
                // CalendarDay's no-argument constructor.
                val startDatePicker = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setDateRange(null, end)
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.start_date))
                startDatePicker.setThemeCustom(R.style.MyCustomBetterPickersDialogs)

                // mActivity!! throws if the fragment has no activity; both dialogs share the tag
                // "A".
                startDatePicker.show(mActivity!!.supportFragmentManager, "A")
            }
            2 -> {
                val selectedDate = outgoingDateFormat.parse(endDateValue)
                calendar?.date = selectedDate.time
                cal.time = currentEndDate
                val endDatePicker = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.end_date))
                        .setDateRange(start, max)
                endDatePicker.setThemeCustom((R.style.MyCustomBetterPickersDialogs))
                // Uses the same tag and theme as the start dialog.
                endDatePicker.show(mActivity!!.supportFragmentManager, "A")
            }
        }
    }

    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    /**
     * Clears the explicit dates so history relies on the range code, then follows the same
     * navigation rule as SelectSpecificDate.
     */
    private fun SelectDate(dateRange: Int) {
        history.SetDateRange(dateRange)
        history.endDate = ""
        history.startDate = ""
        when (history.sortType) {
            Journey_Sort_Type.From_Live_Map -> {
                NavigateTo(Fragments.Driver_Journey_History)
            } else -> {
                NavigateTo(Fragments.Journey_History_Driver_Picker)
            }
        }
    }

    /**
     * Collapses both panels and redraws the labels from the stored strings whenever the fragment
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        setSelectedDates()
    }

    companion object {
        fun newInstance(index: Fragments):
                
                
                JourneyHistoryDatePickerFragment {
        // Stores the Fragments value as fragmentID and its ordinal under "index" in the arguments
        // bundle.
        val f = JourneyHistoryDatePickerFragment()
        f.fragmentID = index
        val args = Bundle()
        args.putInt("index", index.ordinal)
        f.arguments = args
        return f
        }
    }
}
