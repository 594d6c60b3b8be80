/*
 * Binds IndividualJourneyTrip items to rows of a journey-selection list, inflating
 * list_select_individual_journey only when no recycled view is passed in and caching the row's
 * child views in a ViewHolder kept in the view's tag. getView compares each trip's formatted start
 * date with the preceding item's, so a day header appears once per run of adjacent same-day trips.
 * It then fills times, addresses and distance, and splits the duration through setTimeForView. On
 * a trip numbered 1, for a core customer, a footer shows the day total and sends the whole day's
 * range to the delegate when clicked.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.format
import com.ixlavio.kinesis.helpermethods.getShortSuffixDistance
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import java.text.SimpleDateFormat

class SelectJourneyAdapter(private val mActivity: Activity, values: List<IndividualJourneyTrip>, private val delegate: JourneyHistorySelectionInterface) : ArrayAdapter<IndividualJourneyTrip>(mActivity, R.layout.list_select_individual_journey, values) {
	val settings: SettingHelper = SettingHelper.getInstance()

	/**
	 * Splits an "HH:mm" duration into hours and minutes, e.g. "01:25" gives "01" and "25". Text
	 * that doesn't parse clears both views, so a recycled row keeps no old values.
	 */
	fun setTimeForView(hours: TextView?, minutes: TextView?, time: String) {
		// SimpleDateFormat parsing is lenient by default, so an hour value past 23 wraps, e.g.
		// "25:10" shows as "01" and "10".
		val sdf = SimpleDateFormat("HH:mm")
		try {
			val dateObj = sdf.parse(time)

			val sdf1 = SimpleDateFormat("HH")
			val sdf2 = SimpleDateFormat("mm")
			hours?.text = sdf1.format(dateObj)
			minutes?.text = sdf2.format(dateObj)
		} catch (ignored: Exception) {
			hours?.text = ""
			minutes?.text = ""
		}
	}

	/**
	 * Views are looked up only when inflating; every call then rewrites every bound field, because
	 * a recycled row still carries the previous trip's values and visibilities.
	 */
	override fun getView(position: Int, passedView: View?, parent: ViewGroup): View {
		var view = passedView
		if (view == null) {
			val inflater = mActivity.layoutInflater
			// Inflated without a parent, so the list view supplies the layout params when it adds
			// the row.
			view = inflater.inflate(R.layout.list_select_individual_journey, null)
			val holder = ViewHolder()
			holder.heightView = view.findViewById(R.id.journey_strong_colour_background)
			holder.backView = view.findViewById(R.id.journey_gradient_background) as LinearLayout
			holder.header = view.findViewById(R.id.journey_detail_header) as LinearLayout
			holder.footer = view.findViewById(R.id.journey_detail_footer) as RelativeLayout
			holder.headerDate = view.findViewById(R.id.journey_detail_header_date) as TextView
			holder.headerJourneys = view.findViewById(R.id.journey_detail_header_journeys) as TextView
			holder.eventSTime = view.findViewById(R.id.journey_detail_start_time) as TextView
			holder.eventFTime = view.findViewById(R.id.journey_detail_end_time) as TextView
			holder.startAddress = view.findViewById(R.id.journey_detail_start_address) as TextView
			holder.endAddress = view.findViewById(R.id.journey_detail_end_address) as TextView
			holder.eventMinute = view.findViewById(R.id.journey_detail_minutes) as TextView
			holder.eventHour = view.findViewById(R.id.journey_detail_hours) as TextView
			holder.eventDistance = view.findViewById(R.id.journey_history_distance) as TextView
			holder.eventDistanceMetric = view.findViewById(R.id.journey_history_distance_metric) as TextView
			holder.footerDistance = view.findViewById(R.id.journey_detail_footer_distance) as TextView
			holder.footerDistanceMetric = view.findViewById(R.id.journey_detail_footer_distance_metric) as TextView
			holder.eventNumber = view.findViewById(R.id.trip_number) as TextView
			holder.todayHeader = view.findViewById(R.id.today_title) as TextView
			holder.aJPlay = view.findViewById(R.id.all_journey_play_button) as ImageView
			holder.journeyPlay = view.findViewById(R.id.journey_play_button) as ImageView

			// Applied once per inflated row, not again when a row is reused.
			holder.eventNumber?.fsShow()
			holder.eventSTime?.fsShow()
			holder.eventFTime?.fsShow()
			holder.eventHour?.fsShow()
			holder.eventMinute?.fsShow()
			holder.eventDistance?.fsShow()
			holder.eventDistanceMetric?.fsShow()
			holder.footerDistance?.fsShow()
			holder.footerDistanceMetric?.fsShow()
			holder.headerDate?.fsShow()
			holder.headerJourneys?.fsShow()
			holder.todayHeader?.fsShow()
			holder.aJPlay?.fsShow()
			holder.journeyPlay?.fsShow()

			// Read back below for both new and recycled rows.
			view.tag = holder

		}

		// A null element in the list throws here.
		val trip = getItem(position)!!

		val holder = view.tag as ViewHolder
		val helper = TimeAndDateHelper.getInstance()
		val date = helper.getDateFromJourneyDate(trip.date_start_utc, mActivity)
		// At position 0 nothing is read, so the first row gets a header unless its own date string
		// is also empty.
		var oldDate = ""

		// Only the item directly above is checked, so trips of one day split by another day get a
		// second header.
		if (position > 0) {
			LoggingService.sharedService!!.Log("Looking at last position")
			val oldTrip = getItem(position - 1)
			LoggingService.sharedService!!.Log("Found " + oldTrip!!.toString() + " with date " + oldTrip.date_start_utc)
			oldDate = TimeAndDateHelper.getInstance().getDateFromJourneyDate(oldTrip.date_start_utc, mActivity)
		}

		LoggingService.sharedService!!.Log("This Day: " + date + " - Last Day: " + oldDate + " - Position: " + position)

		// The day header is only shown on the first trip of each day
		if (date == oldDate) {
			holder.header?.visibility = View.GONE
		} else {
			holder.header?.visibility = View.VISIBLE
			holder.headerDate?.text = date
			// The count is this row's own number, e.g. a row numbered 3 shows "- 3 journeys",
			// while 1 uses the singular string with no dash.
			val journeys = trip.currentJourneyNumber

			if (journeys == 1)
				holder.headerJourneys?.setText(R.string.journey)
			else
				holder.headerJourneys?.text = "- " + journeys + " " + mActivity.getString(R.string.journeys)

			// Both sides come from the same helper with the same activity, so the strings are
			// comparable.
			if (date == TimeAndDateHelper.getInstance().getTodaysDate(mActivity)) {
				holder.todayHeader?.visibility = View.VISIBLE
			} else {
				holder.todayHeader?.visibility = View.GONE
			}

		}

		// Reset on each bind rather than only at inflation.
		holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
		holder.backView?.setBackgroundResource(R.drawable.jh_gradient)

		holder.eventSTime?.text = trip.display_start_time
		holder.eventFTime?.text = trip.display_end_time
		holder.startAddress?.text = trip.start_address
		holder.endAddress?.text = trip.end_address
		holder.eventDistance?.text = trip.distance
		holder.eventDistanceMetric?.text = getShortSuffixDistance(mActivity)
		holder.eventNumber?.text = trip.currentJourneyNumber.toString()

		setTimeForView(holder.eventHour, holder.eventMinute, trip.duration)
		val currentCustomer = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
		// With no current customer the footer stays hidden.
		val displayFooter = currentCustomer?.is_kinesis_core_customer ?: false

		// Trips without any distance have nothing to play back
		if (trip.distance == "0.00" ||
		        trip.distance == "00.00" ||
		        trip.distance == "0.0" ||
		        trip.distance == "00.0") {
			// Only these four exact strings count as zero. INVISIBLE keeps the button's space so
			// the row layout does not shift.
			holder.journeyPlay?.visibility = View.INVISIBLE
		} else {
			holder.journeyPlay?.visibility = View.VISIBLE
		}

		LoggingService.sharedService!!.Log("Start Time: " + trip.display_start_time)

		// The footer sits on the row numbered 1 only, so each day shows it at most once.
		if (trip.currentJourneyNumber == 1 && displayFooter) {
			holder.footer?.visibility = View.VISIBLE
			holder.footerDistance?.text = trip.totalDistance.format(2).toString()
			holder.footerDistanceMetric?.text = getShortSuffixDistance(mActivity)
			LoggingService.sharedService!!.Log("Day Start Time: " + trip.full_day_date_start_utc)

			// The lambda captures this bind's trip, and the next bind replaces it.
			holder.footer?.setOnClickListener {
				pushToSelectionDay(trip.full_day_date_start_utc,
				        trip.full_day_date_end_utc,
				        trip.full_day_duration,
				        trip.totalDistance.format(2).toString()
				)
			}
		} else {
			holder.footer?.visibility = View.GONE
			// An empty listener replaces one left by an earlier bind, so a recycled row cannot
			// open another day's range.
			holder.footer?.setOnClickListener {

			}
		}

		return view
	}

	/**
	 * Forwards the day's range, duration and distance to the delegate.
	 */
	private fun pushToSelectionDay(start: String?, end: String?, duration: Int, distance: String?) {
		delegate.SelectWithDates(start, end, duration, distance)
	}

	/**
	 * Child views of one inflated row, kept in the row's tag so rebinding skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		var eventSTime: TextView? = null
		var eventFTime: TextView? = null
		var eventNumber: TextView? = null
		var startAddress: TextView? = null
		var endAddress: TextView? = null
		var eventHour: TextView? = null
		var eventMinute: TextView? = null
		var eventDistance: TextView? = null
		var eventDistanceMetric: TextView? = null
		var eventImage: ImageView? = null
		var header: LinearLayout? = null
		var footer: RelativeLayout? = null
		var headerJourneys: TextView? = null
		var headerDate: TextView? = null
		var journeyPlay: ImageView? = null
		var aJPlay: ImageView? = null
		var heightView: View? = null
		var backView: LinearLayout? = null
		var todayHeader: TextView? = null
		var eventDate: TextView? = null
		var footerDistance: TextView? = null
		var footerDistanceMetric: TextView? = null
	}
}
