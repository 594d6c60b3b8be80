/*
 * Draws the fleet as Google Map markers and keeps them current. When the map becomes ready or the
 * fragment resumes, ApplyOptions sets map type and traffic. LoadFleet then either draws the
 * vehicles already held or fetches positions, and their arrival runs DrawFleet on the UI thread
 * through PostVehicleCall. A main-looper handler repeats the fetch every refreshTime()
 * milliseconds while the fragment is resumed. DrawFleet rebuilds every marker and records in
 * markerContents what each one stands for, so MarkerTapped can make a vehicle current or zoom into
 * a cluster.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.iconAtSize
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

/**
 * The live map drawn natively (customers without the new UI): the chosen vehicles at their last
 * positions, with the map options applied and refreshed at the chosen interval. A tapped vehicle
 * becomes the current vehicle, which street view and ETA then use.
 */
class TraditionalLiveMapFragment : BaseMapFragment() {

    /**
     * Filled in onCreateView and used only through safe calls, so nothing fails if a view is
     * absent from the layout.
     */
    private var vehiclePanel: LinearLayout? = null
    private var vehicleTitle: TextView? = null
    private var vehicleDetails: TextView? = null

    /** What each marker on the map stands for: a VehicleModel, or the vehicles of a cluster. */
    private val markerContents = HashMap<Marker, Any>()
    /**
     * When true, the next DrawFleet with at least one vehicle moves the camera to fit the fleet.
     * It is cleared once the camera has moved, so later refreshes keep the user's view.
     */
    private var fitFleetOnDraw = true
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each fetch, so one chain keeps running. refreshTime is read on every
     * pass, which means a changed interval applies from the next tick.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            CallNetworkPositions()
            refreshHandler.postDelayed(this, refreshTime())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_traditional_live_map, container, false)

        // When the base already holds a map, no new request is made. Otherwise getMapAsync calls
        // back with this fragment as the callback once the map is ready.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.livemap) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        vehiclePanel = view.findViewById(R.id.live_map_vehicle_panel)
        vehicleTitle = view.findViewById(R.id.live_map_vehicle_title)
        vehicleDetails = view.findViewById(R.id.live_map_vehicle_details)

        view.findViewById<TextView>(R.id.live_map_select_vehicles).setOnClickListener {
            it.fsSend(fragmentID)
            NavigateTo(Fragments.Select_Vehicles)
        }
        view.findViewById<TextView>(R.id.live_map_options).setOnClickListener {
            it.fsSend(fragmentID)
            NavigateTo(Fragments.Live_Map_Options)
        }
        view.findViewById<TextView>(R.id.live_map_street_view).setOnClickListener {
            it.fsSend(fragmentID)
            NavigateWithVehicle(Fragments.Street_View)
        }
        view.findViewById<TextView>(R.id.live_map_eta).setOnClickListener {
            it.fsSend(fragmentID)
            NavigateWithVehicle(Fragments.ETA)
        }

        setPaddingMap(100)
        return view
    }

    override fun CompleteMapReady() {
        super.CompleteMapReady()
        // The map treats a true result as a handled tap. On false it falls back to its default
        // behaviour, showing the info window and centring the marker.
        mapView?.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { marker -> MarkerTapped(marker) })
        fitFleetOnDraw = true
        // Options are applied before the fleet is drawn, so the first drawing already uses the
        // stored map type.
        ApplyOptions()
        LoadFleet()
    }

    override fun onResume() {
        super.onResume()
        // The base clears the map and recentres it on each resume, so the fleet is fitted again.
        fitFleetOnDraw = true
        // On the first resume the map may not be ready yet; CompleteMapReady does the drawing
        // then.
        if (mapView != null) {
            ApplyOptions()
            LoadFleet()
        }
        // Removing any pending run first stops repeated resumes from starting a second refresh
        // chain.
        refreshHandler.removeCallbacks(refreshRunnable)
        refreshHandler.postDelayed(refreshRunnable, refreshTime())
    }

    override fun onPause() {
        super.onPause()
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    /** Positions are fetched when none are held; PostVehicleCall draws them once they arrive. */
    private fun LoadFleet() {
        // The driver groups offered by vehicle choice come from the telematics groups.
        if (core.GetCurrentTelematicsGroupList().isEmpty()) CallTelematicGroups()
        // With no positions held, nothing is drawn now; PostVehicleCall draws once the fetch
        // answers.
        if (core.GetCurrentVehicleList().isEmpty()) {
            CallNetworkPositions()
        } else {
            DrawFleet()
        }
    }

    override fun PostVehicleCall() {
        super.PostVehicleCall()
        // Map calls must run on the main thread. If the fragment has no activity, this refresh
        // draws nothing.
        mActivity?.runOnUiThread { DrawFleet() }
    }

    private fun refreshTime(): Long {
        // Falls back to Constants.DEFAULT_REFRESH_TIME when no interval is stored; postDelayed
        // reads the value as milliseconds.
        return settings.readInt(SettingsConstants.SettingsKeys.Refresh_Time, Constants.DEFAULT_REFRESH_TIME).toLong()
    }

    /** Map type (1 normal, 4 hybrid; a stored 0 means normal) and traffic, as the options screen stores them. */
    private fun ApplyOptions() {
        val map = mapView ?: return
        val mapType = settings.readInt(SettingsConstants.SettingsKeys.Map_Type, GoogleMap.MAP_TYPE_NORMAL)
        map.mapType = if (mapType == 0) GoogleMap.MAP_TYPE_NORMAL else mapType
        map.isTrafficEnabled = settings.readBoolean(SettingsConstants.SettingsKeys.Show_Traffic)
    }

    fun DrawFleet() {
        val map = mapView ?: return
        val context = context ?: return
        // Markers and their contents are cleared together, so markerContents never keeps keys for
        // markers that were removed.
        map.clear()
        markerContents.clear()

        val vehicles = core.GetVehiclesToShow()
        val bounds = LatLngBounds.Builder()

        for (group in GroupVehicles(vehicles)) {
            if (group.size > 1) {
                // A cluster sits at the mean of its members' coordinates; two vehicles at
                // latitudes 51.0 and 52.0 put it at 51.5.
                val centre = LatLng(group.map { it.lat }.average(), group.map { it.lon }.average())
                val marker = map.addMarker(MarkerOptions()
                        .position(centre)
                        .title(getString(R.string.text_tlm_cluster, group.size))
                        .icon(BitmapDescriptorFactory.fromBitmap(context.iconAtSize(R.drawable.map_cluster))))
                // A marker is recorded only when addMarker returned one.
                marker?.let { markerContents[it] = group }
            } else {
                val vehicle = group[0]
                val marker = map.addMarker(MarkerOptions()
                        .position(LatLng(vehicle.lat, vehicle.lon))
                        .title(VehicleLabel(vehicle))
                        .snippet(VehicleDetails(vehicle))
                        .icon(BitmapDescriptorFactory.fromBitmap(context.iconAtSize(VehicleIcon(vehicle)))))
                marker?.let { markerContents[it] = vehicle }
            }
            // Every vehicle, clustered or not, goes into the bounds, so the fitted view covers the
            // whole fleet.
            group.forEach { bounds.include(LatLng(it.lat, it.lon)) }
        }

        // The isNotEmpty check matters because LatLngBounds.Builder.build throws when no point was
        // included.
        if (vehicles.isNotEmpty() && (fitFleetOnDraw || core.zoomMapToFleet || core.redisplayFleet)) {
            if (vehicles.size == 1) {
                // A single vehicle gives bounds that are just a point, so the camera centres on it
                // at zoom 14 instead.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(vehicles[0].lat, vehicles[0].lon), 14f))
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), mPaddingMap))
            }
            // All three requests are cleared together, so one fit satisfies them all.
            fitFleetOnDraw = false
            core.zoomMapToFleet = false
            core.redisplayFleet = false
        }

        // The panel follows the current vehicle's latest position, and is hidden when it is not shown.
        val current = core.GetCurrentVehicle()
        // Matching by id finds the refreshed object for the current vehicle, so the panel shows
        // its newest position.
        val shown = vehicles.firstOrNull { it.id == current?.id }
        if (shown != null) ShowVehicle(shown) else vehiclePanel?.visibility = View.GONE
    }

    /**
     * With clustering on, vehicles are grouped by map cells about a quarter of a tile wide at the
     * current zoom; a cell becomes one cluster marker when it holds at least the chosen cluster size.
     */
    private fun GroupVehicles(vehicles: List<VehicleModel>): List<List<VehicleModel>> {
        // With clustering off, each vehicle is its own group.
        if (!settings.readBoolean(SettingsConstants.SettingsKeys.Should_Cluster)) {
            return vehicles.map { listOf(it) }
        }
        val clusterSize = settings.readInt(SettingsConstants.SettingsKeys.Cluster_Size, 5)
        val zoom = mapView?.cameraPosition?.zoom ?: 5f
        // A cell's size in degrees, shared by latitude and longitude. At zoom 5 it is 360 / 32 / 4
        // = 2.8125 degrees; at zoom 10 it is about 0.088. Zoom 5 is assumed when the camera is
        // unknown.
        val cell = 360.0 / Math.pow(2.0, zoom.toDouble()) / 4
        // Insertion order is kept, so groups come out in the order their first vehicle appears.
        val cells = LinkedHashMap<Pair<Long, Long>, ArrayList<VehicleModel>>()
        for (v in vehicles) {
            // floor keeps negative coordinates in their own cells. Latitude -0.1 with a
            // 2.8125-degree cell gives index -1, not 0.
            val key = Pair(Math.floor(v.lat / cell).toLong(), Math.floor(v.lon / cell).toLong())
            cells.getOrPut(key) { ArrayList() }.add(v)
        }
        val groups = ArrayList<List<VehicleModel>>()
        for (members in cells.values) {
            // With a cluster size of 5, a cell holding 4 vehicles gives four markers and one
            // holding 5 gives a single cluster. The size > 1 test stops a setting of 0 or 1 from
            // making one-vehicle clusters.
            if (members.size >= clusterSize && members.size > 1) groups.add(members) else members.forEach { groups.add(listOf(it)) }
        }
        return groups
    }

    private fun MarkerTapped(marker: Marker): Boolean {
        when (val content = markerContents[marker]) {
            is VehicleModel -> {
                core.SetCurrentVehicle(content)
                ShowVehicle(content)
            }
            is List<*> -> {
                val bounds = LatLngBounds.Builder()
                content.filterIsInstance<VehicleModel>().forEach { bounds.include(LatLng(it.lat, it.lon)) }
                // A cluster holds at least two vehicles, so the bounds are never empty here.
                mapView?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), mPaddingMap))
            }
            else -> return false
        }
        return true
    }

    private fun ShowVehicle(vehicle: VehicleModel) {
        vehicleTitle?.text = VehicleLabel(vehicle)
        vehicleDetails?.text = VehicleDetails(vehicle)
        vehiclePanel?.visibility = View.VISIBLE
    }

    private fun VehicleLabel(vehicle: VehicleModel): String {
        val useRegistration = settings.readBoolean(SettingsConstants.SettingsKeys.Using_Registration_Number)
        // The registration is used when the setting asks for it, or when the driver name is null
        // or empty.
        return if (useRegistration || vehicle.driver_name.isNullOrEmpty()) vehicle.vehicle_registration else vehicle.driver_name
    }

    private fun VehicleDetails(vehicle: VehicleModel): String {
        // Only non-empty parts are joined; street "High St", an empty town and post code "AB1"
        // give "High St, AB1".
        val place = listOf(vehicle.street, vehicle.town, vehicle.post_code).filter { !it.isNullOrEmpty() }.joinToString(", ")
        val speed = getString(R.string.text_tlm_speed, vehicle.speed, vehicle.speed_measure_text)
        // The speed line is always present, while the place and time lines are dropped when empty.
        return listOf(place, vehicle.time, speed).filter { !it.isNullOrEmpty() }.joinToString("\n")
    }

    private fun VehicleIcon(vehicle: VehicleModel): Int {
        return when {
            // A private vehicle shows the locked icon whatever its ignition state.
            vehicle.private_vehicle -> R.drawable.lockedx
            // A null ignition does not match, so it falls through to the stopped icon.
            Constants.VEHICLE_IGNITION_YES.equals(vehicle.ignition, ignoreCase = true) -> R.drawable.play_arrow
            else -> R.drawable.stopped
        }
    }

    /** Street view and ETA work on the current vehicle, so one must have been tapped first. */
    private fun NavigateWithVehicle(fragment: Fragments) {
        if (core.GetCurrentVehicle() != null) {
            NavigateTo(fragment)
        } else {
            // Nothing is shown when the fragment has no activity.
            mActivity?.let { showAlert(it.window.context, R.string.app_name, R.string.text_tlm_no_vehicle) }
        }
    }

    companion object {
        /**
         * Sets fragmentID and the "index" argument like the other screens, but returns the plain
         * Fragment type.
         */
        fun newInstance(index: Fragments): Fragment {
            val fragment = TraditionalLiveMapFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
