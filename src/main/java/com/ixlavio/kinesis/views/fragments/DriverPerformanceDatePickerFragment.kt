/*
 * A screen that lets the user pick a reporting period, either as a preset or as a start and end
 * date. The preset rows pass a code to SelectDate and clear any custom range. The "custom range"
 * panel shows two date labels; tapping one stores which end is being edited in
 * currentlySelectedCalendar and opens a picker dialog. The dialog's callback, onDateSet, reaches
 * CloseCalendar, which rewrites startDateValue or endDateValue, keeps the end within 31 days of
 * the start, and redraws the labels. SelectSpecificDate then copies both strings into performance
 * and moves to the next screen, which depends on performance.sortType.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter.CalendarDay
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * The fragment registers itself as the picker dialog's OnDateSetListener, so every date the user
 * confirms in either dialog comes back through onDateSet.
 */
class DriverPerformanceDatePickerFragment : BaseFragment(), OnDateSetListener {
    private var dateChooser: LinearLayout? = null
    private var calendarLayout: LinearLayout? = null
    private var calendar: CalendarView? = null

    private var startDateText : TextView? = null
    private var endDateText: TextView? = null

    /**
     * Holds 1 while the start date is being edited and 2 while the end date is; PopCalendar sets
     * it and CloseCalendar reads it when the dialog returns.
     */
    private var currentlySelectedCalendar: Int = 0

    /**
     * Both values are read from performance when the fragment is created and must match
     * outgoingDateFormat, since every parse of them below throws ParseException otherwise.
     */
    private var startDateValue : String = performance.StartDateForJourneysForDate()
    private var endDateValue: String  = performance.EndDateForJourneysForDate()

    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd" + "'T'" + "HH:mm:ss")
    /**
     * The time part is quoted text, so any day formats with its yyyy-MM-dd followed by T23:59:59,
     * making an end date cover the whole day.
     */
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd" + "'T'" + "23:59:59")
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_date_picker, container, false)

        // The three preset rows differ only in the code passed to SelectDate: 2 for today, 1 for
        // yesterday and 0 for the last week.
        val todayButton = rootView?.findViewById<View>(R.id.today_button) as LinearLayout?
        todayButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID, "Today")
                SelectDate(2)
            }
        })

        val yesterdayButton = rootView?.findViewById<View>(R.id.yesterday_button) as LinearLayout?
        yesterdayButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID, "Yesterday")
                SelectDate(1)
            }
        })

        val sevenDaysButton = rootView?.findViewById<View>(R.id.seven_day_button) as LinearLayout?
        sevenDaysButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID, "Last_Week")
                SelectDate(0)
            }
        })

        val customDate = rootView?.findViewById<View>(R.id.custom_date_range) as TextView?
        customDate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID)
                PopDatePicker()
            }
        })

        val specificDate = rootView?.findViewById<View>(R.id.specific_date_select) as TextView?
        specificDate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID)
                SelectSpecificDate()
            }
        })

        val close = rootView?.findViewById<View>(R.id.specific_range_close) as ImageView?
        close?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID, "Close Date Range")
                HideDatePicker()
            }
        })

        // This is the same view later stored in dateChooser, so a tap anywhere on the open range
        // panel closes it, as the close icon does.
        val datePickerView = rootView?.findViewById<View>(R.id.specific_range_view) as LinearLayout?
        datePickerView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                HideDatePicker()
            }
        })

        // Replaces the initial dd/MM/yyyy with a day-and-month pattern taken from the string
        // resource, with the year appended.
        var datePattern = mActivity?.resources?.getString(R.string.dateformat) + "/yyyy"
        displayDateFormat = SimpleDateFormat(datePattern)
        startDateText = rootView?.findViewById<TextView>(R.id.start_date_text)
        endDateText = rootView?.findViewById<TextView>(R.id.end_date_text)

        // These casts are non-null, so a layout without any one of these ids makes onCreateView
        // throw.
        val buttonOne = rootView?.findViewById<TextView>(R.id.button_1_text) as TextView
        buttonOne.fsShow()
        val buttonTwo = rootView?.findViewById<TextView>(R.id.button_2_text) as TextView
        buttonTwo.fsShow()
        val buttonThree = rootView?.findViewById<TextView>(R.id.button_3_text) as TextView
        buttonThree.fsShow()
        val specificStartDate = rootView?.findViewById<TextView>(R.id.specific_start_date) as TextView
        specificStartDate.fsShow()
        val specificEndDate = rootView?.findViewById<TextView>(R.id.specific_end_date) as TextView
        specificEndDate.fsShow()
        val startDate = rootView?.findViewById<TextView>(R.id.start_date) as TextView
        startDate.fsShow()
        val endDate = rootView?.findViewById<TextView>(R.id.end_date) as TextView
        endDate.fsShow()
        val specificDateRange = rootView?.findViewById<TextView>(R.id.specific_date_range_text) as TextView
        specificDateRange.fsShow()
        val specificDateSelect = rootView?.findViewById<TextView>(R.id.specific_date_select) as TextView
        specificDateSelect.fsShow()

        // The start label opens the dialog in start mode (1) and the end label opens it in end
        // mode (2).
        startDateText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID)
                PopCalendar(1)
            }
        })
        endDateText?.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID)
                PopCalendar(2)
            }
        })

        dateChooser = rootView?.findViewById<LinearLayout>(R.id.specific_range_view)
        calendarLayout = rootView?.findViewById<LinearLayout>(R.id.calendar_layout)
        calendar = rootView?.findViewById<View>(R.id.calendarView) as CalendarView?
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        return rootView
    }

    /**
     * The empty start and end dates left in performance mark the choice as a preset range rather
     * than a custom one.
     */
    private fun SelectDate(dateRange: Int) {
        performance.SetDateRange(dateRange)
        performance.endDate = ""
        performance.startDate = ""

        when (performance.sortType) {
            Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Performance)
            else -> NavigateTo(Fragments.Driver_Performance_Select_Driver)
        }
    }

    /**
     * Runs from onResume, after onCreateView has found the labels; it parses the stored strings
     * and reformats them with the display pattern.
     */
    private fun setSelectedDates() {

        val startD = outgoingDateFormat.parse(startDateValue)
        val endD = outgoingDateFormat.parse(endDateValue)

        log.Log("Start: " + startDateValue + " ... " + "End: " + endDateValue)

        startDateText?.text = displayDateFormat.format(startD)
        endDateText?.text = displayDateFormat.format(endD)
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    /**
     * Unlike SelectDate, the From_Live_Map case here leads to the breakdown screen rather than the
     * main performance screen.
     */
    private fun SelectSpecificDate() {
        performance.startDate = startDateValue
        performance.endDate = endDateValue
        when (performance.sortType) {
            Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Performance_Breakdown)
            else -> NavigateTo(Fragments.Driver_Performance_Select_Driver)
        }
    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    /**
     * monthOfYear is zero-based, as in GregorianCalendar, which matches the Calendar.MONTH value
     * passed to setPreselectedDate. If calendar was not found in the layout, nothing is stored,
     * but the calendar layout is still hidden.
     */
    private fun CloseCalendar (year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (calendar != null) {

            val cal : GregorianCalendar = GregorianCalendar(year, monthOfYear, dayOfMonth)
            var selectedDate : Date = cal.time
            log.Log(selectedDate.toString())

            // Example: the start is moved to the 1st of a 30-day month while the end is the 10th
            // of the next month. The cap is the 2nd of the next month, which is earlier than the
            // end, so the end becomes the 2nd at 23:59:59. An end earlier than the new start is
            // moved to the start day's 23:59:59.
            if (currentlySelectedCalendar == 1) {
                startDateValue = outgoingDateFormat.format(selectedDate)
                var tempEndDate = outgoingDateFormat.parse(endDateValue)
                // The end date may be at most 31 days after the chosen start date
                val defaultDate = getThisDatePlus31(Date(selectedDate.time))
                if (tempEndDate.time < selectedDate.time) {
                    endDateValue = outgoingEndDateFormat.format(selectedDate)
                } else if (defaultDate.compareTo(tempEndDate) < 0){
                    endDateValue = outgoingEndDateFormat.format(defaultDate)
                }
            } else {
                endDateValue = outgoingEndDateFormat.format(selectedDate)
            }

            setSelectedDates()
        }

        calendarLayout?.visibility = View.GONE
    }

    /**
     * The dialog calls this on confirm, with the year, month and day the user picked.
     */
    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Adds 31 calendar days through Calendar.add, so month and year rollover follow the default
     * calendar and time zone.
     */
    fun getThisDatePlus31(theDate: Date) : Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = theDate
        calendar.add(Calendar.DAY_OF_MONTH, 31)
        return Date(calendar.getTimeInMillis())
    }

    /**
     * Both dialogs open on the stored date for that end and use Sunday as the first day of the
     * week.
     */
    private fun PopCalendar(startOrEnd: Int) {
        currentlySelectedCalendar = startOrEnd
        var now: Date = Date()
        var cal: Calendar = Calendar.getInstance()
        var startDate = outgoingDateFormat.parse(startDateValue)
        var endDate = outgoingDateFormat.parse(endDateValue)

        // The no-argument CalendarDay is passed as the start dialog's upper bound, with no lower
        // bound.
        var defaultDateRange = CalendarDay()
        // The end dialog runs from the current start date to 31 days later, clamped by the check
        // below.
        var minDateRange = CalendarDay(startDate.time)
        var plus31Days = getThisDatePlus31(startDate)

        var maxDateRange = CalendarDay(plus31Days.time)

        // The end date cannot lie in the future
        if (maxDateRange.getDateInMillis() > Date().getTime()) {
            maxDateRange = CalendarDay(Date().getTime())
        }

        when(currentlySelectedCalendar) {
            1 -> {
                outgoingDateFormat.parse(startDateValue)
                calendar?.date = startDate.time
                cal.setTime(startDate)

                // The start dialog has no minimum date, so a start after the current end is
                // allowed; CloseCalendar then pulls the end forward.
                CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                    )
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setDateRange(null, defaultDateRange)
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.start_date))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                    .show(mActivity!!.supportFragmentManager, "A")
            }
            2 -> {
                outgoingDateFormat.parse(endDateValue)
                calendar?.date = endDate.time
                cal.setTime(endDate)

                CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                    )
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.end_date))
                    .setDateRange(minDateRange, maxDateRange)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                    .show(mActivity!!.supportFragmentManager, "A")
            }
        }
    }

    /**
     * Only shows the range panel; the labels already hold the dates drawn by setSelectedDates in
     * onResume.
     */
    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        setSelectedDates()
    }

    companion object {
        /**
         * Stores the given Fragments value as fragmentID and puts its ordinal into the arguments
         * under "index".
         */
        fun newInstance(index: Fragments): DriverPerformanceDatePickerFragment {
            var fragment = DriverPerformanceDatePickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
