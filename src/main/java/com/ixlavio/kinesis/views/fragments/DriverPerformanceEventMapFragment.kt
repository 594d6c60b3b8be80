/*
 * Adds a View extension that holds back code until the view has a measured size, and a map
 * fragment that shows one driver event. onResume copies performance.currentEvent into event and
 * locationValue, fills the header and location text, and starts the clip. ShowEvent draws the pin
 * then if the map exists, otherwise from CompleteMapReady. When the event carries no location,
 * GetAddress posts a lookup, and parseSuccess writes the result to the screen and onto the event.
 * Tapping the pin fills the details popup from event and locationValue.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getEventName
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.shortTitleForEvent
import com.ixlavio.kinesis.models.directions.Address
import com.ixlavio.kinesis.models.performance.DetailedReportItem

import java.io.UnsupportedEncodingException

// Runs f once the view has been laid out with a non-zero size
inline fun View.afterMeasured(crossinline f: View.() -> Unit) {
    // Registered on the view's current ViewTreeObserver; every layout pass checks the size again.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Passes with a zero width or height are ignored and the listener stays, so f waits
            // for a real size. Inside the object, this is the listener, which is what gets
            // removed, so f runs at most once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * Shows the driver performance event picked in a list (performance.currentEvent) on a map, with a
 * popup of its details, the event's clip when it has one, and a way on to street view.
 */
class DriverPerformanceEventMapFragment : BaseMapFragment(), GoogleMap.OnMarkerClickListener {

    /**
     * Details popup, shown only after the pin is tapped.
     */
    private var mInfoMarker: LinearLayout? = null
    private var mapHeader: TextView? = null
    private var locationText: TextView? = null
    private var mVideoHolder: FrameLayout? = null
    private var mVideoSpinner: LinearLayout? = null
    private var mVideoPlayer: VideoView? = null
    /**
     * Placeholder until onResume copies performance.currentEvent.
     */
    private var event = DetailedReportItem()
    /**
     * Place text shown for the event; it starts from event.location and may be replaced by the
     * address lookup.
     */
    private var locationValue = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_driver_performance_event_map, container, false)

        locationText = root.findViewById(R.id.event_location)
        mapHeader = root.findViewById(R.id.map_header_text)
        mInfoMarker = root.findViewById(R.id.event_details)
        // INVISIBLE keeps the popup's space in the layout at first, while the close button hides
        // it with GONE.
        mInfoMarker?.visibility = View.INVISIBLE
        root.findViewById<TextView>(R.id.wrd_goto_streetview_popup)?.setOnClickListener {
            NavigateTo(Fragments.Driver_Performance_Event_StreetView)
        }
        root.findViewById<ImageButton>(R.id.button_lmf_m_close)?.setOnClickListener {
            mInfoMarker?.visibility = View.GONE
        }

        mVideoHolder = root.findViewById(R.id.video_player_parent)
        mVideoPlayer = root.findViewById(R.id.video_player)
        mVideoSpinner = root.findViewById(R.id.video_spinner)
        // Playback starts only once the clip is prepared; until then the spinner shown by
        // ShowVideo stays visible.
        mVideoPlayer?.setOnPreparedListener {
            mVideoSpinner?.visibility = View.GONE
            mVideoPlayer?.start()
        }

        // The map is requested only when none is held yet; ShowEvent then runs from
        // CompleteMapReady.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.event_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so coming back from street view or a new selection shows the
        // current event.
        event = performance.currentEvent
        locationValue = event.location
        mActivity?.let {
            AddTitle(it.getString(shortTitleForEvent(performance.currentSelectedEventType)) + " " + it.getString(R.string.wrd_map_view))
        }
        mapHeader?.text = "${event.date_text} - ${event.time_text}"
        locationText?.text = locationValue
        ShowVideo()
        // Without a map yet, drawing waits for CompleteMapReady.
        if (mapView != null) {
            ShowEvent()
        }
    }

    override fun CompleteMapReady() {
        setPaddingMap(100)
        // Pin taps are routed to onMarkerClick before the first draw.
        mapView?.setOnMarkerClickListener(this)
        ShowEvent()
    }

    private fun ShowEvent() {
        val position = LatLng(event.lat, event.lon)
        val marker = MarkerOptions()
            .icon(BitmapDescriptorFactory.fromResource(maphelper.findPinFor(performance.currentSelectedEventType, event.severity_level)))
            .position(position)
        // Clearing first keeps a single pin when the event is drawn again after a resume.
        mapView?.clear()
        mapView?.addMarker(marker)
        // Centres on the event at zoom level 14.
        mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14f))
        // The server gives the place with the event; it is looked up only when missing.
        if (locationValue.isEmpty()) {
            GetAddress(position)
        }
    }

    private fun ShowVideo() {
        if (event.video_url.isEmpty()) {
            mVideoHolder?.visibility = View.GONE
            // Stopping playback ends any clip left from a previous event.
            mVideoPlayer?.stopPlayback()
        } else {
            // The clip takes the upper part of the screen, above the map.
            (mVideoHolder?.layoutParams as? LinearLayout.LayoutParams)?.weight = 1f
            mVideoHolder?.visibility = View.VISIBLE
            mVideoSpinner?.visibility = View.VISIBLE
            // Setting the path starts preparation; the prepared listener then hides the spinner
            // and plays.
            mVideoPlayer?.setVideoPath(event.video_url)
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Without the popup layout, the tap is left to the map's default handling.
        val popup = mInfoMarker ?: return false
        // Server-given event type text is preferred; otherwise the short title of the selected
        // type is used.
        popup.findViewById<TextView>(R.id.wrd_event_type)?.text =
            if (event.event_type_text.isNotEmpty()) getEventName(context, event.event_type_text)
            else getString(shortTitleForEvent(performance.currentSelectedEventType))
        // Shows locationValue as it is at tap time; an address that arrives later updates only
        // locationText until the pin is tapped again.
        popup.findViewById<TextView>(R.id.wrd_event_address)?.text = locationValue

        // Speed, excess and limit are shown for speeding events only.
        val speeding = performance.currentSelectedEventType == 13
        popup.findViewById<LinearLayout>(R.id.marker_speed)?.visibility = if (speeding) View.VISIBLE else View.GONE
        popup.findViewById<LinearLayout>(R.id.marker_over)?.visibility = if (speeding) View.VISIBLE else View.GONE
        popup.findViewById<LinearLayout>(R.id.marker_limit)?.visibility = if (speeding) View.VISIBLE else View.GONE
        // These texts are filled for every event; only the visibility of their rows depends on the
        // type.
        popup.findViewById<TextView>(R.id.wrd_event_speed)?.text = "${event.speed} ${event.speed_unit}"
        popup.findViewById<TextView>(R.id.wrd_event_over)?.text = "${event.speed_excess} (${event.percentage_over_speed_limit}%)"
        popup.findViewById<TextView>(R.id.wrd_event_limit)?.text = "${event.speed_limit} ${event.speed_unit}"

        // Idling has no severity.
        popup.findViewById<LinearLayout>(R.id.marker_severity)?.visibility =
            if (performance.currentSelectedEventType == 11) View.GONE else View.VISIBLE
        val severity = popup.findViewById<TextView>(R.id.wrd_event_severity)
        // Server-given severity text is preferred; otherwise the text is looked up from
        // severity_level.
        if (event.severity_text.isNotEmpty()) {
            severity?.text = event.severity_text
        } else {
            severity?.setText(maphelper.findTextForSeverity(event.severity_level))
        }

        popup.visibility = View.VISIBLE
        // Returning false lets the map also run its default marker handling, such as centring on
        // the pin.
        return false
    }

    private fun GetAddress(position: LatLng) {
        // params is shared, so it is cleared first to drop keys from earlier requests.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // Coordinates are sent with a dot as the decimal separator.
        params["lat"] = position.latitude.toString().replace(",", ".")
        params["lon"] = position.longitude.toString().replace(",", ".")
        params["force_google_lookup"] = "true"
        try {
            val postData = getPostDataString(params)
            // networkCall is set before posting so parseSuccess handles the reply as an address.
            networkCall = NetworkCalls.Get_Address
            PostNetworkRequest(urlConstructor.GetAddress(), MEDIA_TYPE_FORM, postData)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        // The spinner is stopped for any response, whichever call it answers.
        stopSpinner()
        if (networkCall == NetworkCalls.Get_Address) {
            try {
                val address = gson.fromJson(response, Address::class.java)
                // The address lines are joined with ", ".
                locationValue = address.address.joinToString(", ")
                // A case-insensitive "Not Available" is replaced by the non-empty parts among
                // street, town, post code and country. For example, street "A", town "", post code
                // "B" and country "C" give "A, B, C".
                if (locationValue.equals("Not Available", true)) {
                    locationValue = listOf(address.street, address.town, address.postCode, address.country)
                        .filter { it.isNotEmpty() }.joinToString(", ")
                }
                // Kept on the event so that coming back to it needs no new lookup.
                event.location = locationValue
                // Only the view update is posted to the UI thread.
                mActivity?.runOnUiThread { locationText?.text = locationValue }
            } catch (e: Exception) {
                e.message?.let { log.LogError(it) }
            }
        }
    }

    companion object {
        fun newInstance(index: Fragments): DriverPerformanceEventMapFragment {
            val fragment = DriverPerformanceEventMapFragment()
            fragment.fragmentID = index
            val args = Bundle()
            // The fragment's ordinal is stored under the key "index".
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
