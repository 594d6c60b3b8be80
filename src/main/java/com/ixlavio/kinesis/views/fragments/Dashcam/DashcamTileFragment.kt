/*
 * Lets the user pick a dashcam event type (harsh acceleration, braking, cornering or suspected
 * incidents) and requests the event video summary for it. A tap stores the type in VideoHelper and
 * builds a form-encoded request from the sort type, selections and dates held in history. It also
 * marks networkCall so the response can be routed. parseSuccess decodes the reply into an
 * EventVideoList, stores it and its counts in VideoHelper, and navigates to the driver picker on
 * the UI thread.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.EventVideoList

import java.text.SimpleDateFormat

import okhttp3.Response

class DashcamTileFragment: BaseFragment() {

    /**
     * Fallback date range, read from history once when the fragment is constructed. It is used
     * only when history.startDate or history.endDate is empty.
     */
    private var startDateValue = history.StartDateForJourneysForDate()
    private var endDateValue = history.EndDateForJourneysForDate()
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")

    companion object {
        fun newInstance(index: Fragments): DashcamTileFragment {
            val fragment = DashcamTileFragment()
            val bundle = Bundle()
            fragment.setFragmentID(index)
            bundle.putInt("index", index.ordinal)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        val title = resources.getString(R.string.title_event_type)
        AddTitle(title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_dashcam_event_type, container, false)

        val accelerationContainer = view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_acceleration_event)
        accelerationContainer?.setOnClickListener {
            getEventVideosForType(EventVideo.ACCELERATION)
        }

        val brakingContainer = view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_braking_event)
        brakingContainer?.setOnClickListener {
            getEventVideosForType(EventVideo.BRAKING)
        }

        val corneringContainer = view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_cornering_event)
        corneringContainer?.setOnClickListener {
            getEventVideosForType(EventVideo.CORNERING)
        }

        val incidentContainer = view?.findViewById<RelativeLayout>(R.id.dashcam_suspected_incidents_event)
        incidentContainer?.setOnClickListener {
            getEventVideosForType(EventVideo.INCIDENTS)
        }
        return view
    }

    /**
     * The chosen type is stored in VideoHelper before any request work, so it is set even if
     * building or posting the request fails.
     */
    private fun getEventVideosForType(type: EventVideo) {
        VideoHelper.getInstance().setCurrentType(type)
        // params is fragment state reused across calls, so it is cleared first. Otherwise keys
        // such as drivers or all_devices from an earlier request with another sort type would be
        // sent again.
        params.clear()
        try{
            params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
            params["video_events"] = "true"
            params["event_type"] = type.code.toString()
            params["include_event_breakdowns"] = "true"
            params["include_event_icons"] = "true"
            params["distance_unit"] = settings.readString(
                SettingsConstants.SettingsKeys.Distance_Unit
            )

            // Server-side search mode for each sort type
            params["search_by"] = VideoHelper.instance.searchByTypes[history.sortType].toString()

            // The blocks below are independent checks on a single sort type, so at most one of
            // them adds keys. Lists use the Kotlin default separator, so selections 3 and 7 become
            // "3, 7".
            if (history.sortType == Journey_Sort_Type.All_Vehicles) {
                params["all_services"] = "true"
                params["all_devices"] = "true"
                params["all_devices_flag"] = "true"
            }

            if (history.sortType == Journey_Sort_Type.All_Drivers) {
                params["all_drivers"] = "true"
                params["all_drivers_flag"] = "true"
            }
            if (history.sortType == Journey_Sort_Type.Driver_Group) {
                params["driver_groups"] = history.groupsToSelect.joinToString()
            }
            if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
                params["device_groups"] = history.groupsToSelect.joinToString()
            }
            if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                params["services"] = history.vehiclesToSelect.joinToString()
            }
            // Individual drivers send the chosen drivers, and the chosen vehicles that have no
            // driver.
            if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                params["services"] = history.vehiclesToSelect.joinToString()
                params["drivers"] = history.driversToSelect.joinToString()
            }
            // Dates in history win only when both are non-empty. Otherwise the fallback values are
            // cut at the first space, so "day time" sends just the day part, and a value with no
            // space is sent whole.
            if (history.startDate != "" && history.endDate != "") {
                params["date_start"] = history.startDate
                params["date_end"] = history.endDate
            } else {
                params["date_start"] = startDateValue!!.split(" ")[0]
                params["date_end"] = endDateValue!!.split(" ")[0]
            }

        } catch (e: java.lang.Exception) {
            log.Log(e.toString())
        }

        // Set before posting so parseSuccess can tell which call the response belongs to.
        networkCall = NetworkCalls.Fetch_Event_Videos_Summary
        val postDataString = getPostDataString(params)
        PostNetworkRequest(urlConstructor.fetchEventVideosSummary(), postDataString, MEDIA_TYPE_FORM)
    }

    /**
     * The failure handlers add nothing and defer to BaseFragment.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)
    }

    override fun parseFailure(response: Response) {
        super.parseFailure(response)
    }

    override fun parseFailure() {
        super.parseFailure()
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        // Only the summary call is handled; a response for any other networkCall is ignored once
        // the spinner stops.
        when(networkCall) {
            NetworkCalls.Fetch_Event_Videos_Summary -> {
                // Both VideoHelper updates finish before navigation is posted. runOnUiThread keeps
                // the fragment change on the UI thread whichever thread delivers this response,
                // and if mActivity is null no navigation happens.
                VideoHelper.getInstance().setEventVideos(gson.fromJson(response, EventVideoList::class.java))
                VideoHelper.getInstance().setCounts()
                mActivity?.runOnUiThread(Runnable {
                    NavigateTo(Fragments.Dashbcam_Driver_Picker)
                })
            }
            else -> {}
        }
    }

}
