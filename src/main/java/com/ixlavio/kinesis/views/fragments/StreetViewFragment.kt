/*
 * Street view that follows the vehicle of the selected telematic unit. The position comes from
 * vehicle data: after the base class handles a response, parseVehicles looks for the vehicle whose
 * service_id matches the activity's selected telematic and hands its coordinates to loadLocation.
 * loadLocation stores the coordinates in the shared latlng field and asks the child panorama
 * fragment for its panorama, with this fragment as the callback. onResume starts the network
 * position requests through CallNetworkPositions.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseStreetViewFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper

/**
 * Street view that follows the vehicle of the selected telematics unit
 */
class StreetViewFragment : BaseStreetViewFragment() {
    /**
     * A Function that loads the latest Vehicle Position as the StreetView Location
     */
    override fun parseVehicles(response: String) {
        super.parseVehicles(response)
        // Only the first matching vehicle is used because of the break; if nothing matches, the
        // location stays as it was.
        for (v in core.GetCurrentVehicleList()) {
            if (v.service_id == mActivity?.selectedTelematic?.service_id) {
                loadLocation(LatLng(v.lat, v.lon))
                break
            }
        }
    }

    fun loadLocation(location: LatLng) {
        // latlng is set before the panorama request is made.
        latlng = location
        val streetViewFragment = childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?

        activity?.runOnUiThread {
            streetViewFragment?.getStreetViewPanoramaAsync(this)
        }
    }

    /**
     * Load layout and listeners
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_street_view, container, false)

        // The returned vehicle is discarded here.
        settings.getCurrentVehicle()

        //SET UP CLOSE BUTTON
        val close = view?.findViewById<ImageButton>(R.id.close_streetview)
        close?.setOnClickListener {
            CloseSV()
        }
        return view
    }

    private fun CloseSV() {
        // The close button goes to the new or the old live map, depending on the helper's
        // ShouldSeeNewUI flag.
        NavigateTo(if (CoreVehicleDriverHelper.instance.ShouldSeeNewUI()) Fragments.Live_Map else Fragments.Old_Live_Map)
    }


    override fun onResume() {
        super.onResume()
        //Start Location Updates
        CallNetworkPositions()
    }

    companion object {

        /**
         * The fragment ID is set directly on the instance, and its ordinal is also stored in the
         * arguments under "index".
         */
        fun newInstance(index: Fragments): StreetViewFragment {
            val fragmentFirst = StreetViewFragment()
            val args = Bundle()
            fragmentFirst.fragmentID = index
            args.putInt("index", index.ordinal)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
