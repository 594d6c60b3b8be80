/*
 * Shows one recorded journey on a map and can replay it step by step. When the map becomes ready
 * or the fragment resumes, LoadJourney takes the trip held by MapHelper. If the trip already
 * carries a processed response, LoadJourney reuses it; otherwise it posts a form request, and
 * parseSuccess turns the reply into a JourneyResponse and caches it on the trip.
 * ShowCurrentJourney then fills the summary panel and draws the route, the start and end markers
 * and the numbered pins. ShowCurrentPlayback switches to playback mode and wires the seek bar so
 * that every progress change runs setJourneyStep, which updates the readouts and moves a van
 * marker. PlayPlayback's Timer advances the seek bar, sharing currentTimerPosition, mPlaybackTimer
 * and data with HidePlayback and onPause, which stop it.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getEventName
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.JourneyData
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class JourneyHistoryMapFragment() : BaseMapFragment() {

    private var myJourney: JourneyResponse? = null
    private lateinit var mFinishDateText: TextView
    private lateinit var mSpeedMeasure: TextView
    private lateinit var mSpeedValue: TextView
    private lateinit var mSpeedCircle: ImageView
    private lateinit var playButton: ImageView

    private lateinit var mPlaybackSeek: SeekBar
    private lateinit var mDriveMinuteText: TextView
    private lateinit var mDriveHourText: TextView
    private lateinit var mDistanceTravelledText: TextView
    private lateinit var mStartTimeTextAMPM: TextView
    private lateinit var mFinishTimeTextAMPM: TextView
    private lateinit var mFinishTimeText: TextView
    private lateinit var mStartTimeText: TextView
    private lateinit var mStartDateText: TextView
    private lateinit var mPlaybackButton: TextView
    private lateinit var locationView: LinearLayout
    private lateinit var infoLayout: LinearLayout
    private lateinit var playbackLocation: TextView
    private lateinit var playbackSpeed: TextView
    private lateinit var playbackTime: TextView
    private lateinit var playbackStatus: TextView

    lateinit var journeyPlaybackPopup: LinearLayout
    lateinit var journeyPlaybackClose: View

    /**
     * Trip being displayed, set by LoadJourney from MapHelper and cleared in onResume; its
     * journeyResponse field caches the processed reply so a later load skips the network request.
     */
    private var theTripToShow: IndividualJourneyTrip? = null
    /**
     * True between ShowCurrentPlayback and HidePlayback; ToggleInfoView uses it to pick which
     * bottom panel to slide.
     */
    private var isPlayback = false

    /**
     * Non-null only while playback is running, so PlayPlayback treats it as the play/stop state;
     * onPause, HidePlayback, the stop branch and the timer task itself cancel it and set it back
     * to null.
     */
    private var mPlaybackTimer: Timer? = null
    private var mPlaybackTimerTask: TimerTask? = null
    /**
     * Replaced on every animateMarker call; setJourneyStep uses it to drop a pending glide before
     * jumping the marker.
     */
    var handler: Handler? = null
    /**
     * The most recent glide runnable posted by animateMarker, kept so a jump can remove it from
     * the handler.
     */
    private var mAnimator: Runnable? = null
    /**
     * Van marker for the current playback step; ShowCurrentPlayback sets it to null after clearing
     * the map, and setJourneyStep recreates it on demand.
     */
    private var mMarker: Marker? = null

    /**
     * Index into data of the step the timer shows next; the seek bar listener also overwrites it
     * with the dragged progress.
     */
    private var currentTimerPosition = 0
    /**
     * Step shown on the previous setJourneyStep call, compared with currentTimerPosition to choose
     * between gliding and jumping.
     */
    private var oldtimerPosition = 0
    private var shouldanimate = true
    private lateinit var viewToggle: ImageView

    /**
     * Processed journey currently drawn; replaced by the cached response in LoadJourney or by the
     * parsed reply in parseSuccess.
     */
    var currentResponse : JourneyResponse = JourneyResponse()
    /**
     * Bounds that PadMap fits the camera to; assigned from currentResponse when playback opens.
     */
    private var latLngBnds : LatLngBounds? = null

    /**
     * Per-step journey points behind the playback, replaced with the response's journeyDataList in
     * ShowCurrentJourney; PlayPlayback does nothing while it is empty.
     */
    private var data = ArrayList<JourneyData>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_journey_history_map,
            container,
            false
        )
        // The map is looked up only when the base class holds none yet; getMapAsync registers this
        // fragment as the callback for when the map is ready.
        if (mapView == null) {
            val mapFragment: SupportMapFragment?

            mapFragment =
                childFragmentManager.findFragmentById(R.id.journeyhistorymap) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
        mStartTimeText = view.findViewById(R.id.text_jhf_stime)
        mFinishTimeText = view.findViewById(R.id.text_jhf_ftime)
        mStartDateText = view.findViewById(R.id.sDate);
        mFinishDateText = view.findViewById(R.id.eDate)
        mStartTimeTextAMPM = view.findViewById(R.id.text_jhf_stime_ampm)
        mFinishTimeTextAMPM = view.findViewById(R.id.text_jhf_ftime_ampm)
        mDriveHourText = view.findViewById(R.id.journey_history_map_hours)
        mDriveMinuteText = view.findViewById(R.id.journey_history_map_minutes)
        mDistanceTravelledText = view.findViewById(R.id.text_jhf_dtravelled)
        mPlaybackButton = view.findViewById(R.id.journey_playback_button)
        journeyPlaybackPopup = view.findViewById(R.id.journey_playback_popup)
        journeyPlaybackClose = view.findViewById(R.id.journey_playback_close)
        // Closing the popup leaves playback mode and redraws the journey summary.
        journeyPlaybackClose.setOnClickListener { HidePlayback() }
        mPlaybackButton!!.setOnClickListener { ShowCurrentPlayback() }
        locationView = view.findViewById(R.id.jh_location_layout)
        playbackLocation = view.findViewById(R.id.playback_location)
        playbackSpeed = view.findViewById(R.id.playback_speed)
        playbackStatus = view.findViewById(R.id.playback_status)
        playbackTime = view.findViewById(R.id.playback_time)
        mPlaybackSeek = view.findViewById(R.id.playback_seekbar)
        mSpeedMeasure = view.findViewById(R.id.wrd_speed_measure)
        mSpeedValue = view.findViewById(R.id.wrd_speed_value)
        mSpeedCircle = view.findViewById(R.id.speed_circle)
        playButton = view.findViewById(R.id.playack_play)

        playButton!!.setOnClickListener { PlayPlayback() }

        // Clear View
        mStartTimeText!!.setText("")
        mFinishTimeText!!.setText("")
        mStartTimeTextAMPM!!.setText("")
        mFinishTimeTextAMPM!!.setText("")
        mDriveHourText!!.setText("")
        mDriveMinuteText!!.setText("")
        mDistanceTravelledText!!.setText("")

        mStartTimeText!!.fsShow()
        mFinishTimeText!!.fsShow()
        mStartTimeTextAMPM!!.fsShow()
        mFinishTimeTextAMPM!!.fsShow()
        mDriveHourText!!.fsShow()
        mDriveMinuteText!!.fsShow()
        mDistanceTravelledText!!.fsShow()
        mStartDateText!!.fsShow()
        mFinishDateText!!.fsShow()

        viewToggle = view.findViewById(R.id.view_toggle)
        infoLayout = view.findViewById(R.id.infoBottomLayout)
        viewToggle!!.setOnClickListener { ToggleInfoView() }
        // Starts with the summary panel's padding; ToggleInfoView later switches between 500 and
        // 100 through PadMap.
        setPaddingMap(100)
        return view
    }


    /**
     * Pads 100 px on the left, top and right and the given amount at the bottom, then fits
     * latLngBnds with no extra padding, so the bottom value alone keeps the route clear of an open
     * panel (500) or a collapsed one (100). Any exception from the camera update is swallowed,
     * leaving the camera where it was.
     */
    fun PadMap(bottom : Int = 100){
        try{
            mapView?.setPadding(100,100,100,bottom)
            mapView?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    latLngBnds,
                    0
                )
            )
        }catch (e : Exception){

        }
     }

    /* toggle playback info visibility */
    private fun ToggleInfoView() {

        // In playback mode the info panel stays hidden and the toggle slides the playback popup;
        // otherwise the popup stays hidden and the info panel slides. The expand icon shows while
        // a panel is open and the reduce icon while it is collapsed.
        if(isPlayback) {
            infoLayout?.visibility = View.GONE
            if(journeyPlaybackPopup.visibility != View.VISIBLE) {
                journeyPlaybackPopup.visibility = View.VISIBLE
                journeyPlaybackPopup.animate()?.translationY(0f)
                viewToggle!!.setImageResource(R.drawable.expand)
                PadMap(500)
            } else {
                // The popup slides down by its own height over 500 ms and becomes GONE only in the
                // end action, so it stays visible while sliding.
                journeyPlaybackPopup.animate()?.translationY(journeyPlaybackPopup.height.toFloat())?.setDuration(500)?.withEndAction { journeyPlaybackPopup.visibility = View.GONE }
                viewToggle!!.setImageResource(R.drawable.reduce)
                PadMap()
            }
        }
        else {
            journeyPlaybackPopup.visibility = View.GONE
            if(infoLayout?.visibility != View.VISIBLE) {
                infoLayout?.visibility = View.VISIBLE
                infoLayout?.animate()?.translationY(0f)
                viewToggle!!.setImageResource(R.drawable.expand)
                PadMap(500)
            } else {
                infoLayout?.animate()?.translationY(infoLayout?.height!!.toFloat())?.setDuration(500)?.withEndAction { infoLayout?.visibility = View.GONE }
                viewToggle!!.setImageResource(R.drawable.reduce)
                PadMap()
            }
        }
    }


    /**
     * Covers the first load: onResume runs before the map exists and skips loading, so the trip
     * held by MapHelper is loaded here once the map is ready.
     */
    override fun CompleteMapReady() {
        if(MapHelper.instance.theTripToShow != null) {
            LoadJourney(MapHelper.instance.theTripToShow!!)
        }
    }

    override fun onResume() {
        super.onResume()
        this.AddTitle(getHistory().titleToShow)
        // Resets to summary mode. theTripToShow is cleared before HidePlayback runs, so
        // HidePlayback's redraw is skipped and only the LoadJourney below redraws.
        isPlayback = false
        theTripToShow = null
        viewToggle!!.setImageResource(R.drawable.expand)
        infoLayout.translationY = 0f
        HidePlayback()
        currentTimerPosition = 0
        mPlaybackSeek!!.setProgress(0)
        if(mapView != null && MapHelper.instance.theTripToShow != null) {
            LoadJourney(MapHelper.instance.theTripToShow!!)

        }
    }


    /**
     * Stops the timer so no ticks fire while the fragment is paused.
     */
    override fun onPause() {
        if (mPlaybackTimer != null) {
            mPlaybackTimer!!.cancel() // Terminates this timer,discarding any currently scheduled tasks.
            mPlaybackTimer = null
        }
        super.onPause()
    }

    /**
     * Acts as a play/stop toggle. A non-null mPlaybackTimer means playback is running.
     */
    private fun PlayPlayback() {
        // Without step data neither playing nor stopping does anything; with data, each press
        // recentres on the start point and animates the zoom to level 13.
        if (data.isNotEmpty()) {
            val journeyResponse = theTripToShow?.journeyResponse
            if(journeyResponse != null && journeyResponse.startLatLng != null ) {
                    val cameraPosition = CameraUpdateFactory.newLatLng(journeyResponse.startLatLng)
                mapView?.moveCamera(cameraPosition)
            }

            val zoom = CameraUpdateFactory.zoomTo(13f)
            mapView?.animateCamera(zoom)

            if (mPlaybackTimer == null) {

                // Restarts from the first step when the previous run reached the end, e.g. 40
                // steps with position 40 resumes at 0.
                if (currentTimerPosition >= data.size) {
                    currentTimerPosition = 0
                }
                // Advances the seek bar one step per tick until the end of the journey
                mPlaybackTimerTask = object : TimerTask() {
                    // Runs on the Timer's own thread, so the step is posted to the UI thread
                    // before any view is touched; if mActivity is null the tick does nothing.
                    override fun run() {
                        mActivity?.runOnUiThread {
                            if (currentTimerPosition < data.size) {
                                // Setting progress triggers the listener installed by
                                // ShowCurrentPlayback, which sets currentTimerPosition to the same
                                // value and calls setJourneyStep; the increment then points at the
                                // next step.
                                mPlaybackSeek.progress = currentTimerPosition
                                currentTimerPosition++
                            } else {
                                // After the last step the task cancels its own timer and restores
                                // the play icon, so the next press restarts from 0.
                                mPlaybackTimer?.cancel()
                                mPlaybackTimer = null
                                playButton.setImageResource(R.drawable.play)
                            }
                        }
                    }
                }
                mPlaybackTimer = Timer()
                getLog().Log("Playback timer")
                // First tick after 50 ms, then one every 500 ms, the same as animateMarker's glide
                // duration; 40 steps take about 20 seconds.
                mPlaybackTimer?.schedule(mPlaybackTimerTask, 50, 500)
                playButton!!.setImageResource(R.drawable.stop)
            } else {
                if (mPlaybackTimer != null) {
                    mPlaybackTimer!!.cancel() // Terminates this timer,discarding any currently scheduled tasks.
                    mPlaybackTimer = null
                }
                playButton!!.setImageResource(R.drawable.play)
            }
        }
    }

    /**
     * Leaves playback mode. It stops the timer and rewinds the position and seek bar to 0, then
     * redraws the summary only when the trip already has a loaded response, because
     * ShowCurrentJourney reads theTripToShow.
     */
    private fun HidePlayback(){
        isPlayback = false
        mPlaybackTimer?.cancel()
        mPlaybackTimer = null
        playButton!!.setImageResource(R.drawable.play)
        currentTimerPosition = 0
        mPlaybackSeek.progress = 0
        theTripToShow?.let {
            if(it.journeyResponse != null) {
                ShowCurrentJourney()
            }
        }
        // Shows the summary panel straight away while the popup slides out.
        infoLayout?.visibility = View.VISIBLE
        journeyPlaybackPopup.animate()?.translationY(journeyPlaybackPopup.height.toFloat())?.setDuration(500)?.withEndAction { journeyPlaybackPopup.visibility = View.GONE }
    }

    private fun ShowCurrentPlayback() {
        // mapView.clear below removes every marker, so the van reference is dropped and
        // setJourneyStep adds a fresh one.
        mMarker = null
        isPlayback = true
        mapView?.clear()
        if(getCore().IsCoreCustomer()){
            locationView!!.visibility = View.GONE
        } else {
            locationView!!.visibility = View.VISIBLE
        }
        if(currentResponse != null) {
        // get Data
            try {
                // Readouts start at the first step, and a location of "N/A" in any letter case is
                // shown blank. With no steps, data[0] throws; the error is logged and the seek bar
                // maximum is left unchanged.
                if(!data[0].eventLocation.equals("N/A", true)) {
                    playbackLocation!!.setText(data[0].eventLocation)
                } else {
                    playbackLocation!!.text = ""
                }
                playbackSpeed!!.text = data[0].speed_limit_text
                playbackStatus!!.text = getEventName(context, data[0].event_type_text)
                playbackTime!!.text = data[0].time_text
                mSpeedMeasure!!.text  = data[0].speed_measure_text
                mSpeedValue!!.text = data[0].speed
                // Progress then runs over valid indices only, e.g. 40 steps give progress 0..39.
                mPlaybackSeek!!.max = data.size-1
            } catch (ex: Exception) {
                ex.message?.let { getLog().LogError(it) }
            }

            // on seek change listener
            mPlaybackSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Both user drags and timer ticks come through here, so the marker and readouts
                // follow either source.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    currentTimerPosition = progress
                    setJourneyStep(currentTimerPosition)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Only steps with a non-empty eventName get a pin, its icon chosen from the step's
            // iconId. The pins use z-index 1, under the start and end markers (100) and the van
            // (999).
            for(d in data) {
                if(d.eventName != null && d.eventName.isNotEmpty()) {
                    getLog().Log("Data: "+d.eventName+ " - Severity: " + d.iconId+" ("+d.percentage_over_speed_limit+")")
                    val aIcon = BitmapDescriptorFactory.fromResource(
                        maphelper.findPinFor(d.iconId)
                    )

                    mapView?.addMarker(
                        MarkerOptions().position(LatLng(d.latitude, d.longitude))
                            .zIndex(1f).draggable(false).icon(aIcon).visible(true)
                    )
                }
            }

        //-- Start and end markers --
            if (currentResponse.startLatLng != null) {
                mapView?.addMarker(
                    MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start))
                        .position(currentResponse.startLatLng!!)
                        .zIndex(100f)
                )
            }
            if (currentResponse.endLatLng != null) {
                mapView?.addMarker(
                    MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end))
                        .position(currentResponse.endLatLng!!)
                        .zIndex(100f)
                )
            }

            if (mActivity != null) {
                // The route line is drawn only when it has points, in red with the integer width
                // from resources, above every marker.
                var points = currentResponse.polylineOptions.points
                if (points != null && points.size > 0) {
                    if (mapView != null) {
                        mapView!!.addPolyline(
                            currentResponse.polylineOptions.color(resources.getColor(R.color.red))
                                ?.width(mActivity!!.resources.getInteger(R.integer.mapline).toFloat())
                                ?.zIndex(Float.MAX_VALUE)
                        )
                    }
                }
            }

            // Stored so that later ToggleInfoView calls refit the same area; the bottom padding of
            // 500 leaves room for the popup.
            latLngBnds = currentResponse.latLngBounds
            mapView?.isTrafficEnabled = false
            PadMap(500)
        }
        infoLayout?.visibility = View.GONE
        journeyPlaybackPopup.visibility = View.VISIBLE
        journeyPlaybackPopup.animate()?.translationY(0f)
    }

    /**
     * Indices past the end are ignored. The readouts are filled the same way as in
     * ShowCurrentPlayback, and on an error the message and the step are logged.
     */
    private fun setJourneyStep(position: Int) {
        if (data.size <= position) return
        val curData = data[position]
        try {
            if(!curData.eventLocation.equals("N/A", true)) {
                playbackLocation!!.setText(curData.eventLocation)
            } else {
                playbackLocation!!.text = ""
            }
            playbackSpeed!!.text = curData.speed_limit_text
            playbackStatus!!.text = getEventName(context, curData.event_type_text)
            playbackTime!!.text = curData.time_text
            mSpeedMeasure!!.text = curData.speed_measure_text
            mSpeedValue!!.text = curData.speed
        } catch (ex: Exception) {
            ex.message?.let{getLog().LogError(it)}
            getLog().LogError(""+curData.toString())
        }
        // The speed circle turns red when the step is over the limit, its event type contains
        // "SPEED" or equals "13"; otherwise it is black.
        if(curData.percentage_over_speed_limit > 0 || curData.event_type.contains("SPEED")
            || curData.event_type.equals("13")) {
            mSpeedCircle!!.setImageResource(R.drawable.ic_playback_speed_circle_red)
        }
        else {
            mSpeedCircle!!.setImageResource(R.drawable.ic_playback_speed_circle_black)
        }
        /*
        *  when position is not continuous then no animation
        * possible move the mark to the location and continue
        * */if (abs(oldtimerPosition - currentTimerPosition) > 1) {
            shouldanimate = false

            //Remove callbacks and existing marker, create a new one
            handler?.removeCallbacks(mAnimator)
            mMarker?.remove()
            val aIcon = BitmapDescriptorFactory.fromResource(R.drawable.van)
            mMarker = mapView?.addMarker(
                MarkerOptions().position(LatLng(data[position].latitude, data[position].longitude))
                    .zIndex(999f).draggable(false).icon(aIcon).visible(true)
            )
        } else {
            // Create the marker if needed and animate it to the new position
            if (mMarker == null) {
                val aIcon = BitmapDescriptorFactory.fromResource(R.drawable.van)
                mMarker = mapView?.addMarker(
                    MarkerOptions().position(LatLng(data[position].latitude,
                        data[position].longitude)).zIndex(999f).draggable(false).icon(aIcon).visible(true)
                )
            }

            // Passing false keeps the marker visible when the glide ends.
            animateMarker(mMarker!!, LatLng(data[position].latitude, data[position].longitude),false)
        }
        // Recorded after the move so the next call measures its gap from this step.
        oldtimerPosition = currentTimerPosition
    }

    /**
     * Animates the marker to the given position, moving the camera along with it.
     */
    fun animateMarker(marker: Marker, toPosition: LatLng, hideMarker: Boolean) {
        try {
            getLog().LogBool(hideMarker,"Marker hidden")
            // A new Handler is bound to the calling thread's looper; the seek bar listener calls
            // this on the UI thread.
            handler = Handler()
            val start = SystemClock.uptimeMillis()
            val projection = mapView?.projection
            val startPoint = projection?.toScreenLocation(marker.position)
            val startLatLng = projection?.fromScreenLocation(startPoint)
            val duration: Long = 500
            val interpolator = LinearInterpolator()
            mAnimator = object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                    val lng = t * toPosition.longitude + (1 - t) * startLatLng!!.longitude
                    val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                    val cameraPosition = CameraUpdateFactory.newLatLng(LatLng(lat, lng))
                    marker.position = LatLng(lat, lng)
                    mapView?.moveCamera(cameraPosition)
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler?.postDelayed(this, 16)
                    } else {
                        marker.isVisible = !hideMarker
                    }
                }
            }
            handler?.post(mAnimator)
        } catch (ex: Exception) {
            ex.message?.let { parseFailure(it); getLog().LogError("XX - $it") }
        }
    }

    /**
     * Redraws the map for currentResponse and points data at its steps, so playback replays the
     * journey shown. Any exception is logged and leaves the drawing partly done.
     */
    private fun ShowCurrentJourney() {
        stopSpinner()
        val jr = currentResponse
        try {
            if (mActivity != null) {
                mapView?.clear()
                data = jr.journeyDataList

                // A distance unit setting of "2" selects kilometres; any other value keeps miles.
                var distanceSetting = getSettings().readString(SettingsConstants.SettingsKeys.Distance_Unit)
                var distanceUnit = mActivity!!.getString(R.string.short_miles)
                if (distanceSetting.equals("2")) {
                    distanceUnit = mActivity!!.getString(R.string.text_jhf_km)
                }
                setTimeForView(mStartTimeText!!, theTripToShow!!.display_start_time)
                setTimeForView(mFinishTimeText!!, theTripToShow!!.display_end_time)

                // Duration is expected as "HH:MM", e.g. "01:23" gives 01 hours and 23 minutes; a
                // value without ":" throws at tempSplit[1] and the rest of the redraw is skipped.
                val tempSplit =
                    theTripToShow!!.duration.split(":")
                // Journeys of five minutes or less hide the playback button, e.g. "00:05" is
                // hidden and "00:06" is shown.
                when (theTripToShow?.duration) {
                    "00:00", "00:01", "00:02", "00:03",
                    "00:04", "00:05" -> HidePlaybackButton()
                    else -> ShowPlaybackButton()
                }
                mDriveHourText!!.text = tempSplit[0]
                mDriveMinuteText!!.text = tempSplit[1]
                mDistanceTravelledText!!.text =  theTripToShow?.distance.toString()+ " " + distanceUnit

                if(jr.startLatLng != null )
                {
                    mapView?.addMarker(
                        MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start)).position(
                            jr.startLatLng!!
                        ).zIndex(100f)
                    )
                }

                // An end address of "Journey in Progress" (any letter case) dims the playback
                // button and gives it an empty click handler; otherwise the button is re-enabled
                // and the end marker is drawn.
                if (!theTripToShow?.end_address.equals("Journey in Progress",true)) { // if the journey has ended
                    mPlaybackButton!!.alpha = 1f
                    mPlaybackButton!!.setOnClickListener { ShowCurrentPlayback() }

                    if (jr.endLatLng != null) {
                        mapView?.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end))
                                .position(jr.endLatLng!!)
                                .zIndex(100f)
                        )
                    }
                }else{ // the journey is in progress so disable playback
                    mPlaybackButton!!.alpha = 0.5f
                    mPlaybackButton!!.setOnClickListener { }
                }
                if (jr.polylineOptions != null) {
                    var points = jr.polylineOptions?.points
                    if (points!!.size > 0) {
                        if (mapView != null) {
                            mapView!!.addPolyline(
                                jr.polylineOptions?.color(resources.getColor(R.color.red))
                                    ?.width(mActivity!!.resources.getInteger(R.integer.mapline).toFloat())
                                    ?.zIndex(Float.MAX_VALUE)
                            )
                        }
                    }
                }

                // Fits the whole route using the base class's mPaddingMap.
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    jr.latLngBounds,
                    mPaddingMap
                )
                mapView?.isTrafficEnabled = false
                mapView?.animateCamera(cameraUpdate)



                // The counter advances for every day entry, even one without events, so a pin's
                // number is its entry's position in the list; if the second entry is empty, the
                // third pin reads 3.
                var counter = 1
                for (journeyDay in jr.journeyBase.journeyList) {
                    if (journeyDay.eventList.size > 0) {
                        val event = journeyDay.eventList[0]

                        mapView?.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(counter)))
                                .position(LatLng(event.lat, event.lon ))
                                .zIndex(1f)
                        )
                    }
                    counter++
                }

            }
        } catch (ex: Exception) {
            getLog().LogError(ex.message)
        }
    }

    /**
     * Renders the journey_pin layout into a bitmap after writing the number into it. Measuring
     * with UNSPECIFIED lets the view take its natural size; it is laid out at the origin, and its
     * background and then its content are drawn onto an ARGB_8888 bitmap of exactly that size.
     */
    private fun getMarkerBitmapFromView(journeys : Int): Bitmap {
        val inflater = mActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customMarkerView: View = inflater.inflate(R.layout.journey_pin, null)
        customMarkerView.findViewById<TextView>(R.id.number_of_journeys).text = journeys.toString()

        customMarkerView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        customMarkerView.layout(0,
            0,
            customMarkerView.measuredWidth,
            customMarkerView.measuredHeight
        )
        customMarkerView.buildDrawingCache()
        val returnedBitmap = Bitmap.createBitmap(
            customMarkerView.measuredWidth, customMarkerView
                .measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(returnedBitmap)
        if (customMarkerView.background != null) {
            customMarkerView.background.draw(canvas)
        }

        customMarkerView.draw(canvas)

        return returnedBitmap
    }

    private fun ShowPlaybackButton() {
        mPlaybackButton!!.visibility = View.VISIBLE
    }

    private fun HidePlaybackButton() {
        mPlaybackButton!!.visibility = View.GONE
    }

    /**
     * The raw string is shown first and stays if parsing fails. A value like "...T14:05:00"
     * becomes "14:05"; both formats use the default time zone, so the clock time is not shifted.
     */
    fun setTimeForView(timeText: TextView, time: String) {
        val format1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") // Parse Date
        getLog().Log("Getting time: " + time);
        timeText.text = time;
        try {
            val date1 = format1.parse(time)
            timeText.text = SimpleDateFormat("HH:mm").format(date1).toString()
        }catch (ex: Exception) {}
    }

    /**
     * A trip without a cached response triggers a form POST whose reply arrives in parseSuccess;
     * otherwise the cached response is drawn at once.
     */
    private fun LoadJourney(myTrip:IndividualJourneyTrip){
        getLog().Log("Loading Journey")
        theTripToShow = myTrip
        if(theTripToShow!!.journeyResponse == null) {
            params.clear()
            params.put(
                "customer",
                getSettings().readString(SettingsConstants.SettingsKeys.Customer_ID)
            )
            // The selected ID type setting is the parameter name and the selected service ID is
            // its value.
            params.put(
                getSettings().readString(SettingsConstants.SettingsKeys.Selected_ID_Type),
                getSettings().readString(SettingsConstants.SettingsKeys.Selected_Service_ID)
            )
            params.put("date_start_utc", theTripToShow!!.date_start_utc)
            params.put("date_end_utc", theTripToShow!!.date_end_utc)

            // Sends the device's time zone ID with the request.
            params.put("user_timezone", TimeZone.getDefault().id)

            var postData: String? = null
            try {
                postData = getPostDataString(params)
                PostNetworkRequest(
                    URLConstructor.constructor.getJourneys(), postData!!,
                    MEDIA_TYPE_FORM
                )
            } catch (e: UnsupportedEncodingException) {
                // On an encoding failure no request is sent.
                e.printStackTrace()
            }
        }else{
            stopSpinner()
            currentResponse = theTripToShow!!.journeyResponse!!
            if(currentResponse != null) {
                ShowCurrentJourney()
            }
        }
    }

    /**
     * A null parse result becomes an empty JourneyBase. The processed response is cached on the
     * trip so later loads skip the request. Drawing runs through runOnUiThread because
     * ShowCurrentJourney touches views and the map. Only IOException is caught here.
     */
    override fun parseSuccess(response: String) {
        var base: JourneyBase
        try {
            base = getGson().fromJson<JourneyBase>(
                response,
                JourneyBase::class.java
            ) ?: JourneyBase()

            base.Listit()
            currentResponse = MapHelper.instance.processJourneyBase(base)
            theTripToShow?.journeyResponse = currentResponse
            if (mActivity != null) {
                mActivity!!.runOnUiThread(Runnable {
                    ShowCurrentJourney()
                })
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Stores the fragment ID on the instance and its ordinal under "index" in the arguments.
         */
        fun newInstance(index: Fragments): JourneyHistoryMapFragment {
            val fragment = JourneyHistoryMapFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
