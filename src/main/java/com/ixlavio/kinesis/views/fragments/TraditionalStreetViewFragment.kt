/*
 * Street view placed at the current vehicle taken from settings, with no network polling.
 * onCreateView copies the vehicle's coordinates into latlng and requests the panorama
 * asynchronously, but only while streetView is still null. Once streetView is set, onResume
 * refreshes latlng from the current vehicle and calls ShowStreetView. The close button always goes
 * to the old live map.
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

/**
 * Initial Street view if Traditional
 */
class TraditionalStreetViewFragment : BaseStreetViewFragment() {
    /**
     * Load Map and Listeners
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_street_view, container, false)

        val v = settings.getCurrentVehicle()

        //SET UP CLOSE BUTTON
        val close = view?.findViewById<ImageButton>(R.id.close_streetview)
        close?.setOnClickListener {
            CloseSV()
        }

        // With no current vehicle, latlng keeps whatever value it already had.
        if(v != null)
        {
            latlng = LatLng(v.lat, v.lon)
        }

        // ********* INITIALIZE STREET VIEW ******************
        if (streetView == null) {
            val streetViewFragment = childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?
            streetViewFragment?.getStreetViewPanoramaAsync(this)
        }
        return view
    }

    private fun CloseSV() {
        NavigateTo(Fragments.Old_Live_Map)
    }


    override fun onResume() {
        super.onResume()
        // When streetView is still null, this resume does nothing, and the view is not refreshed.
        if (streetView != null) {

            val v = settings.getCurrentVehicle()

            if(v != null)
            {
                latlng = LatLng(v.lat, v.lon)
            }

            ShowStreetView()

        }
    }

    companion object {

        fun newInstance(index: Fragments): TraditionalStreetViewFragment {
            val fragmentFirst = TraditionalStreetViewFragment()
            val args = Bundle()
            fragmentFirst.fragmentID = index
            // As in the other street view fragment, the ordinal is stored in the arguments under
            // "index", alongside fragmentID.
            args.putInt("index", index.ordinal)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
