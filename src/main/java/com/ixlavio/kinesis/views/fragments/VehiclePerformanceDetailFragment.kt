/*
 * Shows the detail for one vehicle: a single cell with its registration, driver, fuel efficiency,
 * volume and distance, followed by one row per fuel transaction. All data comes from the shared
 * vPerformance state, where the list fragment sets selectedSummary and fuelMeasurement before it
 * navigates here. onCreateView builds the cell and calls getToggledView once for each transaction.
 * onResume refreshes the current vehicle list and returns to the list screen when no summary is
 * selected.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceTransactions

import java.text.SimpleDateFormat

class VehiclePerformanceDetailFragment : BaseFragment() {
    /**
     * Header for the readable name of the preset date range; it is assigned in onCreateView, so it
     * must not be read before that runs.
     */
    private lateinit var dateRange: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_vehicle_performance_detail, container, false)
        dateRange = rootView.findViewById(R.id.vpd_header)
        dateRange.text = getString(TimeAndDateHelper.instance.getReadableRange(vPerformance.currentDateRange))
        updateRange()
        val scroller = rootView.findViewById<ScrollView>(R.id.vp_scroller)
        // Cleared first because a ScrollView may hold only one direct child, and the cell is added
        // to it at the end of this method.
        scroller.removeAllViews()
        // Inflated without a parent, so the cell's sizing comes from the layout params passed to
        // addView below rather than from its XML root.
        val convertView = inflater.inflate(R.layout.vehicle_performance_collapsable_cell, null)
        // A stored Distance_Unit of "1" picks the miles label; any other value picks kilometres.
        val distanceResource =
                if (settings.readString(SettingsConstants.SettingsKeys.Distance_Unit) == "1") R.string.wrd_text_distance_travled_miles else R.string.wrd_text_distance_travled_km

        val summary = vPerformance.selectedSummary
        convertView.findViewById<TextView>(R.id.vp_driver_details).text = "${summary.vehicle_registration} ${summary.driver_name}"
        // This label was built by the list fragment from the response's measure text.
        convertView.findViewById<TextView>(R.id.vp_fuel_efficiency_title).text = vPerformance.fuelMeasurement
        convertView.findViewById<TextView>(R.id.vp_fuel_efficiency_value).text = summary.fuel_efficiency
        convertView.findViewById<TextView>(R.id.vp_volume_title).setText(R.string.volume_litres)
        convertView.findViewById<TextView>(R.id.vp_volume_value).text = summary.volume
        convertView.findViewById<TextView>(R.id.vp_distance_title).setText(distanceResource)
        convertView.findViewById<TextView>(R.id.vp_distance_value).text = summary.distance

        val efficiencyTitle: TextView = convertView.findViewById(R.id.vp_efficiency_title)
        fsShow(efficiencyTitle)
        val efficiencyValue: TextView = convertView.findViewById(R.id.vp_efficiency_value)
        fsShow(efficiencyValue)
        val volumeValue: TextView = convertView.findViewById(R.id.vp_volume_value)
        fsShow(volumeValue)
        val distanceTitle: TextView = convertView.findViewById(R.id.vp_distance_title)
        fsShow(distanceTitle)
        val distanceValue: TextView = convertView.findViewById(R.id.vp_distance_value)
        fsShow(distanceValue)

        val transactions = convertView.findViewById<LinearLayout>(R.id.vp_transactions_View)
        // Emptied before filling so that only this summary's transactions appear; an empty
        // transaction_list leaves the section with no rows.
        transactions.removeAllViews()

        for (transaction: VPerformanceTransactions in summary.transaction_list) {
            val transactionView = getToggledView(transaction, inflater)
            transactions.addView(transactionView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

        }
        scroller.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        return rootView
    }

    /**
     * Builds one transaction row with the date, card number, fuel type, location and a shortened
     * volume.
     */
    private fun getToggledView(
            transaction: VPerformanceTransactions,
            inflater: LayoutInflater
    ): View {
        val convertView = inflater.inflate(R.layout.vehicle_performance_transaction_cell, null)
        // The datetime text has no zone part; when it parses, it is shown again as day, short
        // month name, two-digit year and 24-hour time.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // Any failure, including null or malformed text, is caught, so the other fields below are
        // still filled.
        try {
            val date = formatter.parse(transaction.datetime)
            val displayFormat = SimpleDateFormat("dd MMM yy HH:mm")
            convertView?.findViewById<TextView>(R.id.vp_t_timedate)?.text = displayFormat.format(date)
        } catch (e: Exception) {
            // The date stays blank when it cannot be parsed
        }

        convertView.findViewById<TextView>(R.id.vp_t_longnumber).text = transaction.card_no
        // Only "diesel", in any letter case, gets the diesel label; every other product is shown
        // as unleaded.
        if (transaction.product.equals("diesel", ignoreCase = true)) {
            convertView.findViewById<TextView>(R.id.vp_t_purchase).setText(R.string.fuel_type_diesel)
        } else {
            convertView.findViewById<TextView>(R.id.vp_t_purchase).setText(R.string.fuel_type_unleaded)
        }
        convertView.findViewById<TextView>(R.id.vp_t_location).text = transaction.location
        var amount = transaction.volume
        // Two characters are cut only when at least three follow the dot, so "12.345" shows "12.3"
        // and "12.34" or "12.3" stays as it is.
        if (amount.contains(".") && amount.lastIndexOf(".") < amount.length - 3) {
            amount = amount.substring(0, amount.length - 2)
        }
        convertView.findViewById<TextView>(R.id.vp_t_shortnumber).text = amount
        // findViewById returns null when the layout lacks the view, so fsShow is applied only when
        // the view exists.
        val timeDate = convertView.findViewById<TextView>(R.id.vp_t_timedate)
        if (timeDate != null) {
            fsShow(timeDate)
        }
        val purchase = convertView.findViewById<TextView>(R.id.vp_t_purchase)
        if (purchase != null) {
            fsShow(purchase)
        }
        return convertView
    }

    override fun onResume() {
        super.onResume()
        vPerformance.currentDevices = core.GetCurrentVehicleList()
        if (vPerformance.selectedSummary == null) {
            NavigateTo(Fragments.Vehicle_Performance)
        } else {
            ShowDetail()
        }
    }

    private fun ShowDetail() {

    }

    fun updateRange() {

    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): VehiclePerformanceDetailFragment {
            val fragment = VehiclePerformanceDetailFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
