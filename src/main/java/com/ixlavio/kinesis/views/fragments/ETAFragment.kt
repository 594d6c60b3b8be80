/*
 * Shows a map centred on the current vehicle, lets the driver type a destination, requests
 * directions and fills three readouts (trip time, arrival time, distance) from the reply.
 * onCreateView wires the views and, when no map exists yet, requests one asynchronously;
 * CompleteMapReady and onResume then call StartETAView to reset the field and centre the camera.
 * onClickSearch builds the shared params map and posts the request with networkCall set. The reply
 * reaches parseSuccess or parseFailure, and parseSuccess hands a parsed DirectionResponse to
 * ProcessDirection on the UI thread. mapView, vehicle, params and the spinner are shared with the
 * base class across these steps.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_INVALID_REQUEST
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_MAX_WAYPOINTS_EXCEEDED
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_NOT_FOUND
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_OK
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_OVER_QUERY_LIMIT
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_REQUEST_DENIED
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_UNKNOWN_ERROR
import com.ixlavio.kinesis.constants.Constants.DISTANCE_STATUS_ZERO_RESULTS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.iconAtSize
import com.ixlavio.kinesis.helpermethods.hideSoftInput
import com.ixlavio.kinesis.helpermethods.transformMetersToUnitsStringWithLocaleAndConfig
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.parametersToBody
import com.ixlavio.kinesis.helpermethods.getTextFromStartToLastOccurrence
import com.ixlavio.kinesis.helpermethods.getTextFromEndToFirstOccurrence
import com.ixlavio.kinesis.models.directions.Direction
import com.ixlavio.kinesis.models.directions.DirectionResponse
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import java.io.UnsupportedEncodingException
import java.util.Locale

/**
 * The ETA fragment class displays the estimated time of arrival block to the driver.
 */
class ETAFragment : BaseMapFragment() {

    /**
     * Each readout is a pair of TextViews: this field gets the part of the formatted string before
     * a space and its suffix field gets the part after it, both filled in ProcessDirection.
     */
    private lateinit var mExpectedTimeText: TextView
    private lateinit var mEtaTimeText: TextView
    private lateinit var mDistanceText: TextView

    private lateinit var mExpectedTimeSuffixText: TextView
    private lateinit var mEtaSuffixText: TextView
    private lateinit var mDistanceSuffixText: TextView
    /**
     * Destination input; it is lateinit, so StartETAView and onClickSearch must only run after
     * onCreateView has assigned it.
     */
    private lateinit var mDirectionText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_eta, container, false)

        // getMapAsync(this) registers this fragment as the map callback, so the map only exists
        // after that callback returns; until then mapView stays null and the map branches below
        // are skipped.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.etamap) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        vehicle = core.GetCurrentVehicle()

        mDirectionText = view.findViewById(R.id.direction)
        // IME_NULL is the action id for a plain Enter key; returning true consumes it and starts
        // the search, while any other action returns false and keeps its default handling.
        mDirectionText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL) {
                onClickSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        //EtaNow
        mExpectedTimeText = view.findViewById(R.id.text_ejtf_expected_time)
        mExpectedTimeSuffixText = view.findViewById(R.id.text_ejtf_expected_time_t)

        mEtaTimeText = view.findViewById(R.id.text_eta)
        mEtaSuffixText = view.findViewById(R.id.text_eta_t)
        //Distance
        mDistanceText = view.findViewById(R.id.text_ejtf_distance)
        mDistanceSuffixText = view.findViewById(R.id.text_ejtf_distance_t)

        mExpectedTimeText.fsShow()
        mExpectedTimeSuffixText.fsShow()

        mEtaTimeText.fsShow()
        mEtaSuffixText.fsShow()

        mDistanceText.fsShow()
        mDistanceSuffixText.fsShow()

        view.findViewById<TextView>(R.id.title_1).fsShow()
        view.findViewById<TextView>(R.id.title_2).fsShow()
        view.findViewById<TextView>(R.id.title_3).fsShow()

        val searchTrip = view.findViewById<Button>(R.id.button_ejtf_search)
        // The view is null-checked before fsSend gets this fragment's id; the search runs whether
        // or not that call happens.
        searchTrip.setOnClickListener {
            it?.fsSend(fragmentID)
            onClickSearch()
        }

        searchTrip.fsShow()

        // ProcessDirection fits the route to the screen using mPaddingMap when it moves the
        // camera.
        setPaddingMap(100)

        return view
    }

    /**
     * Runs once the map is ready, so the first centring on the vehicle happens here rather than in
     * onCreateView.
     */
    override fun CompleteMapReady() {
        super.CompleteMapReady()

        StartETAView()
    }

    override fun onResume() {
        super.onResume()

        // Before the map exists there is nothing to move, so the first load is left to
        // CompleteMapReady.
        if (mapView != null) {
            StartETAView()
        }
    }

    /**
     * Clears the destination and re-reads the current vehicle. If there is none, only the text is
     * cleared; otherwise a start marker is added and the camera animates to it. The map itself is
     * not cleared here.
     */
    fun StartETAView() {
        mDirectionText.setText("")

        vehicle = core.GetCurrentVehicle()

        vehicle?.let { vehicleModel ->
            this.AddStartMarker(vehicleModel)

            //Position the map to the current location of the vehicle
            val latLng = LatLng(vehicleModel.getLat(), vehicleModel.getLon())

            // Zoom level 10 on the vehicle's position.
            val camera = CameraUpdateFactory.newLatLngZoom(latLng, 10F)

            mapView?.animateCamera(camera)
        }
    }

    private fun doNothing() {}


    /**
     * A helper method that the button complete search link to
     */
    private fun onClickSearch() {

        // Only spaces are replaced, e.g. "Main Street 5" becomes "Main+Street+5". The emptiness
        // check uses the raw text, so input of only spaces still counts as a destination.
        val destination = mDirectionText.text.toString()
        val locationForUrl = destination.replace(" ", "+")

        if (!TextUtils.isEmpty(destination)) {

            this.context?.let { context ->
                mDirectionText.hideSoftInput(context)
            }

            // Show the loader
            startSpinner()

            //Check to see if we have a map yet
            if (mapView != null) {
                // Clearing removes any earlier route and markers, so the start marker has to be
                // drawn again.
                mapView?.clear()

                this.AddStartMarker(vehicle)
            }

            // params is a reused field, so it is emptied first to keep keys from an earlier search
            // out of this request. The origin is "lat,lon", e.g. "52.1,4.3"; with no vehicle both
            // parts become the text "null".
            params.clear()

            //Current location of the car in the params so that we can find it on the map
            params.put("origin", vehicle?.getLat().toString().plus(',').plus(vehicle?.getLon()))
            params.put("destination", locationForUrl)

            //Set language and unit based on current user settings
            val locale = Locale.getDefault()
            // Only the language code of the default locale is sent, e.g. "en", not the country.
            params.put("language", locale.language)
            // The distance unit comes straight from the stored user setting.
            params.put("units", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

            // If encoding the parameters throws, the trace is printed and no request is sent.
            try {
                val out = getPostDataString(params)

                // networkCall is set before posting, so it names the request the later reply
                // belongs to.
                networkCall = NetworkCalls.Get_Directions
                PostNetworkRequest(urlConstructor.GetDirections(), MEDIA_TYPE_JSON, parametersToBody(out))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } else {
            // An empty destination shows the same message (msg_2) as a NOT_FOUND status.
            this.mActivity?.let { activity ->
                showAlert(activity.window.context, R.string.app_name, R.string.text_ejtf_direction_msg_2)
            }
        }
    }

    /**
     * Logs the raw reply, then parses it with gson into Direction and takes its DirectionResponse.
     * Views and the map are only touched through runOnUiThread. When there is no map, the result
     * is dropped and only the spinner is stopped.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)

        val directions = this.gson.fromJson(response, Direction::class.java)
        val direction = directions.GetDirectionResponse()

        //Process the route on the UI thread
        if (mapView != null) {
            mActivity?.runOnUiThread {
                this.ProcessDirection(direction)

                // stop the loader
                stopSpinner()
            }
        } else {
            stopSpinner()
        }

    }

    private fun ProcessDirection(direction: DirectionResponse) {
        // The OK test here is exact, so a status that differs only in case goes to the else
        // branch. There the case-insensitive checks pick msg_1 for it.
        if (DISTANCE_STATUS_OK == direction.status) {
            val polylineOptions = direction.getPolylineOptions()
            polylineOptions?.let {
                // The route is drawn in the app's red colour, and only when polyline options were
                // produced.
                mapView?.addPolyline(polylineOptions.color(resources.getColor(R.color.red)))
            }

            // get the end marker and add it to the activity
            direction.getEndLatLng()?.let { latLng ->
                this.context?.let { context ->
                    mapView?.addMarker(
                            MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(context.iconAtSize(R.drawable.ic_journey_end)))
                                    .position(latLng)
                    )
                }

            }

            // All three readouts need a context; if the fragment is detached they keep their old
            // text.
            this.context?.let { context ->
                //ETA - Only a time
                val expectedTime = TimeAndDateHelper.getInstance().transformSecondsToUnitsStringWithLocaleAndConfig(direction.getDuration(), context)
                // The duration helper's output is split at a space into number and unit parts.
                mExpectedTimeText.text = expectedTime.getTextFromStartToLastOccurrence(" ")
                mExpectedTimeSuffixText.text = expectedTime.getTextFromEndToFirstOccurrence(" ")
                //ETA Now
                val etaNow = TimeAndDateHelper.getInstance().convertMinutesToNowTime(direction.getDuration() / 60.0)
                log.Log(direction.getDuration().toString())
                mEtaTimeText.text = etaNow.getTextFromStartToLastOccurrence(" ")
                mEtaSuffixText.text = etaNow.getTextFromEndToFirstOccurrence(" ")

                // distance
                val loc = Locale.getDefault()
                // Distance in meters is formatted using the default locale and the context's
                // configuration.
                val distance = transformMetersToUnitsStringWithLocaleAndConfig(direction.getDistance(), loc, context)
                mDistanceText.text = distance.getTextFromStartToLastOccurrence(" ")
                mDistanceSuffixText.text = distance.getTextFromEndToFirstOccurrence(" ")
            }

            //Zoom the camera to fit the whole route
            direction.getLatLngBounds()?.let { latLngBounds ->
                val update = CameraUpdateFactory.newLatLngBounds(latLngBounds, mPaddingMap)
                mapView?.animateCamera(update)
            }


        } else {
            //if status not OK set all text as blank and display message based on status
            this.mActivity?.let { activity ->
                mExpectedTimeText.text = ""
                mExpectedTimeSuffixText.text = ""
                mEtaTimeText.text = ""
                mEtaSuffixText.text = ""
                mDistanceText.text = ""
                mDistanceSuffixText.text = ""
                // msg_1 is the default for any status not listed below, and also for an OK status
                // that differs only in case.
                var messId = R.string.text_ejtf_direction_msg_1
                if (DISTANCE_STATUS_OK.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_1
                } else if (DISTANCE_STATUS_NOT_FOUND.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_2
                } else if (DISTANCE_STATUS_ZERO_RESULTS.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_3
                } else if (DISTANCE_STATUS_MAX_WAYPOINTS_EXCEEDED.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_4
                } else if (DISTANCE_STATUS_INVALID_REQUEST.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_5
                } else if (DISTANCE_STATUS_OVER_QUERY_LIMIT.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_6
                } else if (DISTANCE_STATUS_REQUEST_DENIED.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_7
                } else if (DISTANCE_STATUS_UNKNOWN_ERROR.equals(direction.status, ignoreCase = true)) {
                    messId = R.string.text_ejtf_direction_msg_8
                }

                // The chosen message is shown in an alert titled with the app name.
                showAlert(activity.window.context, R.string.app_name, messId)
            }
        }

    }

    /**
     * On failure the spinner is stopped and the error is only logged, on the UI thread. No alert
     * is shown and the readouts keep their old text. If the activity is gone, nothing runs.
     */
    override fun parseFailure(error: String) {
        this.mActivity?.let { activity ->
            activity.runOnUiThread {
                stopSpinner()
                log.Log(error)
            }
        }
    }

    /*
The start marker is added at the position of the given vehicle. If no vehicle is passed into the function, no marker is added.
*/
    private fun AddStartMarker(vehicle: VehicleModel?) {
        // A null vehicle or a detached context means no marker is added.
        vehicle?.let { vehicleModel ->
            this.context?.let { context ->
                val latLng = LatLng(vehicleModel.getLat(), vehicleModel.getLon())

                mapView?.addMarker(
                        MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(context.iconAtSize(R.drawable.ic_journey_start)))
                                .position(latLng)
                )
            }
        }
    }

    /**
     * Factory that stores the enum's ordinal under "index" in the arguments. The ordinal depends
     * on declaration order in Fragments, so reordering that enum changes the stored number.
     */
    companion object {
        /**
         * @param index a unique id for a class to identify the class.
         * @return a Newly created ETAFragment.
         */
        fun newInstance(index: Fragments): ETAFragment {
            val fragment = ETAFragment()

            //Giving the fragment the ID from the enum table so that we know which fragment it is.
            fragment.fragmentID = index

            //The arguments are bundles. The index is the ID of the Enum value.
            val args = Bundle()
            args.putInt("index", index.ordinal)

            fragment.arguments = args

            return fragment
        }
    }
}
