/*
 * Lets the user choose the date range for speeding journeys, then moves on to the
 * Speeding_Select_Driver screen. Three preset buttons pass a range index to `performance` and
 * clear its explicit dates. A custom panel instead lets the user pick start and end days in a
 * picker dialog and writes both back as strings. The start and end values live in this fragment as
 * strings in `outgoingDateFormat`; they are parsed when a dialog opens and reformatted into the
 * labels by `setSelectedDates`. `PopCalendar` records which field is being edited, so `onDateSet`
 * and `CloseCalendar` know whether a pick changes the start or the end.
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
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class SpeedDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener{

    companion object {
        /**
         * The fragment ID is set directly on the instance, and its ordinal is also stored in the
         * arguments bundle under "index".
         */
        fun newInstance(index: Fragments):  SpeedDatePickerFragment {
            val fragmentFirst = SpeedDatePickerFragment()
            fragmentFirst.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
    private var startDateText : TextView? = null
    private var endDateText : TextView? = null
    /**
     * Both values are taken from `performance` when the fragment is built and must parse with
     * `outgoingDateFormat`, because `setSelectedDates` and `PopCalendar` parse them without any
     * fallback.
     */
    private var startDateValue = performance.StartDateForJourneysForDate()
    private var endDateValue = performance.EndDateForJourneysForDate()
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time is a quoted literal, so every end date formats as that day at 23:59:59 whatever the
     * Date's clock time is, which makes the end of the range cover the whole day. The result has
     * the same shape as `outgoingDateFormat`, so it parses back with it.
     */
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    /**
     * This default is replaced in `onCreateView` by a pattern built from a string resource.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")
    private var dateChooser : LinearLayout? = null
    private var calendarLayout : LinearLayout? = null
    /**
     * 1 means the start field is being edited and 2 the end field, as set by `PopCalendar`; 0
     * until a dialog is first opened.
     */
    private var currentlySelectedCalendar : Int = 0
    private var calendar : CalendarView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View? = inflater.inflate(R.layout.fragment_date_picker, container, false)

        rootView?.apply {
            // The today, yesterday and seven-day buttons pass 2, 1 and 0 respectively to
            // `SelectDate`.
            findViewById<LinearLayout>(R.id.today_button)?.setOnClickListener {
                SelectDate(2)
            }
            findViewById<LinearLayout>(R.id.yesterday_button)?.setOnClickListener {
                SelectDate(1)
            }
            findViewById<LinearLayout>(R.id.seven_day_button)?.setOnClickListener {
                SelectDate(0)
            }
            findViewById<TextView>(R.id.custom_date_range)?.setOnClickListener {
                PopDatePicker()
            }
            findViewById<TextView>(R.id.specific_date_select)?.setOnClickListener {
                SelectSpecificDate()
            }
            findViewById<ImageView>(R.id.specific_range_close)?.setOnClickListener {
                HideDatePicker()
            }
            // Tapping the panel's own background also closes it, just like the close icon does.
            findViewById<LinearLayout>(R.id.specific_range_view)?.setOnClickListener {
                HideDatePicker()
            }
        }


        // The display pattern is the resource's day/month part with "/yyyy" appended.
        displayDateFormat = SimpleDateFormat(StringBuilder().append(mActivity?.resources?.getString(R.string.dateformat)).append("/yyyy").toString())

        startDateText = rootView?.findViewById(R.id.start_date)
        endDateText = rootView?.findViewById(R.id.end_date)
        rootView!!.findViewById<TextView>(R.id.button_1_text)!!.fsShow()
        rootView.findViewById<TextView>(R.id.button_2_text)!!.fsShow()
        rootView.findViewById<TextView>(R.id.button_3_text)!!.fsShow()
        rootView.findViewById<TextView>(R.id.specific_start_date)!!.fsShow()
        rootView.findViewById<TextView>(R.id.specific_end_date)!!.fsShow()

        rootView.findViewById<TextView>(R.id.start_date)!!.fsShow()
        rootView.findViewById<TextView>(R.id.end_date)!!.fsShow()
        rootView.findViewById<TextView>(R.id.specific_date_range_text)!!.fsShow()
        rootView.findViewById<TextView>(R.id.specific_date_select)!!.fsShow()
        // Each label opens the dialog for its own field, and the field number decides how
        // `CloseCalendar` applies the picked day.
        startDateText?.setOnClickListener {
            PopCalendar(1)
        }
        endDateText?.setOnClickListener {
            PopCalendar(2)
        }

        dateChooser = rootView.findViewById(R.id.specific_range_view)
        calendarLayout = rootView.findViewById(R.id.calendar_layout)
        calendar = rootView.findViewById(R.id.calendarView)

        // Both panels start hidden; `PopDatePicker` reveals the range chooser.
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE

        return rootView
    }

    /**
     * Clears the explicit start and end strings on `performance`, the reverse of
     * `SelectSpecificDate`, which fills them, so only the preset index is set on this path.
     */
    private fun SelectDate(dateRange : Int){
        performance.SetDateRange(dateRange)
        performance.endDate = ""
        performance.startDate = ""
        NavigateTo(Fragments.Speeding_Select_Driver)
    }

    /**
     * Parses the stored strings and formats them for display, so the labels always reflect
     * `startDateValue` and `endDateValue` after they change.
     */
    private fun setSelectedDates(){
        val theStartDate = outgoingDateFormat.parse(startDateValue)
        val theEndDate = outgoingDateFormat.parse(endDateValue)
        log.Log("Start: " + startDateValue + " ... End: " + endDateValue)
        startDateText?.text = displayDateFormat.format(theStartDate)
        endDateText?.text = displayDateFormat.format(theEndDate)
    }

    private fun HideDatePicker(){
        dateChooser?.visibility = View.GONE
    }

    private fun SelectSpecificDate(){
        performance.startDate = startDateValue
        performance.endDate = endDateValue
        NavigateTo(Fragments.Speeding_Select_Driver)
    }

    private fun CancelCalendar(){
        calendarLayout?.visibility = View.GONE
    }

    /**
     * Months are zero-based here, matching the `Calendar.MONTH` value used to preselect the
     * dialog. The stored values only change when the calendar view was found in the layout.
     */
    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if(calendar != null)
        {
            var selectedDate = GregorianCalendar(year, monthOfYear, dayOfMonth).time
            log.Log(selectedDate.toString())
            // A new start moves the end so the range stays ordered and no longer than 31 days. If
            // the end is 20 days after the new start, it is kept. If it is 40 days after, it
            // becomes start plus 31 days at 23:59:59. If it is earlier than the start, it becomes
            // the start day at 23:59:59.
            if (currentlySelectedCalendar == 1) {
                startDateValue = outgoingDateFormat.format(selectedDate)
                val currentSelectedEndDate = outgoingDateFormat.parse(endDateValue)
                val plus31Days = getThisDatePlus31(Date(selectedDate.time))
                if (currentSelectedEndDate.time < selectedDate.time) {
                    endDateValue = outgoingEndDateFormat.format(selectedDate)
                }
                else
                {
                    if(plus31Days < currentSelectedEndDate){
                        endDateValue = outgoingEndDateFormat.format(plus31Days)
                    }
                }
            }
            else{
                // The end is taken as picked; the end dialog's selectable range already keeps it
                // between the start and the 31-day or today limit.
                endDateValue = outgoingEndDateFormat.format(selectedDate)
            }
            setSelectedDates();
        }
        // The calendar layout is hidden whether or not a value was stored.
        CancelCalendar()
    }

    override fun onDateSet(
        dialog: CalendarDatePickerDialogFragment,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }


    /**
     * `Calendar.add` rolls over months and years, so 31 days after a late-month date lands in the
     * next month. The default time zone applies.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val c = java.util.Calendar.getInstance()
        c.time = theDate
        c.add(Calendar.DATE, 31)
        return Date(c.timeInMillis)
    }

    private fun PopCalendar(fieldNo: Int){
        val today = Date()
        currentlySelectedCalendar = fieldNo
        val cal = Calendar.getInstance()
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)
        val lastDate = MonthAdapter.CalendarDay()
        val firstDate = MonthAdapter.CalendarDay(startDate.time)

        // The end date may be picked at most 31 days after the start date, and never after today
        var endSelectableDate = MonthAdapter.CalendarDay(getThisDatePlus31(startDate).time)
        if(endSelectableDate.dateInMillis > Date().time)
        {
            endSelectableDate = MonthAdapter.CalendarDay(Date().time)
        }
        // The start dialog is bounded only by `lastDate`. The end dialog runs from the current
        // start to `endSelectableDate`, so the end cannot come before the start.
        when(fieldNo){
            1 -> {
                val theDate = outgoingDateFormat.parse(startDateValue)
                // The embedded calendar view is moved to the same day as the dialog's
                // preselection.
                calendar?.setDate(theDate.time)
                cal.time = theDate!!
                val cdp = CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                    .setDateRange(null, lastDate)
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.start_date))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                // Both dialogs are shown with the same fragment tag, "A".
                cdp.show(mActivity!!.supportFragmentManager, "A")
            }
            2 -> {
                val theDate = outgoingDateFormat.parse(endDateValue)
                calendar?.setDate(theDate.time)
                cal.time = theDate
            val cdp = CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.end_date))
                    .setDateRange(firstDate, endSelectableDate)
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                cdp.show(mActivity!!.supportFragmentManager, "A")
            }
        }
    }
    /**
     * Only shows the range panel; the dialogs are opened separately by tapping the start and end
     * labels.
     */
    private fun PopDatePicker(){
        dateChooser?.visibility = View.VISIBLE
    }

    /**
     * On each resume both panels are collapsed and the labels are rebuilt from the current string
     * values.
     */
    override fun onResume() {
        super.onResume();
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        setSelectedDates()
    }
}
