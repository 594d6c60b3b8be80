/*
 * Shows where the selected dashcam footage was recorded and plays its video. The footage and its
 * event type are read from VideoHelper.instance. Once the map is set up, CompleteMapReady
 * registers the marker listener and starts two independent loads. One posts the coordinates for an
 * address, which parseSuccess turns into locationValue before ShowEvent draws the marker on the UI
 * thread. The other hands the video URL to the VideoView, whose prepared listener starts playback
 * and grows the player by animating LinearLayout weights. A marker click fills and shows the info
 * popup from the same shared footage and the last parsed address.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.directions.Address
import com.ixlavio.kinesis.models.performance.DetailedReportItem

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.HashMap

/**
 * Implementing OnMarkerClickListener lets CompleteMapReady register this fragment directly as the
 * map's marker click handler.
 */
class DashcamMapFragment : BaseMapFragment(), GoogleMap.OnMarkerClickListener {
    // playback object stuff
    private var mMapContainer: FrameLayout? = null
    private var mVideoHolder: FrameLayout? = null
    private var mVideoSpinner: LinearLayout? = null
    private var mInfoMarker: LinearLayout? = null
    private var mMediaControls: MediaController? = null

    private var mVideoPlayer: VideoView? = null

    /**
     * Reused by getAddress, which clears it on every call so no values from an earlier request are
     * posted again.
     */
    override var params: HashMap<String, String> = HashMap<String, String>()

    private var locationText: TextView? = null
    private var mapHeader: TextView? = null
    /**
     * Stays empty until parseSuccess runs, so a marker click before the address reply shows an
     * empty address line.
     */
    private var locationValue = ""
    private var gotoStreetView: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_driver_performance_event_map, container, false)

        locationText = root.findViewById(R.id.event_location)

        //*** INFO MARKER DETAILS ****//
        mInfoMarker = root.findViewById(R.id.event_details)
        // Starts INVISIBLE, which keeps its layout space, while ClosePopup uses GONE, which frees
        // it, so the layout after closing differs from the first layout.
        mInfoMarker?.visibility = View.INVISIBLE
        gotoStreetView = root.findViewById(R.id.wrd_goto_streetview_popup)
        gotoStreetView?.setOnClickListener { GotoStreetView() }

        mapHeader = root.findViewById(R.id.map_header_text)

        mVideoHolder = root.findViewById(R.id.video_player_parent)
        mVideoPlayer = root.findViewById(R.id.video_player)

        mVideoSpinner = root.findViewById(R.id.video_spinner)

        var progressBar: ProgressBar? = root.findViewById(R.id.video_bar)
        // Tints the indeterminate spinner white by multiplying its drawable colours.
        progressBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        mMapContainer = root.findViewById(R.id.event_map_container)

        // Playback only starts after the path set in getVideo is prepared; the loading spinner is
        // hidden and the player is grown at that moment.
        mVideoPlayer?.setOnPreparedListener {
            mVideoSpinner?.visibility = View.GONE
            animateVideoHolder(true)

            mVideoPlayer?.start()
        }

        mMediaControls = object : MediaController(context) {
        }

        val btnClose = root.findViewById<View>(R.id.button_lmf_m_close) as ImageButton

        btnClose.setOnClickListener { ClosePopup() }


        // The map is only requested when none is held yet, with this fragment passed as the async
        // callback.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.event_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        return root
    }

    //********* POPUP CLOSE METHOD ****//
    private fun ClosePopup() {
        mInfoMarker?.visibility = View.GONE

    }

    //********* POPUP METHOD FOR DISPLAY TYPE OF EVENT ****//
    override fun onMarkerClick(marker: Marker?): Boolean {
        //*** INFO MARKER DETAILS ****//
        log.Log("Clicked marker")
        // The popup views must exist inside mInfoMarker, because each non-null cast throws if a
        // lookup returns null.
        val markerName = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_type) as TextView

        val markerLocation = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_address) as TextView

        val markerSpeed = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_speed) as LinearLayout

        val markerOver = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_over) as LinearLayout

        val markerLimit = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_limit) as LinearLayout

        val markerSeverity = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_severity) as LinearLayout

        var footage = VideoHelper.instance.getSelectedFootage()
        var eventType = VideoHelper.instance.getCurrentType()

        // The type name is lowercased and its first character uppercased, so a name such as
        // SPEEDING is shown as Speeding.
        markerName.text = eventType.name.lowercase().replaceFirstChar { it.uppercase() }

        markerLocation.text = locationValue

        markerSpeed.visibility = View.GONE
        markerOver.visibility = View.GONE
        markerLimit.visibility = View.GONE
        // Only the severity row is shown for dashcam events; the speed, over and limit rows are
        // hidden.
        markerSeverity.visibility = View.VISIBLE

        // *** SHOW*** //
        val textViewMarkerSeverity = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_severity) as TextView
        // The severity text is always the fixed low string here, whatever the footage.
        textViewMarkerSeverity.setText(R.string.wrd_low)

        mInfoMarker?.visibility = View.VISIBLE

        // Returning false leaves the map's default marker handling in place as well as showing the
        // popup.
        return false
    }

    override fun onStop() {
        super.onStop()

        mMediaControls?.visibility = View.GONE

        // Collapses the video holder with a zero duration, so it disappears at once.
        animateVideoHolder(false)
    }

    override fun onResume() {
        super.onResume()

        mActivity?.let {
            val context = it

            AddTitle(context.getString(R.string.wrd_map_view))

            // On the first resume the map is usually not ready, so CompleteMapReady does the
            // loading; later resumes reload the address and video here.
            if (mapView != null) {
                getAddress()

                getVideo()
            }
        }
    }

    //***** Method To go to StreetView From Popup ****//
    private fun GotoStreetView() {
        // The street view screen receives only the footage coordinates, wrapped in a
        // DetailedReportItem stored on performance.currentEvent.
        performance.currentEvent = DetailedReportItem(lat = VideoHelper.instance.selectedFootage.lat, lon = VideoHelper.instance.selectedFootage.lon)
        NavigateTo(Fragments.Driver_Performance_Event_StreetView)
    }

    companion object {
        fun newInstance(index: Fragments): DashcamMapFragment {
            val newFragment = DashcamMapFragment()
            val args = Bundle()
            newFragment.setFragmentID(index)
            // The fragment id is also stored by its enum ordinal under "index".
            args.putInt("index", index.ordinal)
            newFragment.arguments = args
            return newFragment
        }
    }

    override fun CompleteMapReady() {
        setPaddingMap(100)

        mapView?.setOnMarkerClickListener(this)

        getAddress()

        getVideo()
    }

    fun getAddress() {
        //** Get footage **//
        val footage = VideoHelper.instance.getSelectedFootage()

        params.clear()
        params["customer"] =
                settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params["lat"] = footage.lat.toString().replace(",", ".")
        params["lon"] = footage.lon.toString().replace(",", ".")
        params["force_google_lookup"] = "true"

        try {
            val postData = getPostDataString(params)

            // Marks the pending call as Get_Address before posting, and parseSuccess handles the
            // reply.
            setNetworkCall(NetworkCalls.Get_Address)
            PostNetworkRequest(urlConstructor.GetAddress(), MEDIA_TYPE_FORM, postData)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    fun getVideo() {

        // get dashcam data
        val footage = VideoHelper.instance.getSelectedFootage()

        log.Log("video loading..")
        log.Log("url ${footage.videoUrl}")

        // An empty URL loads nothing, so the spinner stays hidden and the player stays collapsed.
        if (footage.videoUrl != "") {

            mVideoSpinner?.visibility = View.VISIBLE

            mActivity?.let {
                try {

                    mVideoPlayer?.setMediaController(mMediaControls)
                    mVideoPlayer?.setVideoPath(footage.videoUrl)

                    mVideoPlayer?.seekTo(1)

                    mMediaControls?.visibility = View.VISIBLE

                } catch (e: Exception) {
                    log.Log(e.message ?: "")
                    e.printStackTrace()
                }
            }


        }

    }

    /**
     * Animates the video holder's weight from its current value to 4 when opening, over 500 ms, or
     * to 0 at once when closing. mVideoHolder must be non-null and sit in a LinearLayout, or the
     * non-null assertion or the wrapper's check throws.
     */
    private fun animateVideoHolder(isUp: Boolean) {

        mVideoHolder?.visibility = if (isUp) View.VISIBLE else View.INVISIBLE

        VideoHelper.instance.getSelectedFootage()

        // ObjectAnimator drives the wrapper through the "weight" name, which it resolves to
        // setWeight and getWeight.
        var animation = ObjectAnimator.ofFloat(
                ViewWeightAnimationWrapper(mVideoHolder!!),
                "weight",
                ViewWeightAnimationWrapper(mVideoHolder!!).getWeight(),
                if (isUp) 4f else 0f
        )

        mapView.let {

            animation.addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }

                // After the holder animation ends, the map container weight is animated in turn,
                // so the two changes run one after the other.
                override fun onAnimationEnd(p0: Animator) {

                    var startWeight = ViewWeightAnimationWrapper(mMapContainer!!).getWeight()
                    // The end weight is one minus the player-to-map height ratio. For example, a
                    // 300 px player and a 1200 px map give 1 - 0.25 = 0.75.
                    var endWeight =
                            1 - ((mVideoPlayer?.measuredHeight?.toFloat()
                                    ?: 0f) / (mMapContainer?.measuredHeight?.toFloat() ?: 0f))

                    var mapAni = ObjectAnimator.ofFloat(
                            ViewWeightAnimationWrapper(mMapContainer!!),
                            "weight",
                            startWeight,
                            endWeight
                    )

                    mapAni.interpolator = LinearInterpolator()
                    mapAni.duration = 500
                    mapAni.start()


                }

                override fun onAnimationCancel(p0: Animator) {

                }
            })
        }

        animation.interpolator = LinearInterpolator()
        animation.duration = if (isUp) 500 else 0
        animation.start()
    }


    /**
     * Joins the address parts with ", ", so ["1 High St", "Town"] becomes "1 High St, Town". If
     * the joined text is "Not Available" in any case, it is rebuilt from street, then town,
     * postcode and country, skipping empty ones. Any exception, including a bad JSON reply, is
     * swallowed and ShowEvent is not called.
     */
    override fun parseSuccess(response: String) {

        try {

            var model: Address = gson.fromJson(response, Address::class.java)

            val parts = model.address

            locationValue = ""

            for (part in parts) {
                if (locationValue.length > 0) locationValue += ", "
                locationValue += part
            }

            if (locationValue.equals("Not Available", true)) {
                locationValue = model.street

                if (model.town.length > 0) {
                    locationValue += ", " + model.town
                }

                if (model.postCode.length > 0) {
                    locationValue += ", " + model.postCode
                }

                if (model.country.length > 0) {
                    locationValue += ", " + model.country
                }
            }

            // ShowEvent touches the map and views, so it is posted to the UI thread.
            mActivity?.runOnUiThread {
                ShowEvent()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the map, places one marker at the footage position and zooms to level 14 on it. The
     * bounds hold a single point, so their centre is that point. The marker icon is looked up by
     * the current event type, and the non-null assertion throws if that type has no icon or no
     * activity is attached.
     */
    private fun ShowEvent() {
        stopSpinner() // stop the response spinner

        val footage = VideoHelper.instance.getSelectedFootage()

        footage?.let {

            val context = mActivity?.baseContext!!

            context.let {

                val builder = LatLngBounds.Builder()
                val latLng = LatLng(footage.lat, footage.lon)

                // Create Bounds Boundaries - to move camera to these bounds
                builder.include(latLng)
                val bounds = builder.build()

                // Get the marker type
                val unwrappedDrawable = VideoHelper.instance.getDashcamMarkers()[VideoHelper.instance.getCurrentType()]

                // Create a marker
                val marker = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(unwrappedDrawable!!))
                        .position(latLng)

                mapView?.clear()
                mapView?.addMarker(marker)

                // Animate the camera to center map on GPS Point
                mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 14f))

                // Set the address text
                locationText?.setText(locationValue)

                //***set date text for selected event on fragment ****//
                val dateText = footage.date + " - " + footage.time

                // The header reads date, a dash, then time, for example "12/03 - 14:05".
                mapHeader?.text = dateText
                log.Log("Date Text - " + footage.start)
            }
        }
    }

    /**
     * Exposes a view's LinearLayout weight as a get/set pair that ObjectAnimator can drive. The
     * constructor rejects any view whose layout params are not LinearLayout.LayoutParams.
     */
    class ViewWeightAnimationWrapper(private val view: View) {
        init {

            if (view.layoutParams !is LinearLayout.LayoutParams) {
                throw IllegalArgumentException("The view should have LinearLayout as parent")
            }
        }

        open fun getWeight(): Float {
            return (view.layoutParams as LinearLayout.LayoutParams).weight
        }

        open fun setWeight(weight: Float) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.weight = weight
            // A parent layout is requested on each set so the new weight takes effect frame by
            // frame during the animation.
            view.parent?.requestLayout()
        }
    }

}
