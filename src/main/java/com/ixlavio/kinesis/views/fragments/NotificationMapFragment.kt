/*
 * Shows one stored notification on a map with a matching pin and fills a detail panel with its
 * alert name, driver, vehicle, address and time. Both onResume and CompleteMapReady draw the
 * event, so the pin appears whether the map is ready before or after the fragment resumes. When
 * the notification has no address yet, ShowEvent calls GetAddress, which posts a lookup request.
 * parseSuccess then builds a readable address from the reply and writes it into both the
 * notification and the location label. The page title depends on the selected notification type
 * and, for speeding alerts, on how far the limit was exceeded.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.EventSeverity
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.datetimeToReadableString
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.directions.Address

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.HashMap

class NotificationMapFragment : BaseMapFragment() {

    lateinit var header: TextView
    lateinit var details: TextView
    lateinit var location: TextView
    lateinit var time: TextView
    lateinit var notification: TextView
    private var mInfoMarker: LinearLayout? = null
    private var mapHeader: TextView? = null
    /**
     * Replaced in onResume with the notification picked elsewhere; every other method reads from
     * this instance.
     */
    var currentNotification = NotificationEntry()
    /**
     * Scratch buffer that parseSuccess fills while it joins the address parts.
     */
    private var locationValue: String = ""
    /**
     * Cleared and refilled on each GetAddress call, so an earlier request's values never leak into
     * a new one.
     */
    override var params: HashMap<String, String> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_notification_map, container, false)
        header = rootView.findViewById(R.id.notification_header)
        details = rootView.findViewById(R.id.notification_date_to)
        location = rootView.findViewById(R.id.notification_location)
        time = rootView.findViewById<TextView>(R.id.notification_date)
        notification = rootView.findViewById<TextView>(R.id.notification_device)
        mInfoMarker = rootView.findViewById(R.id.event_details)
        // The info panel starts hidden, and nothing in this class makes it visible again.
        mInfoMarker?.visibility = View.INVISIBLE
        // When no map exists yet, this fragment is passed as the async callback, and the marker is
        // drawn later from CompleteMapReady.
        if (mapView == null) {
            val supportMapFragment = this.childFragmentManager.findFragmentById(R.id.event_map) as SupportMapFragment?
            supportMapFragment?.getMapAsync(this)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (mActivity != null) {
            currentNotification = notifications.currentNotification
            // Maps the type codes 1, 2, 3, 4, 6 and 14 to titles; any other code leaves the title
            // as it was.
            when (NotificationHelper.instance.selectedNotificationType) {
                1 -> {

                    var title = getString(R.string.speeding_alert_title)
                    // Speeding titles get a band suffix, for example "> 30%"; below 20% over the
                    // limit the plain title is used.
                    val severity = speedSeverity()
                    when (severity) {
                        EventSeverity.Low_Severity -> addTitle(title + " > 20%")
                        EventSeverity.Medium_Severity -> addTitle(title + " > 30%")
                        EventSeverity.High_Severity -> addTitle(title + " > 50%")
                        else -> addTitle(R.string.speeding_alert_title)
                    }
                }
                2 -> addTitle(R.string.idle_alerts_title)
                3 -> addTitle(R.string.ooh_alerts_title)
                4 -> addTitle(R.string.power_alerts_title)
                6 -> addTitle(R.string.geo_alerts_title)
                14 -> addTitle(R.string.mileage_alerts_title)
            }

            // If the map is not ready, this is skipped and CompleteMapReady draws the event later.
            if (mapView != null) {
                ShowEvent()
            }
            addDetails()
        }
    }

    /**
     * Returns how far the speed exceeds the road limit, only for type 1. Speed 75 with limit 50
     * gives 7500 / 50 - 100 = 50, which is High. A limit of 0 or less, or a speed at or under the
     * limit, gives None, which also avoids dividing by zero.
     */
    private fun speedSeverity(): EventSeverity {
        val speed = currentNotification.speed
        val limit = currentNotification.roadSpeedLimit
        if (NotificationHelper.instance.selectedNotificationType == 1) {
            if (limit > 0 && speed > limit) {
                val percent = speed * 100 / limit - 100
                if (percent >= 50) return EventSeverity.High_Severity
                if (percent >= 30) return EventSeverity.Medium_Severity
                if (percent >= 20) return EventSeverity.Low_Severity
            }
        }
        return EventSeverity.None
    }

    private fun addTitle(titleID: Int) {
        mActivity?.AddTitle(titleID)
    }
    private fun addTitle(titleID: String) {
        mActivity?.AddTitle(titleID)
    }

    private fun addDetails() {
        header.text = currentNotification.alertName
        details.text = ""
        notification.text = "${currentNotification.driverName} - ${currentNotification.vehicleRegistration}"
        location.text = currentNotification.address
        val date = Date(currentNotification.timestamp)
        // The non-null assertion relies on onResume having checked mActivity before calling this.
        time.text = datetimeToReadableString(date, mActivity!!)
    }

    private fun ShowAddress() {
        location.text = currentNotification.address
    }

    /**
     * Runs once the map is available; pads the map edges by 100 before drawing the marker.
     */
    override fun CompleteMapReady() {
        setPaddingMap(100)
        ShowEvent()
    }

    private fun ShowEvent() {
        stopSpinner()
        val builder = LatLngBounds.Builder()
        var event = LatLng(currentNotification.latitude, currentNotification.longitude)
        // Type 3 pins the journey start position rather than the event position.
        if (notifications.selectedNotificationType == 3) {
            event = LatLng(
                    currentNotification.journeyStartLatitude,
                    currentNotification.journeyStartLongitude
            )
        }

        builder.include(event)
        // The bounds hold a single point, so their centre is the event itself, and the camera
        // zooms to level 14 on it.
        val bounds = builder.build()
        // The pin image depends on the alert type and on the speed severity band.
        val marker = MarkerOptions()
            .icon(
                BitmapDescriptorFactory.fromResource(
                    maphelper.findNotificationPinFor(
                        currentNotification.alertType,
                        speedSeverity()
                    )
                )
            )
            .position(event)
        // Clears earlier markers so each call leaves exactly one pin.
        mapView?.clear()
        mapView?.addMarker(marker)
        mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 14.0f))
        // An empty address triggers a lookup. parseSuccess later stores a non-empty value, so the
        // same notification is not looked up again.
        if (currentNotification.address == "") {
            GetAddress(event)
        }
    }

    fun GetAddress(latLong: LatLng) {

        performance.getCurrentEvent()
        params.clear()
        params["customer"] =
            settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // Coordinates are sent as strings with any comma turned into a dot as the decimal
        // separator.
        params["lat"] = latLong.latitude.toString().replace(",", ".")
        params["lon"] = latLong.longitude.toString().replace(",", ".")
        params["force_google_lookup"] = "true"

        try {

            val postDataString = getPostDataString(params)
            // Recording the call type lets parseSuccess recognise this reply.
            networkCall = NetworkCalls.Get_Address
            PostNetworkRequest(
                    urlConstructor.GetAddress(),
                    MEDIA_TYPE_FORM,
                    postDataString
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        stopSpinner()
        // Storing a single space before parsing makes the address non-empty even if parsing
        // throws, so ShowEvent will not request it again.
        currentNotification.address = " "
        if (networkCall == NetworkCalls.Get_Address) {
            try {
                val address = gson.fromJson(
                    response,
                    Address::class.java
                )

                locationValue = ""
                // Joins the address lines with ", ", so ["1 High St", "Leeds"] becomes "1 High St,
                // Leeds".
                for (line in address.address) {
                    if (locationValue.length > 0) {
                        locationValue = "$locationValue, "
                    }
                    locationValue = locationValue + line
                }

                // If the joined lines only say "Not Available", the address is rebuilt from
                // street, town, postcode and country, and empty parts are skipped.
                if (locationValue.equals("Not Available", ignoreCase = true)) {
                    locationValue = address.street
                    if (address.town.length > 0) {
                        locationValue = "$locationValue, ${address.town}"
                    }
                    if (address.postCode.length > 0) {
                        locationValue = "$locationValue, ${address.postCode}"
                    }
                    if (address.country.length > 0) {
                        locationValue = "$locationValue, ${address.country}"
                    }
                }
                currentNotification.address = locationValue
                // The label update is posted to the UI thread so the view is only touched there.
                mActivity?.runOnUiThread {
                    ShowAddress()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(index: Fragments): NotificationMapFragment {
            // Stores the enum ordinal under "index" in the arguments and also sets fragmentID
            // directly.
            val fragment = NotificationMapFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
