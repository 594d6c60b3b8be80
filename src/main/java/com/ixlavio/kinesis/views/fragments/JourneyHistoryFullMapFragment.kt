/*
 * Shows a chosen date range of journey history on a full-screen map, with a summary panel along
 * the bottom. When the map is ready, or when the fragment resumes and a map already exists,
 * CallHistory posts a history request. Its response is parsed into thisHistory, and LoadJourney
 * then posts a second request for the individual journeys between that history's start and end
 * dates. parseSuccess tells the two responses apart by the network-call status set before each
 * post. The journeys response is stored on theTripToShow, and ShowJourney fills the panel, draws
 * markers and the route, and fits the camera to the route bounds with PadMap.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys.Customer_ID
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys.Distance_Unit
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys.Selected_ID_Type
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys.Selected_Search_Type
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys.Selected_Service_ID
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class JourneyHistoryFullMapFragment : BaseMapFragment() {

    // UI Elements
    private lateinit var mStartDateText: TextView
    private lateinit var mFinishDateText: TextView
    private lateinit var mStartTimeText: TextView
    private lateinit var mFinishTimeText: TextView
    private lateinit var mStartTimeTextAMPM: TextView
    private lateinit var mFinishTimeTextAMPM: TextView
    private lateinit var mDriveHourText: TextView
    private lateinit var mDriveMinuteText: TextView
    private lateinit var mDistanceTravelledText: TextView
    private lateinit var mNumJourneysText: TextView
    /**
     * Unlike the other views this is nullable, so onResume sets the driver title through a safe
     * call.
     */
    private var mDriverName: TextView? = null
    private lateinit var mMarker: Marker
    private lateinit var mJourneysButton: TextView

    // View container
    private lateinit var viewToggle: ImageView
    private lateinit var infoLayout: LinearLayout

    // Logic
    private lateinit var theTripToShow: IndividualJourneyTrip
    /**
     * Route bounds from the last drawn journey. While this is null, PadMap only changes the
     * padding and leaves the camera where it is.
     */
    private var latLngBnds: LatLngBounds? = null
    /**
     * Starts as an empty History and is replaced by each parsed history response. ShowJourney
     * reads its totals and its first summary entry.
     */
    private var thisHistory: History = History()
    var handler: Handler? = null

    companion object {
        /**
         * Records the fragment ID on the instance and also stores the enum's ordinal in the
         * arguments under "index".
         */
        fun newInstance(index: Fragments): JourneyHistoryFullMapFragment {
            val frag = JourneyHistoryFullMapFragment()
            val args = Bundle()
            frag.setFragmentID(index)
            args.putInt("index", index.ordinal)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Asks the child map fragment for its map only when no map is held yet. It then binds the
     * panel views and blanks and shows the time, duration and distance fields, so they start empty
     * until ShowJourney fills them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)


        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_journey_history_full_map, container, false)

        // Set up the map if needed
        if (mapView == null) {

            // Request the map within the map container
            val mapFragment = childFragmentManager.findFragmentById(R.id.fulljourneyhistorymap) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        // Set the default UI layout items
        // Get a reference to all of our UI elements
        mStartDateText = rootView.findViewById(R.id.full_journey_start)
        mFinishDateText = rootView.findViewById(R.id.full_journey_end)
        mStartTimeText = rootView.findViewById(R.id.text_jhf_stime)
        mFinishTimeText = rootView.findViewById(R.id.text_jhf_ftime)
        mStartTimeTextAMPM = rootView.findViewById(R.id.text_jhf_stime_ampm)
        mFinishTimeTextAMPM = rootView.findViewById(R.id.text_jhf_ftime_ampm)
        mDriveHourText = rootView.findViewById(R.id.journey_history_map_hours)
        mDriveMinuteText = rootView.findViewById(R.id.journey_history_map_minutes)
        mDistanceTravelledText = rootView.findViewById(R.id.text_jhf_dtravelled)
        mNumJourneysText = rootView.findViewById(R.id.number_of_journeys);
        mDriverName = rootView.findViewById(R.id.drivername)
        mJourneysButton = rootView.findViewById(R.id.individual_journeys_button)
        viewToggle = rootView.findViewById(R.id.view_toggle)

        // Load in the container views
        infoLayout = rootView.findViewById<View>(R.id.infoBottomLayout) as LinearLayout

        // Set up the data visibility toggle initially set to display
        viewToggle.setOnClickListener { ToggleInfoView() }

        // Clear the text field
        mStartTimeText.text = ""
        mFinishTimeText.text = ""
        mStartTimeTextAMPM.text = ""
        mFinishTimeTextAMPM.text = ""
        mDriveHourText.text = ""
        mDriveMinuteText.text = ""
        mDistanceTravelledText.text = ""

        // Unhide the relevant fields
        mStartTimeText.fsShow()
        // The dates and the journey count are shown here but keep their layout text, unlike the
        // seven fields blanked above.
        mFinishTimeText.fsShow()
        mStartTimeTextAMPM.fsShow()
        mFinishTimeTextAMPM.fsShow()
        mDriveHourText.fsShow()
        mDriveMinuteText.fsShow()
        mDistanceTravelledText.fsShow()
        mStartDateText.fsShow()
        mFinishDateText.fsShow()
        mNumJourneysText.fsShow()

        // Set up map default padding
        setPaddingMap(100)

        // Return the view
        return rootView;
    }

    /**
     * Keeps 100 px of padding on the left, top and right and takes the bottom padding from the
     * caller: 350 while the info panel is open and 100 when it is closed, so the fitted route sits
     * clear of the panel. Once bounds are known it animates the camera to fit them inside that
     * padding, with no margin of its own.
     */
    fun PadMap(bottom: Int = 100){
        mapView?.setPadding(100, 100, 100, bottom)
        if(latLngBnds != null) {
            mapView?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBnds!!, 0))
        }
    }

    /**
     * An open panel slides down by its own height and is set to GONE only when the 500 ms slide
     * ends, so the slide stays visible. A hidden panel is shown and slid back to rest. Each branch
     * swaps the toggle icon and re-pads the map to match.
     */
    private fun ToggleInfoView(){
        if(infoLayout.visibility != View.VISIBLE) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.animate()?.translationY(0f)?.setDuration(500)
            viewToggle.setImageResource(R.drawable.expand)
            PadMap(350)
        } else {
            // Slide the panel out, then hide it
            infoLayout.animate()?.translationY(infoLayout.height.toFloat())?.setDuration(500)?.withEndAction( Runnable() {
                infoLayout?.visibility = View.GONE
            })
            viewToggle.setImageResource(R.drawable.reduce)
            PadMap(); //Default
        }
    }

    /**
     * Runs when the base class reports the map ready, and starts the request chain.
     */
    override fun CompleteMapReady(){
        CallHistory()
    }

    /**
     * Each resume reopens the panel in place. History is requested again only if the map already
     * exists; otherwise CompleteMapReady starts the chain when the map arrives.
     */
    override fun onResume() {
        super.onResume()

        // Anything that is time sensitive, or could have changed go here.
        mDriverName?.text = getHistory().getTitleToShow()

        // Show any partial UI elements
        infoLayout.setVisibility(View.VISIBLE)
        infoLayout.translationY = 0f
        viewToggle.setImageResource(R.drawable.expand);

        //On fragment resumed we're ready
        if (mapView != null) {
            CallHistory()
        }
    }

    /**
     * Redraws the map and panel from the journey and the history totals. A journey count of zero,
     * a trip with no journey, or a total distance not above zero all take the empty branch. That
     * branch shows an alert and dims the journeys button instead of drawing anything.
     */
    private fun ShowJourney(journey: JourneyResponse) {
            // Show this on the view
            mapView?.clear()
            // A Distance_Unit of "2" labels distances with the km string; any other value keeps
            // the miles label.
            val distanceSetting = getSettings().readString(Distance_Unit)
            var distance_display = mActivity?.getString(R.string.short_miles)
            if(distanceSetting.equals("2")) distance_display = mActivity?.getString(R.string.text_jhf_km)
            try {
                // The total distance text is parsed into a number here. "12.4" becomes 12.4 and
                // passes the check below; non-numeric text throws and becomes 0.0, which sends the
                // view to the empty branch.
                thisHistory.getHTotal().setDistanceNum(thisHistory.getHTotal().getDistance().toDouble())
            } catch(e: Exception) {
                thisHistory.getHTotal().setDistanceNum(0.0)
            }

            if(journey.getNumberJourneys() == 0 || theTripToShow.getJourneyResponse() == null || !(thisHistory.getHTotal().getDistanceNum() > 0.0)){
                // No journeys available
                mNumJourneysText.text = thisHistory?.getHTotal()?.getNo_journeys()?.toString()
                mJourneysButton.alpha = 0.5f
                mJourneysButton.setOnClickListener { }
                stopSpinner()
                mActivity?.let {
                    showAlert(
                        it.window.context, R.string.app_name, R.string.text_jhf_message_6
                    )
                }
            } else {
                    // Got journey data

                    // Fill out the data fields
                // Check if we have summary data to show
                if(thisHistory.getHSummary().size > 0) {
                    // When a summary exists, its first entry supplies the display start and end
                    // dates. Otherwise the journey response's own start and finish times are used.
                    setTimeForView(
                        mStartTimeText, mStartTimeTextAMPM, mStartDateText,
                        thisHistory.getHSummary().get(0).getDisplayStartDate()!!
                    )
                    setTimeForView(
                        mFinishTimeText, mFinishTimeTextAMPM, mFinishDateText,
                        thisHistory.getHSummary().get(0).getDisplayEndDate()!!
                    )
                } else {
                    setTimeForView(
                        mStartTimeText, mStartTimeTextAMPM, mStartDateText,
                        theTripToShow.getJourneyResponse()!!.getStartTime()
                    )
                    setTimeForView(
                        mFinishTimeText, mFinishTimeTextAMPM, mFinishDateText,
                        theTripToShow.getJourneyResponse()!!.getFinishTime()
                    )
                }

                // Get the duration
                val durationArray = thisHistory.getHTotal().getDuration()?.split(":")?.toList()
                // Duration is read as colon-separated text. "02:35" gives hours 02 and minutes 35,
                // "5" gives hours 5 and blank minutes, and a null duration leaves both blank.
                var hoursStr = ""
                var minutesStr = ""
                if (durationArray != null) {
                    hoursStr = if (durationArray?.isNotEmpty() == true) {
                        durationArray.get(0)
                    } else {
                        ""
                    }
                    minutesStr = if (durationArray?.size!! > 1) {
                        durationArray.get(1)
                    } else {
                        ""
                    }
                }

                // Set the drive elements
                mDriveHourText.text = hoursStr
                mDriveMinuteText.text = minutesStr

                // Distance
                mDistanceTravelledText.text = thisHistory.getHTotal().getDistance() + " " + distance_display
                mNumJourneysText.text = thisHistory.getHTotal().getNo_journeys().toString();

                //Add Beginning Markers
                if (journey.getStartLatLng() != null) {
                    // The start and end markers are each added only when the journey has that
                    // point.
                    mapView?.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start)).position(journey.getStartLatLng()!!));
                }

                //Add End Markers
                if (journey.getEndLatLng() != null) {
                    mapView?.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end)).position(journey.getEndLatLng()!!));
                }

                //Add the trip lines if possible
                if (journey.getPolylineOptions()?.points?.size!! > 0 && mActivity != null && mapView != null) {
                    // The route is drawn only when it has points and both the activity and the map
                    // exist. It uses the red colour, the mapline width resource and the highest
                    // z-index, so it sits above other map drawings.
                    mapView?.addPolyline(journey.getPolylineOptions()?.color(mActivity?.resources!!.getColor(R.color.red))?.width(mActivity?.resources!!.getInteger(R.integer.mapline).toFloat())?.zIndex(Float.MAX_VALUE))
                }

                // Set the bounds for our initial map layout
                latLngBnds = journey.getLatLngBounds()
                // The bounds just stored are what the following PadMap(350) animates to, and 350
                // matches the open panel.
                mapView?.setTrafficEnabled(false)
                // Pad the map and fit it to the bounds
                PadMap(350);

                // Enable the journeys button
                mJourneysButton.alpha = 1f
                // Only a successfully drawn journey enables navigation to the driver journey
                // history screen.
                mJourneysButton.setOnClickListener { NavigateTo(Fragments.Driver_Journey_History) }

                // Remove the spinner
                stopSpinner()

        }
    }

    /**
     * Parses the time with the day month year hour:minute pattern in the default locale and time
     * zone. It shows the 24-hour time, hides the AM/PM view and writes the date with the
     * dateformat string resource followed by "/yyyy", upper-cased. An input ending in "17:45"
     * shows 17:45. A string that fails to parse is only logged, and the three views keep their
     * previous text.
     */
    fun setTimeForView(timeText:TextView, amPmText:TextView, dateText:TextView, time:String){
        getLog().Log("Getting time: " + time)
        val srcDf = SimpleDateFormat("dd MM yyyy HH:mm")

        try {
            val original = srcDf.parse(time)
            val hhMMFormat = SimpleDateFormat("HH:mm")
            timeText.text = hhMMFormat.format(original)
            amPmText.visibility = View.GONE
            dateText.text = SimpleDateFormat("${mActivity?.resources?.getString(R.string.dateformat)}/yyyy").format(original).uppercase(Locale.getDefault())
        } catch (e: Exception) {
            getLog().Log("Errored Getting time: " + time)
        }
        getLog().Log("Finished Getting time: " + time)
    }

    /**
     * Second request of the chain: it builds a fresh trip holding the history's start and end
     * dates, saves the current selection to settings, rebuilds the parameters and posts the
     * individual-journeys request. It replaces theTripToShow, which the journeys response and
     * ShowJourney read. So it must run after a history response and before the journeys response
     * is handled, or the lateinit trip is missing.
     */
    private fun LoadJourney() {
        theTripToShow = IndividualJourneyTrip();

        // Update the date to look for and store
        theTripToShow.setDate_start_utc(getHistory().StartDateForJourneys());
        theTripToShow.setDate_end_utc(getHistory().EndDateForJourneys());

        // Update our POST object
        val selectedID = getHistory().GetSelectedID()
        val searchByType = getHistory().GetSearchByType()
        val selectedIDName = getHistory().GetSearchType();

        // Update our selected data
        getSettings().writeString(Selected_ID_Type, selectedIDName);
        getSettings().writeString(Selected_Service_ID, selectedID);
        getSettings().writeString(Selected_Search_Type, searchByType);

        // Re-Create our parameters
        getParams()?.clear();
        getParams()?.put("customer", getSettings().readString(Customer_ID));
        // The selection's search-type name is itself the key for the selected ID, so the parameter
        // name changes with what is being searched.
        getParams()?.put(selectedIDName, selectedID)
        getParams()?.put("search_by_type", searchByType);
        getParams()?.put("date_start_utc", theTripToShow.getDate_start_utc());
        getParams()?.put("date_end_utc", theTripToShow.getDate_end_utc());
        getParams()?.put("distance_unit", getSettings().readString(Distance_Unit));
        // Sends the device's default time zone ID and explicit start and end dates, whereas the
        // history request sends a date preset instead.
        getParams()?.put("user_timezone", TimeZone.getDefault().id);

        // Set the network call status
        setNetworkCall(NetworkCalls.Get_Individual_Journeys);

        // Execute the network call
        try {
            // The status is set before posting because parseSuccess picks its handler from it when
            // the response arrives. Any failure while encoding or posting is only printed.
            val postData = getPostDataString(getParams())
            LoggingService.sharedService.Log(postData)
            PostNetworkRequest(
                URLConstructor.constructor.getJourneys(),
                postData,
                MEDIA_TYPE_FORM
            );
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * First request of the chain: it clears the shared parameter map and fills it with the
     * customer, the selected ID under its search-type key, the search type, the current date
     * preset and the distance unit. Only UnsupportedEncodingException is caught here.
     */
    fun CallHistory() {
        // Update our parameters
        getParams()?.clear();
        val selectedID = getHistory().GetSelectedID();
        val searchByType = getHistory().GetSearchByType();
        val selectedIDName = getHistory().GetSearchType();
        getParams()?.put("customer", getSettings().readString(Customer_ID));
        getParams()?.put(selectedIDName, selectedID)
        getParams()?.put("search_by_type", searchByType);
        getParams()?.put("date_preset", getHistory().getCurrentDateRange().toString())
        getParams()?.put("distance_unit", getSettings().readString(Distance_Unit))

        // Set the network call status
        setNetworkCall(NetworkCalls.Get_History);

        // Make the network call
        try {
            val postData = getPostDataString(getParams())
            getLog()?.Log(postData)
            PostNetworkRequest(urlConstructor.getJourneyHistory(), postData, MEDIA_TYPE_FORM);
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace();
        }
    }

    // This will handle server side communications
    override fun parseSuccess(response: String) {
        try {
            // Dispatches on the status of the most recent request. A response is handled by the
            // branch matching whatever status is current when it arrives.
            if (getNetworkCall() == NetworkCalls.Get_History) {
                // Get the history response
                thisHistory = getGson()!!.fromJson(response, History::class.java);

                // Gson parsing runs on the calling thread, while LoadJourney is posted to the UI
                // thread. The post is skipped if the fragment has no activity.
                this@JourneyHistoryFullMapFragment.activity?.runOnUiThread {
                    // Setup a Journey which can be displayed
                    LoadJourney()
                }
            } else if (getNetworkCall() == NetworkCalls.Get_Individual_Journeys) {
                // Get the Journey response
                val jSummary = maphelper.createFullJourneyObject(response);

                // Passing the created Journey_Summary to be process will result in the creation of a polyline that can be used to draw a map
                val fullJourney = maphelper.processFullJourney(jSummary);

                // The trip gets its journey before ShowJourney is posted, because ShowJourney's
                // empty check reads it back from theTripToShow.
                theTripToShow.setJourneyResponse(fullJourney)

                // Posted through mActivity, so nothing is shown when it is null.
                mActivity?.runOnUiThread {
                    // Show the journey
                    ShowJourney(fullJourney)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
            // Exceptions from either parsing step are passed to parseFailure as their text. Errors
            // inside the posted UI-thread blocks happen later, outside this try.
            parseFailure(e.toString())
        }
    }
}
