/*
 * Shows a Street View panorama at the location of the event held in
 * DriverPerformanceHelper.instance.currentEvent. onCreateView copies that event's lat and lon into
 * latlng. When no panorama is held yet, it also asks the child SupportStreetViewPanoramaFragment
 * for one, with this fragment as the callback. onResume sets a title from the selected event type
 * and redisplays a panorama that already exists, and the close button logs the tap and returns to
 * the event map.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helpermethods.shortTitleForEvent
import com.ixlavio.kinesis.models.performance.DetailedReportItem

class DriverPerformanceEventStreetViewFragment : BaseStreetViewFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_street_view, container, false)

        // The event comes from the shared helper rather than from arguments, so it must be chosen
        // before this view is created.
        val event: DetailedReportItem = DriverPerformanceHelper.instance.currentEvent

        view?.findViewById<ImageButton>(R.id.close_streetview)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.fsSend(fragmentID, "Close Street View")
                CloseSV()
            }
        })

        // latlng is assigned on every view creation, so it always follows the currently selected
        // event.
        latlng = LatLng(event.lat, event.lon)

        // A panorama kept from an earlier view is not requested again; onResume shows it instead.
        if (streetView == null)  {

            val streetViewPanoramaFragment =
                childFragmentManager.findFragmentById(R.id.street_view_view) as SupportStreetViewPanoramaFragment?
            streetViewPanoramaFragment?.getStreetViewPanoramaAsync(this)
        }

        return view
    }

    private fun CloseSV() {
        NavigateTo(Fragments.Driver_Performance_Event_Map)
    }

    override fun onResume() {

        super.onResume()

        mActivity?.let {
            // The title is only set while mActivity is available, because both strings are
            // resolved through it.
            AddTitle(it.getString(shortTitleForEvent(DriverPerformanceHelper.instance.currentSelectedEventType)) +
                    " " + it.getString(R.string.wrd_streetview))
            if (streetView != null) {
                ShowStreetView()
            }
        }
    }

    companion object {

        /**
         * Records the given Fragments value as fragmentID and stores its ordinal under "index" in
         * the arguments.
         */
        fun newInstance(index: Fragments): DriverPerformanceEventStreetViewFragment =
            DriverPerformanceEventStreetViewFragment().apply {
                fragmentID = index
                arguments = Bundle().apply {
                    putInt("index", index.ordinal)
                }
            }
    }

}
