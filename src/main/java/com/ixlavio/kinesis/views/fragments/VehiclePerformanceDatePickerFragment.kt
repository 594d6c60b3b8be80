/*
 * Lets the user pick the date window for a vehicle performance view, either from seven- or
 * thirty-day presets or as a custom start and end range. Start and end are held as timestamp
 * strings seeded from getVPerformance(). onResume renders them into two text views. Tapping either
 * text opens a CalendarDatePickerDialogFragment with this fragment as listener, and onDateSet
 * passes the chosen day to CloseCalendar, which updates the strings and redraws them. Confirming
 * the custom range writes both strings back through setStartDate/setEndDate, while a preset calls
 * SetDateRange and blanks both, and each path then navigates to Fragments.Vehicle_Performance.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class VehiclePerformanceDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Read once when the fragment is constructed; both strings must parse with outgoingDateFormat,
     * or setSelectedDates and PopCalendar throw ParseException.
     */
    private var startDateValue = getVPerformance().StartDateForJourneysForDate()
    private var endDateValue = getVPerformance().EndDateForJourneysForDate()

    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time part is quoted text, so any Date formats as its yyyy-MM-dd followed by T23:59:59
     * whatever its time of day, making an end value cover the whole chosen day.
     */
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    /**
     * Only a default, replaced in onCreateView by a pattern built from a string resource.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")
    /**
     * 1 means the start dialog is open and 2 the end dialog, set by PopCalendar and read by
     * CloseCalendar; any value other than 1, including the initial 0, takes CloseCalendar's
     * end-date branch.
     */
    private var currentlySelectedCalendar: Int = 0

    private var startDateText: TextView? = null
    private var endDateText: TextView? = null

    private var dateChooser: LinearLayout? = null
    private var calendarLayout: LinearLayout? = null
    private var calendar: CalendarView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_vehicle_performance_date_picker, container, false)

        view?.findViewById<View>(R.id.thirty_day_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { it.fsSend(getFragmentID(), "Thirty Days") }
                // The thirty-day preset passes index 1 to SetDateRange, while seven days passes 0.
                SelectDate(1)
            }
        })

        view?.findViewById<View>(R.id.seven_day_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { it.fsSend(getFragmentID(), "Seven Days") }
                SelectDate(0)
            }
        })

        view?.findViewById<View>(R.id.custom_date_range)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { it.fsSend(getFragmentID()) }
                // Only reveals the custom range panel; nothing is committed until
                // specific_date_select is tapped.
                PopDatePicker()
            }
        })

        view?.findViewById<View>(R.id.specific_date_select)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { it.fsSend(getFragmentID()) }
                SelectSpecificDate()
            }
        })

        view?.findViewById<View>(R.id.specific_range_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { it.fsSend(getFragmentID()) }
                HideDatePicker()
            }
        })

        // This is the same view stored as dateChooser, so a tap on the panel itself dismisses it.
        view?.findViewById<View>(R.id.specific_range_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                HideDatePicker()
            }
        })
        // The day and month order comes from the string resource and the year is appended, so the
        // display changes with resources while parsing still uses outgoingDateFormat.
        displayDateFormat = SimpleDateFormat(mActivity?.resources?.getString(R.string.dateformat) + "/yyyy")

        startDateText = view?.findViewById(R.id.start_date)
        endDateText = view?.findViewById(R.id.end_date)

        startDateText?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // The argument tells PopCalendar which bound is being edited: 1 for start and 2
                // for end.
                PopCalendar(1)
            }
        })

        endDateText?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                PopCalendar(2)
            }
        })

        dateChooser = view?.findViewById(R.id.specific_range_view)
        calendarLayout = view?.findViewById(R.id.calendar_layout)
        calendar = view?.findViewById(R.id.calendarView)

        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE


        // Text
        view.findViewById<TextView>(R.id.seven_day_text).fsShow()
        view.findViewById<TextView>(R.id.thirty_day_text).fsShow()
        view.findViewById<TextView>(R.id.specific_start_date).fsShow()
        view.findViewById<TextView>(R.id.specific_end_date).fsShow()
        view.findViewById<TextView>(R.id.start_date).fsShow()
        view.findViewById<TextView>(R.id.end_date).fsShow()
        view.findViewById<TextView>(R.id.specific_date_range_text).fsShow()
        view.findViewById<TextView>(R.id.specific_date_select).fsShow()

        return view
    }

    /**
     * Round-trips each stored string through outgoingDateFormat into displayDateFormat; it is
     * called from onResume and after every dialog pick.
     */
    private fun setSelectedDates() {
        val startDate: Date = outgoingDateFormat.parse(startDateValue)
        val endDate: Date = outgoingDateFormat.parse(endDateValue)

        log.Log("Start: $startDateValue ... End: $endDateValue")

        startDateText?.text  = displayDateFormat.format(startDate)
        endDateText?.text = displayDateFormat.format(endDate)
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    private fun SelectSpecificDate() {
        // The custom strings are stored before navigating, so the destination reads this range and
        // not a preset.
        getVPerformance().setStartDate(startDateValue)
        getVPerformance().setEndDate(endDateValue)

        NavigateTo(Fragments.Vehicle_Performance)
    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    /**
     * The chosen day starts at midnight, since GregorianCalendar(year, month, day) sets no time,
     * and monthOfYear is zero-based like Calendar.MONTH, which PopCalendar used for the
     * preselected date.
     */
    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // If the CalendarView was not found, the pick is dropped and only the layout is hidden.
        if (calendar != null) {
            val date = GregorianCalendar(year, monthOfYear, dayOfMonth).time
            log.Log("$date")


            if (currentlySelectedCalendar == 1)
            {
                startDateValue = outgoingDateFormat.format(date)
                var currentEndDate = outgoingDateFormat.parse(endDateValue)
                val plus31Days = getThisDatePlus31(Date(date.getTime()))

                // A new start moves the end as follows: if the end lies 2 days before the new
                // start, it becomes the start day at 23:59:59; if it lies 40 days after, it is
                // pulled in to start plus 31; if it lies 10 days after, it stays as it is.
                if (currentEndDate.time < date.time) {
                    endDateValue = outgoingEndDateFormat.format(date)
                } else {
                    if (plus31Days < currentEndDate) {
                        endDateValue = outgoingEndDateFormat.format(plus31Days)
                    }
                }

            } else {
                // The end is not checked against the start here; the end dialog's
                // setDateRange(minDate, maxDate) limits which days can reach this point.
                endDateValue = outgoingEndDateFormat.format(date)
            }


            setSelectedDates()

        }

        calendarLayout?.visibility = View.GONE
    }

    /**
     * Both dialogs report through this one callback, and currentlySelectedCalendar tells
     * CloseCalendar which bound was edited.
     */
    public override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Calendar.add rolls over month and year boundaries in the default time zone, so day 10 of a
     * 31-day month gives day 10 of the next month.
     */
    public fun getThisDatePlus31(theDate: Date): Date {
        val cal = Calendar.getInstance()
        cal.setTime(theDate)
        cal.add(Calendar.DATE, 31)
        return java.util.Date(cal.getTimeInMillis())
    }


    private fun PopCalendar(dateType: Int) {
        // 1 = From
        // 2 = To
        currentlySelectedCalendar = dateType
        val today = Date()


        val now = Calendar.getInstance()
        val startDateDate = outgoingDateFormat.parse(startDateValue)
        val endDateDate = outgoingDateFormat.parse(endDateValue)

        // The start date can be picked up to today; the end date from the start date up to 31 days later, capped at today
        val maxStartDate = MonthAdapter.CalendarDay()
        val minDate = MonthAdapter.CalendarDay(startDateDate.time)

        // The end bound is the start plus 31 days, capped at now: a start 40 days ago gives a
        // limit 9 days ago, while a start 10 days ago gives a limit in the future, which is
        // replaced by now.
        val plus31 = getThisDatePlus31(startDateDate)
        var maxDate = MonthAdapter.CalendarDay(plus31.time)
        if (maxDate.dateInMillis > Date().time) {
            maxDate = MonthAdapter.CalendarDay(Date().time)
        }

        // Each case preselects the stored day; a dateType other than 1 or 2 opens no dialog.
        when (dateType) {
            1 -> {
                calendar?.setDate(startDateDate.time)
                now.time = startDateDate
                val cdp = CalendarDatePickerDialogFragment().setOnDateSetListener(this).setFirstDayOfWeek(Calendar.SUNDAY).setPreselectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                // A null lower bound leaves earlier start days open. mActivity must be non-null
                // here, or the !! throws before the dialog is shown.
                cdp.setDoneText(mActivity?.getString(R.string.done)).setDateRange(null, maxStartDate).setCancelText(mActivity?.getString(R.string.cancel)).setHeaderText(mActivity?.getString(R.string.start_date)).setThemeCustom(R.style.MyCustomBetterPickersDialogs).show(mActivity!!.getSupportFragmentManager(), "A")
            }
            2 -> {
                calendar?.setDate(endDateDate.time)
                now.time = endDateDate
                val cdp = CalendarDatePickerDialogFragment().setOnDateSetListener(this).setFirstDayOfWeek(Calendar.SUNDAY).setPreselectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                cdp.setDoneText(mActivity?.getString(R.string.done)).setCancelText(mActivity?.getString(R.string.cancel)).setHeaderText(mActivity?.getString(R.string.end_date)).setDateRange(minDate, maxDate).setThemeCustom(R.style.MyCustomBetterPickersDialogs).show(mActivity!!.getSupportFragmentManager(), "A")
            }
        }


    }

    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    private fun SelectDate(thisRange: Int) {
        // Presets clear both custom date strings, so only the stored range index carries the
        // choice forward.
        getVPerformance().SetDateRange(thisRange)
        getVPerformance().setEndDate("")
        getVPerformance().setStartDate("")

        NavigateTo(Fragments.Vehicle_Performance)

    }

    override fun onResume() {
        super.onResume()

        // Returning to the fragment always collapses both panels and redraws the dates from the
        // stored strings.
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE

        setSelectedDates()
    }

    companion object {

        /**
         * The Fragments value is kept as the fragment ID and also stored by ordinal under "index"
         * in the arguments bundle.
         */
        fun newInstance(index: Fragments): VehiclePerformanceDatePickerFragment {
            val fragment = VehiclePerformanceDatePickerFragment()
            fragment.setFragmentID(index)
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.setArguments(args)
            return fragment
        }
    }
}
