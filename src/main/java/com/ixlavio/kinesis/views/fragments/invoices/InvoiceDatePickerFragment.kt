/*
 * Lets the user pick an invoice search date range with two date pickers, then posts that range as
 * an invoice search and opens the latest-invoices screen with the result. The range is held as two
 * dd-MM-yyyy strings, seeded from the shared InvoiceHelper and written back to it. Tapping a date
 * label opens a CalendarDatePickerDialogFragment. Its onDateSet callback updates the matching
 * string, keeps the end within 31 days of the start, and redraws the labels. The search button
 * stores the range, builds the post parameters and sends the request; the response arrives in
 * parseSuccess or parseFailure.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class InvoiceDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {

    companion object {
        /**
         * Sets fragmentID directly on the new instance, which fsSend uses later, and also puts the
         * screen's ordinal into the arguments under "index".
         */
        fun newInstance(index: Fragments): InvoiceDatePickerFragment {
            val f = InvoiceDatePickerFragment()
            // Supply index input as an argument.
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    /**
     * Start and end labels, filled by setSelectedDates from the two stored strings.
     */
    private var startDateText: TextView? = null
    private var endDateText: TextView? = null
    private var dateChooser: LinearLayout? = null

    /**
     * Both values are dd-MM-yyyy strings matching outgoingDateFormat; every parse in this class
     * assumes that shape, and a value in any other shape makes parse throw a ParseException.
     */
    private var startDateValue = InvoiceHelper.instance.startDate
    private var endDateValue = InvoiceHelper.instance.endDate

    private val outgoingDateFormat = SimpleDateFormat("dd-MM-yyyy")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    /**
     * Replaced in onCreateView by the pattern from the dateformat string resource with "/yyyy"
     * appended, so labels follow that resource plus a year.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

    private var calendarLayout : LinearLayout? = null
    private var calendar : CalendarView? = null

    /**
     * Which picker is open: 1 for start, 2 for end. PopCalendar sets it and CloseCalendar reads
     * it, treating any value but 1 as the end date.
     */
    private var currentlySelectedCalendar = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.fragment_invoice_date_range, container, false)

        val specific = v?.findViewById(R.id.specific_date_select) as TextView?
        if (specific != null) {
            specific.setOnClickListener {
                SelectSpecificDate()
            }
        }

        // Set the display date format from resources, followed by the year
        displayDateFormat = SimpleDateFormat(mActivity?.resources?.getString(R.string.dateformat) + "/yyyy")

        startDateText = v?.findViewById(R.id.start_date_value) as TextView?
        endDateText = v?.findViewById(R.id.end_date_value) as TextView?



        startDateText?.setOnClickListener {
            if (it != null) {
                it.fsSend(fragmentID, "Start Date")
            }
            PopCalendar(1)
        }
        endDateText?.setOnClickListener {
            if (it != null) {
                it.fsSend(fragmentID, "End Date")
            }
            PopCalendar(2)
        }

        dateChooser = v?.findViewById(R.id.specific_range_view) as LinearLayout?
        calendarLayout = v?.findViewById(R.id.calendar_layout) as LinearLayout?
        calendar = v?.findViewById(R.id.calendarView) as CalendarView?

        val t1 = v.findViewById(R.id.title_1) as TextView
        t1.fsShow()

        val t2 = v.findViewById(R.id.title_2) as TextView
        t2.fsShow()

        val b1 = v.findViewById(R.id.specific_date_select) as TextView
        b1.fsShow()

        startDateText?.fsShow()

        endDateText?.fsShow()

        return v
    }

    private fun setSelectedDates() {
        // The strings are parsed and reformatted only for display; the stored values stay in
        // dd-MM-yyyy.
        val d1 = outgoingDateFormat.parse(startDateValue)
        val d2 = outgoingDateFormat.parse(endDateValue)

        log.Log("Start: $startDateValue ... End: $endDateValue")

        startDateText?.setText(displayDateFormat.format(d1))
        endDateText?.setText(displayDateFormat.format(d2))

    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    private fun SelectDate(dateRange: Int) {
    }

    private fun SelectSpecificDate() {
        // Writes the range back to the shared helper first, because the fields above are seeded
        // from it, so the next instance of this screen starts from the same dates.
        InvoiceHelper.instance.startDate = this.startDateValue
        InvoiceHelper.instance.endDate = this.endDateValue

        startSpinner()

        // Construct the post parameters
        params.clear()
        // The map was cleared just above, so only these four keys are sent, with both dates as
        // dd-MM-yyyy strings.
        params.put("customer", SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID))
        params.put("search_type", "date_range")
        params.put("start_date", startDateValue)
        params.put("end_date", endDateValue)


        // Convert to JSON String
        try {
            val jsonString = getPostJSONString(params)

            // Set before the request so that parseSuccess can tell the response belongs to the
            // invoice search.
            networkCall = NetworkCalls.Search_Invoices

            PostNetworkRequest(urlConstructor.FindInvoiceBy(), MEDIA_TYPE_JSON, jsonString)

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // GregorianCalendar takes a zero-based month, the same convention PopCalendar uses when it
        // preselects from Calendar.MONTH. The resulting time is midnight in the default time zone.
        val selectedDate = GregorianCalendar(year, monthOfYear, dayOfMonth).time
        log.Log(selectedDate.toString())

        if (currentlySelectedCalendar == 1) {
            startDateValue = outgoingDateFormat.format(selectedDate)
            // Keep the end date no earlier than this start date and at most 31 days after it
            val theEndDate = outgoingDateFormat.parse(endDateValue)
            val theStartDatePlus31 = getThisDatePlus31(Date(selectedDate.time))
            // Example in day numbers: the end is day 50 and the new start is day 10, so start plus
            // 31 is day 41, which is before 50, and the end becomes day 41. A new start of day 60
            // is after the end, so the end becomes day 60.
            if (theEndDate.time < selectedDate.time) {
                // The end date is before the new start, so move it up to the start
                endDateValue = outgoingDateFormat.format(selectedDate)
            } else if (theStartDatePlus31.compareTo(theEndDate) < 0) {
                // The end date is more than 31 days after the start, so make it 31 days after the start
                endDateValue = outgoingDateFormat.format(theStartDatePlus31)
            }

        } else {
            // No clamping is needed here, because the end picker only offers dates from the start
            // through the 31-day cap or today.
            endDateValue = outgoingDateFormat.format(selectedDate)
        }

        // Redraws both labels, since picking a start can also move the end.
        setSelectedDates()

        // Hide the Calendar
        calendarLayout?.visibility = View.GONE


    }

    override fun onDateSet(dialog: CalendarDatePickerDialogFragment, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Shared callback for both pickers; currentlySelectedCalendar decides which value it
        // updates.
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Calendar.add rolls the month and year over, so adding 31 days to a late-month date lands in
     * a following month; the default time zone is used.
     */
    fun getThisDatePlus31(theDate: Date): Date {

        val c = Calendar.getInstance()
        c.time = theDate
        c.add(Calendar.DATE, 31)

        return Date(c.timeInMillis)
    }

    private fun PopCalendar(which: Int) {

        var cal : Calendar

        // Recorded before the dialog opens, because the onDateSet callback has no other way to
        // know which label was tapped.
        currentlySelectedCalendar = which
        val today = Date()
        cal = Calendar.getInstance()
        val theStart = outgoingDateFormat.parse(startDateValue)
        val theEnd = outgoingDateFormat.parse(endDateValue)

        val maxDate = MonthAdapter.CalendarDay()
        val minDate = MonthAdapter.CalendarDay(theStart.time)
        // Example in day numbers: a start of day 10 gives a cap of day 41; if today is day 30, the
        // cap becomes today instead.
        var maxEndDate = MonthAdapter.CalendarDay(getThisDatePlus31(theStart).time)

        // The end date may be at most 31 days after the start, but not later than today
        if (maxEndDate.dateInMillis > Date().time) {
            maxEndDate = MonthAdapter.CalendarDay(Date().time)
        }

        when(which) {
            1 -> {

                outgoingDateFormat.parse(startDateValue)
                // Keeps the inline CalendarView on the same date; the dialog below is what takes
                // the user's choice.
                calendar?.setDate(theStart.time)
                cal.time = theStart


                val fragment = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.start_date))
                        .setDateRange(null, maxDate)
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                // Needs an attached activity; the !! throws if mActivity is null.
                fragment.show(mActivity!!.supportFragmentManager, "A")

            }

            2 -> {
                outgoingDateFormat.parse(endDateValue)
                calendar?.setDate(theEnd.time)
                cal.time = theEnd

                // The end dialog only allows dates from the start through maxEndDate, so a picked
                // end can neither precede the start nor pass the cap.
                val fragment = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.end_date))
                        .setDateRange(minDate, maxEndDate)
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                fragment.show(mActivity!!.supportFragmentManager, "A")
            }
            else -> {

            }

        }
    }

    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        // On each resume the range chooser is shown, the inline calendar is hidden, and the labels
        // are redrawn from the stored strings.
        dateChooser?.visibility = View.VISIBLE
        calendarLayout?.visibility = View.GONE

        setSelectedDates()
    }

    override fun parseFailure(error: String) {
        stopSpinner()
        // The toast is posted to the activity's UI thread, so it shows whichever thread reports
        // the failure; with no activity, nothing is shown.
        mActivity?.let {
            it.runOnUiThread {
                Toast.makeText(it, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        // Only the invoice search response is handled; any other networkCall value is ignored
        // here.
        if (networkCall === NetworkCalls.Search_Invoices) {
            // The parsed list goes into the shared helper, and InvoicePickerFragment builds its
            // adapter from its results.
            InvoiceHelper.instance.theInvoiceListItem = gson.fromJson(response, BaseInvoiceList::class.java)

            // Take the user to the latest invoices list
            mActivity?.runOnUiThread {
                NavigateTo(Fragments.Invoice_View_Latest_Invoices)
            }
        }

    }
}
