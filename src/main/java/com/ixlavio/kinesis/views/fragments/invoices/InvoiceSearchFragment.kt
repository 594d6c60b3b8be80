/*
 * Runs one invoice search for the type chosen earlier in InvoiceHelper.instance.chosenSearchType.
 * onCreateView wires the search button, the keyboard Done action and the month and year pickers.
 * setUpSearch then adapts the header, hint and date-picker visibility to that type. searchIt fills
 * the inherited params map, records Search_Invoices as the pending networkCall and posts JSON.
 * When the response arrives, parseSuccess stores the parsed BaseInvoiceList in InvoiceHelper and
 * navigates to the latest invoices view, while parseFailure shows the error as a toast.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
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
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class InvoiceSearchFragment : BaseFragment() {

    private var theSearchButton: TextView? = null
    private var header: TextView? = null
    private var searchField: EditText? = null
    private var picker: DatePicker? = null
    private var theDatePicker: LinearLayout? = null
    var yearSpinner: NumberPicker? = null
    var monthSpinner: NumberPicker? = null

    /**
     * Created only by setCurrentDate in month mode. While it is null, updateTextField leaves the
     * text field unchanged.
     */
    private var theCurrentDateAsCalendar: Calendar? = null

    companion object {
        /**
         * Same pattern as the menu fragment: the ID is set directly and the ordinal is kept under
         * "index".
         */
        fun newInstance(index: Fragments): InvoiceSearchFragment {

            val fragment = InvoiceSearchFragment()
            val bundle = Bundle()
            fragment.setFragmentID(index)

            bundle.putInt("index", index.ordinal)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val theView = inflater.inflate(R.layout.fragment_invoice_search_page, container, false)

        header = theView?.findViewById<TextView>(R.id.searchtypetext) as TextView
        theSearchButton = theView?.findViewById<TextView>(R.id.searchbutton) as TextView
        // The tap is reported before searchIt runs, and the search runs even when the clicked view
        // is null.
        theSearchButton!!.setOnClickListener { v ->
            if (v != null) {
                v.fsSend(fragmentID)
            }
            searchIt()
        }

        searchField = theView?.findViewById<EditText>(R.id.searchedittext) as EditText
        searchField?.setOnEditorActionListener { _, actionId, _ ->
            // only the action bits of the editor action id
            val action = actionId and EditorInfo.IME_MASK_ACTION
            LoggingService.sharedService.Log(action.toString())
            // Any action other than done is logged and still consumed, because the listener
            // always returns true.
            if (action == EditorInfo.IME_ACTION_DONE) {
                // The search starts first, then the keyboard is hidden using the search field's
                // window token.
                searchIt()
                closeKB()
            }

            true
        }

        // Does not set the digits key listener on a samsung device
        if (!Build.MANUFACTURER.contains("samsung", ignoreCase = true)) {
            // Limits typing to digits, comma and period. The same field serves invoice-number
            // mode, so the limit applies there too.
            var digitsFilter = DigitsKeyListener.getInstance("0123456789,.")
            searchField?.setKeyListener(digitsFilter)
        }

        //// set up month selector
        val months = DateFormatSymbols().shortMonths

        monthSpinner = theView?.findViewById(R.id.month_spinner)
        val calendar = Calendar.getInstance()
        // Picker value 1 shows the first short month name and 12 the last, so the value can go
        // straight into the month search string.
        monthSpinner?.minValue = 1
        monthSpinner?.maxValue = 12
        monthSpinner?.displayedValues = months
        // Calendar.MONTH is zero-based but the picker runs 1 to 12, hence the + 1.
        monthSpinner?.value = calendar.get(Calendar.MONTH) + 1

        //// set up year selector
        var years = ArrayList<String>()
        var currentYear = calendar.get(Calendar.YEAR)
        // Gives eleven selectable years: the current year and the ten before it, with the picker
        // starting on the current year.
        var startYear = currentYear - 10

        yearSpinner = theView?.findViewById(R.id.year_spinner)
        yearSpinner?.minValue = startYear
        yearSpinner?.maxValue = currentYear
        yearSpinner?.value = currentYear

        // prevent numberpickers from taking focus from the editview
        monthSpinner?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        yearSpinner?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        theDatePicker = theView?.findViewById<LinearLayout>(R.id.thedatepicker) as LinearLayout
        picker?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                updateTextField()
                // Returning false lets the picker still handle the touch after the text is
                // refreshed.
                return false
            }
        })


        theSearchButton?.fsShow()
        monthSpinner?.fsShow()
        yearSpinner?.fsShow()

        // Must run after every view reference above is assigned, because it writes to header,
        // searchField and theDatePicker.
        setUpSearch()

        return theView
    }

    fun closeKB() {
        // Does nothing when the fragment has no activity.
        mActivity?.let{
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchField?.windowToken, 0)
        }

    }

    private fun updateTextField() {
        // Copies the picker's year and zero-based month into the stored calendar, then shows it as
        // a short month name plus the year.
        theCurrentDateAsCalendar?.let { calendar ->
            calendar.set(Calendar.YEAR, picker?.year!!)
            calendar.set(Calendar.MONTH, picker?.month!!)
            searchField?.setText(formatCalendar(calendar))
        }


    }

    private fun searchIt() {
        // params is shared state, so it is cleared on every search to drop fields left by a
        // previous search type. The customer ID is always sent.
        startSpinner()
        params.clear()
        params["customer"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)

        when (InvoiceHelper.instance.chosenSearchType) {
            Fragments.Invoice_Search_By_Amount -> {
                params["search_type"] = "amount"
                params["amount"] = searchField?.text.toString()
            }
            Fragments.Invoice_Search_By_Invoice_Number -> {
                params["search_type"] = "invoice_no"
                params["invoice_no"] = searchField?.text.toString()
            }
            Fragments.Invoice_Search_By_Month -> {
                // Builds month-year from the two pickers. With a four-digit year, month 3 gives
                // "3-YYYY", six characters, which is padded to "03-YYYY". Month 11 is already
                // seven characters and is left alone. A null month picker falls back to 1.
                var formattedMonth = "${monthSpinner?.value ?: 1}-${yearSpinner?.value.toString()}"
                if (formattedMonth.length == 6) formattedMonth = "0${formattedMonth}"

                params["search_type"] = "month"
                params["month"] = formattedMonth
            }
            else -> {}
        }

        try {
            val theParams = getPostJSONString(params)
            // networkCall is set before posting so that parseSuccess can recognise this response.
            networkCall = NetworkCalls.Search_Invoices
            PostNetworkRequest(urlConstructor.FindInvoiceBy(), MEDIA_TYPE_JSON, theParams)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    private fun setUpSearch() {

        // Starts from a hidden date container and an empty field; only month mode makes the
        // container visible again.
        theDatePicker?.visibility = View.GONE

        searchField?.setText("")
        when (InvoiceHelper.instance.chosenSearchType) {
            Fragments.Invoice_Search_By_Amount -> {
                header?.setText(R.string.invoiceamount)
                searchField?.setHint(R.string.invoiceamount)
            }
            Fragments.Invoice_Search_By_Month -> {
                setCurrentDate()
                header?.setText(R.string.invoicemonth)
                searchField?.setHint(R.string.invoicemonth)
                theDatePicker?.visibility = View.VISIBLE
            }
            Fragments.Invoice_Search_By_Invoice_Number -> {
                header?.setText(R.string.invoicenumbersearch)
                searchField?.setHint(R.string.invoicenumbersearch)
            }
            else -> header?.text = "Nothing here... ${InvoiceHelper.instance.chosenInvoiceSearch.name}"
        }
    }

    /**
     * Called only in month mode, which gives updateTextField a calendar to edit.
     */
    private fun setCurrentDate() {
        val theDate = Date()
        theCurrentDateAsCalendar = Calendar.getInstance()
        theCurrentDateAsCalendar?.time = theDate
    }

    /**
     * For a calendar in its third month with year Y, this returns the default locale's short name
     * for that month, a space, then Y.
     */
    private fun formatCalendar(theDate: Calendar): String {
        return theDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + theDate.get(Calendar.YEAR)
    }

    override fun parseFailure(error: String) {
        // The toast is posted through runOnUiThread so it shows on the UI thread whichever thread
        // delivered the error. Nothing is shown when there is no activity.
        stopSpinner()
        mActivity?.let {
            it.runOnUiThread {
                Toast.makeText(it, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun parseSuccessfulFailure(response: String) {
        // Responses the server reports as failures reach the user the same way, as a long toast of
        // the response text.
        parseFailure(response)
    }

    override fun parseSuccess(response: String) {
        // The raw response is logged in full before any parsing.
        log.LogLongEntry(response)
        stopSpinner()
        // check for search invoice response
        if (networkCall === NetworkCalls.Search_Invoices) {
            // Gson maps the JSON into BaseInvoiceList, which is kept in the shared InvoiceHelper
            // before navigating away on the UI thread.
            InvoiceHelper.instance.theInvoiceListItem = gson.fromJson(response, BaseInvoiceList::class.java)
            mActivity?.runOnUiThread { NavigateTo(Fragments.Invoice_View_Latest_Invoices) }
        }

    }

}
