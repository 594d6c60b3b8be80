/*
 * Base fragment that runs a three-entry date-range picker and builds POST requests for company
 * performance, event breakdowns and event summaries. SetUpDatePicker fills dateRanges and binds
 * the views, so it must run before onResume, which indexes that list. Each change of selection is
 * copied into either the performance or the history state, chosen by selectedPickerType.
 * Subclasses then refresh through UpdateFragment and can use currentDateRange when they build
 * requests.
 */
package com.ixlavio.kinesis.baseclasses

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.individual.DateRange
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel

import java.io.UnsupportedEncodingException
import java.util.TimeZone

open class BaseDatePickerFragment : BaseFragment() {

    // This is the date picker that cycles date ranges
    var dateText: TextView? = null
    var leftButton: LinearLayout? = null
    var rightButton: LinearLayout? = null
    var dateBar: LinearLayout? = null
    lateinit var currentDateRange: DateRange
    /**
     * The JvmName avoids a JVM signature clash with the getter generated for currentDateRange.
     */
    @JvmName("readCurrentDateRange") fun getCurrentDateRange() = currentDateRange

    var selectedPickerType = 0
    @JvmName("assignSelectedPickerType") fun setSelectedPickerType(type: Int) { selectedPickerType = type }

    override var currentDeviceBase: PositionModel = PositionModel()

    var dateRanges = kotlin.collections.ArrayList<DateRange>()
    /**
     * Index 2 is "today" once SetUpDatePicker has filled the list.
     */
    var currentDateRangeIndex = 2

    var driverSummary = EventSummary()
    var currentSummaryToGet = 13

    protected open fun UpdateFragment() {}

    protected open fun ProcessSummary() {}


    override fun onResume() {
        super.onResume()


        // Type 0 restores the index from performance and type 1 from history. Any other value
        // keeps the current index.
        when (selectedPickerType) {
            0 -> {
                currentDateRangeIndex = performance.currentSelectedDateRange

                // The arrow bar is hidden only when both custom dates are non-empty, since the
                // requests then send explicit dates instead of a preset.
                if ((performance.endDate != "") && (performance.startDate != "")) {
                    dateBar?.visibility = View.GONE
                } else {
                    dateBar?.visibility = View.VISIBLE
                }

            }
            1 -> {
                currentDateRangeIndex = history.dateRangeIndex

                if ((history.endDate != "") && (history.startDate != "")) {
                    dateBar?.visibility = View.GONE
                } else {
                    dateBar?.visibility = View.VISIBLE
                }

            }
        }

        // Throws if the restored index is outside 0..2 or if SetUpDatePicker has not filled the
        // list yet.
        currentDateRange = dateRanges[currentDateRangeIndex]
        dateText?.setText(currentDateRange.rangeDescription)
    }

    protected fun SetUpDatePicker(view: LinearLayout, initialDate: Int = 2, include30: Boolean = false) {
        dateText = view.findViewById(R.id.date_text)

        leftButton = view.findViewById(R.id.date_left)
        // Logs the click with this fragment's ID before moving the selection.
        leftButton?.setOnClickListener {
            leftButton?.let { button ->
                button.fsSend(getFragmentID(), "Date_Left")
            }
            cycleBottomLeft()
        }

        dateBar  = view.findViewById(R.id.date_selector_bar)

        rightButton = view.findViewById(R.id.date_right)
        rightButton?.setOnClickListener {
            rightButton?.let { button ->
                button.fsSend(getFragmentID(), "Date_Right")
            }
            cycleBottomRight()
        }

        // The order sets the index mapping: 0 is range 13 (previous 7 days), 1 is range 12
        // (yesterday) and 2 is range 11 (today).
        dateRanges = ArrayList()
        dateRanges.add(DateRange(13, R.string.wrd_previous7days_label))
        dateRanges.add(DateRange(12, R.string.yesterday))
        dateRanges.add(DateRange(11, R.string.today))

        dateText?.fsShow()
        leftButton?.fsShow()
        rightButton?.fsShow()
    }

    /**
     * Moves toward lower indices and wraps at the start. Starting from 2, presses give 1, then 0,
     * then wrap back to 2.
     */
    protected fun cycleBottomRight() {
        currentDateRangeIndex--
        if (currentDateRangeIndex < 0) {
            currentDateRangeIndex = dateRanges.size - 1
        }
        // The state is updated before the view, so the label and the subclass refresh both see the
        // new range.
        SetDateRangeStuff()
        UpdateDateView()
    }

    /**
     * Moves toward higher indices, so from index 2 it wraps to 0.
     */
    protected fun cycleBottomLeft() {
        currentDateRangeIndex++
        if (currentDateRangeIndex >= dateRanges.size) {
            currentDateRangeIndex = 0
        }
        SetDateRangeStuff()
        UpdateDateView()
    }

    /**
     * Stores both the index and the rangeID in the shared state, which lets onResume restore the
     * same entry later.
     */
    fun SetDateRangeStuff() {

        currentDateRange = dateRanges[currentDateRangeIndex]
        when (selectedPickerType) {
            0 -> {
                performance.currentSelectedDateRange = currentDateRangeIndex
                // CallDriverSummary reads this value back as its date_preset.
                performance.currentDateRange = currentDateRange.rangeID
            }
            1 -> {
                history.dateRangeIndex = currentDateRangeIndex
                history.currentDateRange = currentDateRange.rangeID
            }
        }
    }

    private fun UpdateDateView() {
        dateText?.setText(currentDateRange.rangeDescription)
        UpdateFragment()
    }

    fun CallHistory(){
        // params is shared across these builders, so it is cleared to drop keys left by an earlier
        // request.
        params.clear()

        params["customer"] = settings.readString(
            SettingsKeys.Customer_ID
        )
        setNetworkCall(NetworkCalls.Get_Company_Performance)

        try {
            // This request is JSON-encoded, while the two summary calls below are form-encoded.
            val postJSONString = getPostJSONString(params)
            PostNetworkRequest(urlConstructor.companyPerformance, postJSONString, MEDIA_TYPE_JSON)
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
    }

    protected fun GetIndividualSummaries() {
        val searchedID: String = performance.GetSelectedID()
        val searchBy: String = performance.GetSearchByType()
        val searchType: String = performance.GetSearchType()

        settings.writeString(
            SettingsKeys.Selected_ID_Type, searchType
        )
        settings.writeString(
            SettingsKeys.Selected_Service_ID, searchedID
        )
        settings.writeString(
            SettingsKeys.Selected_Search_Type, searchBy
        )

        params.clear()

        params["customer"] = settings.readString(
            SettingsKeys.Customer_ID
        )
        // The key itself comes from the search type, so the ID is sent under whichever field name
        // performance reports.
        params[searchType] = searchedID
        params["search_by_type"] = searchBy

        // A preset is sent if either custom date is empty. It comes from this fragment's
        // currentDateRange, while CallDriverSummary takes it from performance.
        if (performance.endDate == "" || performance.startDate == "") {
            params["date_preset"] = currentDateRange.rangeID.toString()
        } else {
            params["date_start"] = performance.startDate
            params["date_end"] = performance.endDate
        }

        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(
            SettingsKeys.Distance_Unit
        )

        // Concatenating with "" turns the integer event type into a string.
        params["event_type"] = "" + performance.currentSelectedEventType
        params["include_event_icons"] = "true"
        // Breakdowns are not requested for event type 11
        if (performance.currentSelectedEventType != 11) {
            params["include_event_breakdowns"] = "true"
        }

        setNetworkCall(NetworkCalls.Get_Event_Breakdown)

        try {
            val postDataString = getPostDataString(params)

            PostNetworkRequest(
                urlConstructor.eventBreakdowns,
                postDataString,
                MEDIA_TYPE_FORM
            )
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
    }

    protected fun CallDriverSummary() {
        val searchedID: String = performance.GetSelectedID()
        val searchBy: String = performance.GetSearchByType()
        val searchType: String = performance.GetSearchType()

        settings.writeString(
            SettingsKeys.Selected_ID_Type, searchType
        )
        settings.writeString(
            SettingsKeys.Selected_Service_ID, searchedID
        )
        settings.writeString(
            SettingsKeys.Selected_Search_Type, searchBy
        )

        params.clear()

        params["customer"] = settings.readString(
            SettingsKeys.Customer_ID
        )
        params[searchType] = searchedID
        params["search_by_type"] = searchBy

        // Custom dates are sent here as date_start_utc and date_end_utc, unlike the date_start and
        // date_end keys used for breakdowns.
        if (performance.endDate == "" || performance.startDate == "") {
            params["date_preset"] = performance.currentDateRange.toString()
        } else {
            params["date_start_utc"] = performance.startDate
            params["date_end_utc"] = performance.endDate
        }

        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(
            SettingsKeys.Distance_Unit
        )

        setNetworkCall(NetworkCalls.Get_Event_Summary)

        try {
            val postDataString = getPostDataString(params)

            PostNetworkRequest(
                urlConstructor.eventSummary,
                postDataString,
                MEDIA_TYPE_FORM
            )
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
    }

    override fun PostVehicleCall() {
        // Do nothing
    }
}
