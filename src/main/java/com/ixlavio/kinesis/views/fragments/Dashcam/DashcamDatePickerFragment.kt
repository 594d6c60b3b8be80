/*
 * Lets the user pick the date range for the dashcam event tiles, either with quick range buttons
 * or with a custom start and end date. The quick buttons pass a range code to history and clear
 * any explicit dates. The custom panel keeps start and end as timestamp strings in startDateValue
 * and endDateValue. Tapping a date label records which end is being edited in
 * currentlySelectedCalendar and opens a picker dialog, whose onDateSet callback rewrites the
 * strings, clamps the range and redraws the labels. The confirm button converts both strings into
 * history and navigates to the event tiles.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Registered as the picker dialogs' OnDateSetListener, so both the start and end dialogs report
 * back through onDateSet.
 */
class DashcamDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {


    private var startDateText: TextView? = null
    private var endDateText: TextView? = null
    /**
     * Both values start from the journey history defaults and must keep the outgoingDateFormat
     * shape, since setSelectedDates, PopCalendar and CloseCalendar all parse them with it.
     */
    private var startDateValue = JourneyHistoryHelper.instance.StartDateForJourneysForDate()
    private var endDateValue = JourneyHistoryHelper.instance.EndDateForJourneysForDate()
    /**
     * Set to 1 while the start picker is open and 2 for the end picker; CloseCalendar treats any
     * value other than 1 as an end-date edit.
     */
    private var currentlySelectedCalendar = 0
    private var calendar: CalendarView? = null
    private var calendarLayout: LinearLayout? = null
    private var dateChooser: LinearLayout? = null
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time parts are literal characters, so formatting any instant on a day gives that day at
     * 00:00:00; the end format below pins it to 23:59:59.
     */
    private val outgoingStartDateFormat = SimpleDateFormat("yyyy-MM-dd'T'00:00:00")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    var displayDateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(
            R.layout.fragment_journey_history_date_picker,
            container, false
        )
        // Quick ranges pass fixed codes to SelectDate: 2 for today, 1 for yesterday and 0 for
        // seven days.
        v?.findViewById<LinearLayout?>(R.id.today_button)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    SelectDate(2)
                }
            })
        v?.findViewById<LinearLayout?>(R.id.yesterday_button)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    SelectDate(1)
                }
            })
        v?.findViewById<LinearLayout?>(R.id.seven_day_button)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    SelectDate(0)
                }
            })
        v?.findViewById<TextView?>(R.id.custom_date_range)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    PopDatePicker()
                }
            })
        v?.findViewById<TextView?>(R.id.select_date_range_button)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    SelectSpecificDate()
                }
            })
        val specificRangeClose: ImageView? = v?.findViewById(R.id.specific_range_close)
        specificRangeClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                HideDatePicker()
            }
        })
        // A tap on the panel that no child handles also hides the custom range chooser.
        v?.findViewById<LinearLayout?>(R.id.specific_range_view)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    HideDatePicker()
                }
            })
        var dateFormatString =
            mActivity?.resources?.getString(R.string.dateformat)

        // Appends the year to the localised day/month pattern from resources, replacing the
        // dd/MM/yyyy default before any label is filled.
        displayDateFormat = SimpleDateFormat("$dateFormatString/yyyy")

        startDateText = v?.findViewById<TextView?>(R.id.start_date_value)
        endDateText = v?.findViewById<TextView?>(R.id.end_date_value)

        startDateText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PopCalendar(1)
            }
        })
        endDateText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PopCalendar(2)
            }
        })
        dateChooser = v?.findViewById<LinearLayout?>(R.id.specific_range_view)
        calendarLayout = v?.findViewById<LinearLayout?>(R.id.calendar_layout)
        calendar = v?.findViewById<CalendarView?>(R.id.calendarView)


        // Both overlays start hidden; the labels are filled later, in onResume.
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE


        return v
    }

    private fun setSelectedDates() {
        // Parses the stored strings and redraws the labels in the display format; a value not in
        // the yyyy-MM-dd'T'HH:mm:ss shape makes parse throw.
        val s = outgoingDateFormat.parse(startDateValue)
        val e = outgoingDateFormat.parse(endDateValue)
        log.Log("Start: $startDateValue ... End: $endDateValue")
        startDateText?.text = displayDateFormat?.format(s)
        endDateText?.text = displayDateFormat?.format(e)

    }

    companion object {
        fun newInstance(index: Fragments): DashcamDatePickerFragment {
            val f = DashcamDatePickerFragment()
            f.setFragmentID(index)
            // Supply index input as an argument.
            val args = Bundle()
            // Stores the enum ordinal, not the enum itself, under "index".
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    private fun SelectSpecificDate() {

        // Only the custom path sets explicit dates, converted from the stored picker strings by
        // TimeAndDateHelper.
        history.startDate =
            TimeAndDateHelper.instance.convertDatePickerToJourneyDate(startDateValue)
        history.endDate =
            TimeAndDateHelper.instance.convertDatePickerToJourneyDate(endDateValue)
        NavigateTo(Fragments.Dashbcam_Event_Tiles)

    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {

        // Without the inline CalendarView, the chosen date is dropped and only the overlay is
        // hidden.
        if (calendar != null) {

            // GregorianCalendar months are zero-based, matching the MONTH value PopCalendar
            // preselects in the dialog.
            val cal = GregorianCalendar(year, monthOfYear, dayOfMonth)
            val dateFromCal = cal.time
            log.Log(dateFromCal.toString())
            if (currentlySelectedCalendar == 1) {
                startDateValue = outgoingStartDateFormat.format(dateFromCal)
                val endDate = outgoingDateFormat.parse(endDateValue)
                val thisDatePlus31 = this.getThisDatePlus31(Date(dateFromCal.time))


                // Keeps the end within 31 days after the new start. If the end falls before the
                // chosen start's midnight, it becomes that same day at 23:59:59. If start plus 31
                // days is earlier than the end, for example start on day D and end on D+40, the
                // end is pulled back to D+31 at 23:59:59. Otherwise the end is left unchanged.
                if (endDate.time < dateFromCal.time) {
                    endDateValue = outgoingEndDateFormat.format(dateFromCal)
                } else if (thisDatePlus31.compareTo(endDate) < 0) {
                    endDateValue = outgoingEndDateFormat.format(thisDatePlus31)

                }


                //auto correct date

            } else {
                // Editing the end date applies no clamp here; the end dialog's date range bounds
                // it instead.
                endDateValue = outgoingEndDateFormat.format(dateFromCal)
            }
            setSelectedDates()

        }

        calendarLayout?.visibility = View.GONE
    }

    override fun onDateSet(
        dialog: CalendarDatePickerDialogFragment?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Adds 31 calendar days in the default time zone, rolling across months, so from the 1st of a
     * 30-day month it lands on the 2nd of the following month.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val cal = Calendar.getInstance()
        cal!!.time = theDate
        cal.add(Calendar.DAY_OF_MONTH, 31)
        return Date(cal.timeInMillis)
    }

    private fun PopCalendar(index: Int) {
        currentlySelectedCalendar = index


        val now = Date()
        val calendarval: Calendar = Calendar.getInstance()
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)

        val maxStartDate = MonthAdapter.CalendarDay()
        val minDate = MonthAdapter.CalendarDay(startDate.time)
        // The end picker may not go past 31 days after the start; the cap drops to the current
        // time when that limit would lie in the future.
        var maxDate = MonthAdapter.CalendarDay(getThisDatePlus31(startDate).time)

        if (maxDate.dateInMillis > Date().time) {
            maxDate = MonthAdapter.CalendarDay(Date().time)

        }


        if (index == 1) {

            val dateFromCal = outgoingDateFormat.parse(startDateValue)
            // Moves the inline CalendarView as well as preselecting the same day in the dialog.
            calendar?.setDate(startDate.time)
            calendarval.time = startDate

            // The start dialog bounds only the upper side; both dialogs share the "A" tag and
            // report through onDateSet.
            val startDatePicker = CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this) /* callback */
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(
                    calendarval.get(Calendar.YEAR),
                    calendarval.get(Calendar.MONTH),
                    calendarval.get(Calendar.DAY_OF_MONTH)
                )
                .setDoneText(mActivity?.getString(R.string.done))
                .setDateRange(null, maxStartDate)
                .setCancelText(mActivity?.getString(R.string.cancel))
                .setHeaderText(mActivity?.getString(R.string.start_date))
                .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                .show(mActivity!!.getSupportFragmentManager(), "A")

        } else if (index == 2) {

            val dateFromCal = outgoingDateFormat.parse(endDateValue)
            calendar?.setDate(endDate.time)
            calendarval.time = endDate

            // The end dialog is limited to the span from the current start date up to maxDate, so
            // an end earlier than the start cannot be picked here.
            val endDatePicker = CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this) /* callback */
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(
                    calendarval.get(Calendar.YEAR),
                    calendarval.get(Calendar.MONTH),
                    calendarval.get(Calendar.DAY_OF_MONTH)
                )
                .setDoneText(mActivity?.getString(R.string.done))
                .setCancelText(mActivity?.getString(R.string.cancel))
                .setHeaderText(mActivity?.getString(R.string.end_date))
                .setDateRange(minDate, maxDate)
                .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                .show(mActivity!!.getSupportFragmentManager(), "A")

        }
    }


    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    private fun SelectDate(dateRange: Int) {
        // Clearing both explicit dates leaves the range code as the only selection passed on.
        history.SetDateRange(dateRange)
        history.endDate = ""
        history.startDate = ""
        NavigateTo(Fragments.Dashbcam_Event_Tiles)
    }

    override fun onResume() {
        super.onResume()
        // Resets both overlays and redraws the labels each time the fragment resumes, so the
        // labels show the latest stored values.
        AddTitle(resources.getString(R.string.date_range))
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        setSelectedDates()
    }


}
