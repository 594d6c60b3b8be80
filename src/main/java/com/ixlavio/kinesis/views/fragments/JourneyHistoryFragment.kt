/*
 * Shows a driver's journey history as a list, filled by two chained form POST requests that share
 * one parameter set. onResume switches back to list mode and calls callHistory, which saves the
 * last selection to settings and builds params. parseSuccess reads the History reply, then starts
 * getIndividualJourneys on the UI thread; that reply is flattened by parseIndividualJourneys into
 * theTrips and shown through updateList. The inherited networkCall field is set before each
 * request and read in parseSuccess to tell the two replies apart. Tapping a row or calling
 * SelectWithDates puts a trip into MapHelper.instance.theTripToShow and navigates to the journey
 * map.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyDay
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyGroup
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyHistory
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.views.adapters.SelectJourneyAdapter
import com.ixlavio.kinesis.views.adapters.SelectJourneyMapAdapter
import java.io.UnsupportedEncodingException
import java.util.TimeZone
import kotlin.math.roundToInt

class JourneyHistoryFragment : BaseListFragment(), JourneyHistorySelectionInterface {

    /**
     * These view references are null until onCreateView assigns them, so every use goes through a
     * safe call.
     */
    private var theDate: TextView? = null
    private var startLocation: TextView? = null
    private var endLocation: TextView? = null
    private var distance: TextView? = null
    private var journeyTime: TextView? = null
    private var mapsOn: TextView? = null
    private var mapsOff: TextView? = null
    private var theButton: LinearLayout? = null
    private var journeyHeaders: LinearLayout? = null
    /**
     * Holds the parsed History reply; in this class it is only assigned.
     */
    var thisHistory: History? = null
    private var thePopup: RelativeLayout? = null
    /**
     * Replaced as a whole by parseIndividualJourneys, newest trip first; list mode shows every
     * trip and map mode shows a filtered copy.
     */
    var theTrips = ArrayList<IndividualJourneyTrip>()
    /**
     * Set to true each time parseIndividualJourneys builds a new trip list; this class never sets
     * it back to false.
     */
    var resetTheTrips = false
    /**
     * When false, the list uses SelectJourneyAdapter with all trips; when true, it uses
     * SelectJourneyMapAdapter with zero-distance trips removed.
     */
    private var showMapView = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The super result is ignored; this fragment inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_journey_selector, container, false)

        // Each of these casts throws if the layout lacks the id or holds a different view type.
        thePopup = view?.findViewById<View>(R.id.wrd_id_popup_layout) as RelativeLayout
        val btnDismiss = view.findViewById<View>(R.id.wrd_id_close_popup) as ImageButton
        // Sends an analytics event labelled "Close", then hides the popup.
        btnDismiss.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(fragmentID, "Close");
                }
                closePopup()
            }
        })
        // The popup starts hidden, and every path in this class keeps it hidden.
        thePopup?.visibility = View.GONE

        theDate = view.findViewById<View>(R.id.wrd_id_ij_date) as TextView
        startLocation = view.findViewById<View>(R.id.wrd_id_ij_start) as TextView
        endLocation = view.findViewById<View>(R.id.wrd_id_ij_end) as TextView
        distance = view.findViewById<View>(R.id.wrd_id_ij_distance) as TextView
        journeyTime = view.findViewById<View>(R.id.wrd_id_ij_drivetime) as TextView
        theButton = view.findViewById<View>(R.id.wrd_id_show_journey_button) as LinearLayout
        journeyHeaders = view.findViewById<View>(R.id.journey_list_headers) as LinearLayout

        // Opens the map with whatever trip MapHelper already holds; this button sets none itself.
        theButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(fragmentID);
                }
                showMap()
            }
        })

        mapsOn = view.findViewById<View>(R.id.select_journey_maps_on) as TextView
        // Both toggles change showMapView and then call updateList, so the button styling and the
        // adapter switch together.
        mapsOn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(fragmentID);
                }
                showMapView = true
                updateList()
            }
        })

        mapsOff = view.findViewById<View>(R.id.select_journey_maps_off) as TextView
        mapsOff?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(fragmentID);
                }
                showMapView = false
                updateList()
            }
        })
        // theTrips is usually still empty here; it fills only when the network reply reaches
        // parseIndividualJourneys.
        updateList()

        mapsOff?.fsShow()
        mapsOn?.fsShow()
        theDate?.fsShow()
        distance?.fsShow()
        journeyTime?.fsShow()

        return view
    }

    private fun closePopup() {
        thePopup?.visibility = View.GONE
    }

    private fun showMap() {
        NavigateTo(Fragments.Journey_Map)
    }

    /**===========================================================================================
     *
     * This function refreshes the toggle buttons and re-builds the list
     *
     *===========================================================================================*/
    private fun updateList() {

        log.Log("Updating list")

        // Restyles the toggles before swapping the adapter, so the highlighted segment always
        // matches the mode in use.
        sortButtons()
        showList()

    }

    /**
     * The active segment gets segmentedonbg with segmentedOffText colouring, and the other segment
     * gets the reverse; for example, with showMapView false, mapsOff is the highlighted one.
     */
    fun sortButtons() {
        if (!showMapView) {
            mapsOff?.setTextColor(segmentedOffText)
            mapsOff?.setBackgroundResource(R.drawable.segmentedonbg)
            mapsOn?.setTextColor(segmentedOnText)
            mapsOn?.setBackgroundResource(R.drawable.segmentedoffbg)
        } else {
            mapsOff?.setTextColor(segmentedOnText)
            mapsOff?.setBackgroundResource(R.drawable.segmentedoffbg)
            mapsOn?.setTextColor(segmentedOffText)
            mapsOn?.setBackgroundResource(R.drawable.segmentedonbg)
        }
    }

    private fun showList() {

        // If mActivity is null, no adapter is built and the list stays as it was.
        val kinesisActivity = mActivity

        if (kinesisActivity != null) {

            if (showMapView) {
                journeyHeaders?.visibility = View.GONE
                val newTheTrips = ArrayList<IndividualJourneyTrip>()
                for (theTrip in theTrips) {
                    // Distance is compared as text, so only these four spellings count as zero:
                    // "0.00" is dropped and "1.25" is kept.
                    if (
                        theTrip.distance != "0.00" &&
                        theTrip.distance != "00.00" &&
                        theTrip.distance != "0.0" &&
                        theTrip.distance != "00.0"
                    ) {
                        newTheTrips.add(theTrip)
                    }
                }
                // A new adapter is made on every rebuild, built from the filtered copy so that
                // theTrips stays whole.
                val adapter = SelectJourneyMapAdapter(kinesisActivity, newTheTrips)
                listAdapter = adapter
                adapter.notifyDataSetChanged()

            } else {

                // The headers are hidden in both modes.
                journeyHeaders?.visibility = View.GONE
                // Passing this as JourneyHistorySelectionInterface lets the adapter's rows call
                // SelectWithDates.
                val adapter = SelectJourneyAdapter(kinesisActivity, theTrips, this)
                listAdapter = adapter
                adapter.notifyDataSetChanged()

            }
        }
    }

    /**===========================================================================================
     *
     * This to capture when an item in the list is tapped on
     *
     * @param l - the list view that has been tapped
     * @param v - the individual view
     * @param position - the position in the list
     * @param id - the id of the row
     *
     *===========================================================================================*/
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {

        // mActivity!! throws if the fragment is detached when a row is tapped.
        FS.event(mActivity!!, "TableRowSelected",
            mapOf(
                "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)
            ))

        // In both modes the adapter items are IndividualJourneyTrip, so this cast matches either
        // adapter.
        val selectedItem = listAdapter?.getItem(position) as IndividualJourneyTrip

        // Private or zero-distance trips clear the trip to show and stay on this screen; any other
        // trip is stored and opens the map.
        if (
            selectedItem.is_private ||
            selectedItem.distance == "0.00" ||
            selectedItem.distance == "00.00" ||
            selectedItem.distance == "0.0" ||
            selectedItem.distance == "00.0"
        ) {
            thePopup?.visibility = View.GONE
            MapHelper.instance.theTripToShow = null
        } else {
            thePopup?.visibility = View.GONE
            MapHelper.instance.theTripToShow = (selectedItem)
            showMap()
        }
    }

    /****************************************
     *
     * On Resume stuff
     *
     ****************************************/

    override fun onResume() {
        super.onResume()
        // Resets to list mode before fetching; the toggle styling catches up when the reply calls
        // updateList.
        showMapView = false
        callHistory()
    }

    /** A function to build the data to request history from the server
     */
    fun callHistory() {

        // We need to set the stored values to the last selected values
        val selectedID = history.GetSelectedID()
        val searchByType = history.GetSearchByType()
        val selectedIDType = history.GetSearchType()

        // Copies the last history selection into settings, under the same keys whose values go
        // into the request.
        settings.writeString(SettingsConstants.SettingsKeys.Selected_ID_Type, selectedIDType)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Service_ID, selectedID)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Search_Type, searchByType)


        // Add the params to the network call
        params.clear()
        // params is cleared and filled only here, and getIndividualJourneys sends it unchanged, so
        // this block defines both requests.
        params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
        // The parameter key itself is the selected search type, paired with the selected ID.
        params.put(selectedIDType, selectedID)    // Add a parameter
        params.put("search_by_type", searchByType)    // Add a parameter

        // An explicit range is sent only when both dates are non-empty; otherwise the current
        // preset range is sent in its toString form.
        if (history.getEndDate() != "" && history.getStartDate() != "") {
            params.put("date_start_utc", history.getStartDate())
            params.put("date_end_utc", history.getEndDate())
        } else {
            params.put("date_preset", history.getCurrentDateRange().toString())
        }
        // Sends the device's default time zone id, such as "Europe/London".
        params.put("user_timezone", TimeZone.getDefault().id)
        params.put(
            "distance_unit",
            settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        )

        // Set the network call attribute
        networkCall = NetworkCalls.Get_History

        // And put the post data
        try {
            // If encoding fails, the stack trace is printed, no request goes out and the list
            // keeps its old trips.
            val postData = getPostDataString(params)
            PostNetworkRequest(urlConstructor.journeyHistory, postData, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }


    /****************************************
     *
     * Post network results function
     *
     ****************************************/

        override fun parseSuccess(response: String) {
            super.parseSuccess(response)
            // networkCall still holds the value set just before the request whose reply this is.
            if (networkCall == NetworkCalls.Get_History) {

                // Parsing runs on the calling thread; the follow-up request is started on the UI
                // thread.
                thisHistory = gson.fromJson(response, History::class.java)
                activity?.runOnUiThread {
                    getIndividualJourneys()
                }

            } else if (networkCall == NetworkCalls.Get_Individual_Journeys) {
                val individualJourneyHistory =
                        gson.fromJson(response, IndividualJourneyHistory::class.java)

                // theGroups!! throws if the reply lacks groups; otherwise the first group's
                // registration and driver name are joined, so "R" and "D" give "R - D".
                if (individualJourneyHistory.theGroups!!.size > 0) {
                    history.setDriverDetails(
                            individualJourneyHistory.theGroups!![0].vehicle_registration + " - " + individualJourneyHistory.theGroups!![0].driver_name
                    )
                } else {
                    history.setDriverDetails("")
                }

                // The list rebuild touches the adapter, so it runs on the UI thread.
                activity?.runOnUiThread {
                    parseIndividualJourneys(individualJourneyHistory)
                }

            }
        }

        /** A function to build the data to request Individual Journeys from the server
         */
        fun getIndividualJourneys() {

            // Set the network call attribute
            networkCall = NetworkCalls.Get_Individual_Journeys

            try {
                // Sends the params left by callHistory, so callHistory must have run first in the
                // same session.
                val postData = getPostDataString(params)
                PostNetworkRequest(urlConstructor.individualJourneys, postData, MEDIA_TYPE_FORM)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }

        /**
         * Flattens groups, then days, then trips into a single list, numbering each trip within
         * its day.
         */
        fun parseIndividualJourneys(ijh: IndividualJourneyHistory) {
            val newTheTrips = ArrayList<IndividualJourneyTrip>()

            for (group: IndividualJourneyGroup in ijh.theGroups) {
                for (day: IndividualJourneyDay in group.thedays) {
                    log.Log(
                            "DAY: $day"
                    )
                    // The counter restarts for each day, so currentJourneyNumber runs 1, 2, 3…
                    // within a day.
                    var counter = 1
                    for (trip: IndividualJourneyTrip in day.thedays) {

                        trip.currentJourneyNumber = counter

                        // The first trip of each day carries the totals for the whole day
                        if (counter == 1) {
                            trip.totalDistance = day.total_distance
                            trip.full_day_date_start_utc = day.start_of_first_journey
                            trip.full_day_date_end_utc = day.end_of_last_journey
                            // The day's total duration is rounded to the nearest whole number; for
                            // example, 3599.6 becomes 3600.
                            trip.full_day_duration = day.total_duration.toDouble().roundToInt()
                        }

                        newTheTrips.add(trip)
                        counter += 1
                    }
                }
            }
            // Reversing the whole list puts the last group's last trip first, so within each day
            // the journey numbers now count down.
            newTheTrips.reverse()
            theTrips = newTheTrips

            resetTheTrips = true

            // Rebuilds the list in the current mode with the new trips.
            updateList()
        }

        /**
         * Builds a trip from a day's totals and opens it on the map; duration is in seconds.
         */
        override fun SelectWithDates(start: String, end: String, duration: Int, distance: String) {
            log.Log("VVV $start WWW $end ZZZ $duration")

            // Seconds are dropped: 3725 gives Hours 1 and Minutes 2, and padding makes "01:02";
            // 100 or more hours are shown unpadded.
            val Hours = duration / 3600
            val Minutes = (duration - (Hours * 3600)) / 60

            val aHours = Hours.toString()
            val aMins = Minutes.toString()
            val aNiceHours = if(aHours.length == 1) "0$Hours" else aHours
            val aNiceMinutes = if(aMins.length == 1) "0$Minutes" else aMins

            // The start and end strings are converted the same way for both the UTC fields and the
            // display fields.
            val newIndividualJourney = IndividualJourneyTrip()
            newIndividualJourney.date_start_utc =
                    TimeAndDateHelper.getInstance().convertDateToJourneyDate(
                            start
                    )
            newIndividualJourney.date_end_utc =
                    TimeAndDateHelper.getInstance().convertDateToJourneyDate(
                            end
                    )
            newIndividualJourney.display_start_time =
                    TimeAndDateHelper.getInstance().convertDateToJourneyDate(
                            start
                    )
            newIndividualJourney.display_end_time =
                    TimeAndDateHelper.getInstance().convertDateToJourneyDate(
                            end
                    )
            newIndividualJourney.duration = "$aNiceHours:$aNiceMinutes"
            newIndividualJourney.distance = distance
            log.Log(
                    "XXX " + newIndividualJourney.date_start_utc + " YYY " + newIndividualJourney.date_end_utc + " ZZZ " + newIndividualJourney.duration
            )

            // Overwrites any trip chosen earlier before navigating.
            MapHelper.instance.theTripToShow = (newIndividualJourney)

            NavigateTo(Fragments.Journey_Map)
        }

        companion object {

            /**
             * fragmentID is set directly on the instance, and only its ordinal is saved in the
             * arguments under "index".
             */
            fun newInstance(index: Fragments): JourneyHistoryFragment {
                val f = JourneyHistoryFragment()
                val args = Bundle()
                f.fragmentID = index
                args.putInt("index", index.ordinal)
                f.arguments = args
                return f
            }
        }
    }
