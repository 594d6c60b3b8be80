/*
 * Shows a list of dashcam event videos of the type held in VideoHelper.instance.currentType, and
 * opens the map fragment for a tapped entry. Each onResume posts a video search. Its answer is
 * filtered, numbered and swapped into dashcamVideos, and then a chain of address lookups runs one
 * video at a time: findNextAddress requests the address at videoIndex, and parseSuccess stores it,
 * advances videoIndex and calls findNextAddress again. Only when videoIndex runs past the list
 * does updateList rebuild the adapter, so the shown list changes once per finished chain. Both
 * requests share params and the single networkCall field, which decides how parseSuccess reads
 * each answer.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.Dashcam
import com.ixlavio.kinesis.models.DashcamVideoList
import com.ixlavio.kinesis.models.directions.Address
import com.ixlavio.kinesis.views.adapters.SelectDashcamAdapter

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat

class DashcamHistoryFragment : BaseListFragment(), JourneyHistorySelectionInterface{
    private var thePopup: RelativeLayout? = null
    private var theDate: TextView? = null
    private var startLocation: TextView? = null
    private var endLocation: TextView? = null
    private var distance: TextView? = null
    private var journeyTime: TextView? = null
    private var theButton: LinearLayout? = null
    private var journeyHeaders: LinearLayout? = null
    private var showMapView: Boolean = false

    /**
     * This list is replaced by each video answer rather than edited in place. getAddress compares
     * by identity against the reference it captured, so the reassignment is what makes stale
     * address answers get dropped.
     */
    var dashcamVideos = ArrayList<Dashcam>()
    /**
     * Position of the video whose address lookup is in flight. It runs from 0 up to
     * dashcamVideos.size, and reaching size means all lookups are done.
     */
    var videoIndex: Int = 0

    /**
     * These are the fallback search dates for when history has no start or end date. Only the part
     * before the first space is sent.
     */
    private var startDateValue = history.StartDateForJourneysForDate()
    private var endDateValue = history.EndDateForJourneysForDate()
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")


    companion object{
        fun newInstance(index: Fragments): DashcamHistoryFragment{
            val fragment = DashcamHistoryFragment()
            val bundle = Bundle()

            // fragmentID is set on the instance, while the bundle keeps only the ordinal under
            // "index". A fragment recreated by the system gets the bundle back but not the field.
            fragment.fragmentID = index
            bundle.putInt("index", index.ordinal)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_dashcam_selector, container, false)

        thePopup = rootView.findViewById<RelativeLayout>(R.id.wrd_id_popup_layout)


        rootView.findViewById<ImageButton>(R.id.wrd_id_close_popup).setOnClickListener{
            closePopup()
        }
        thePopup?.visibility = View.GONE
        theDate = rootView.findViewById<TextView>(R.id.wrd_id_ij_date)
        startLocation = rootView.findViewById<TextView>(R.id.wrd_id_ij_start)
        endLocation = rootView.findViewById<TextView>(R.id.wrd_id_ij_end)
        distance = rootView.findViewById<TextView>(R.id.wrd_id_ij_distance)
        journeyTime = rootView.findViewById<TextView>(R.id.wrd_id_ij_drivetime)
        theButton = rootView.findViewById<LinearLayout>(R.id.wrd_id_show_journey_button)
        journeyHeaders = rootView.findViewById<LinearLayout>(R.id.journey_list_headers)
        theButton?.setOnClickListener {
            showMap()
        }
        // Shows whatever dashcamVideos holds right now, which is empty for a new instance. The
        // fetched videos appear later, once every address lookup has finished.
        updateList()
        return rootView
    }

    private fun closePopup(){
        thePopup?.visibility = View.GONE
    }

    private fun showMap(){
        NavigateTo(Fragments.Dashbcam_Map)
    }

    private fun updateList() {
            log.Log("Updating list")
            showList()
    }


    private fun showList() {
        mActivity?.let{
                journeyHeaders?.visibility = View.GONE
                // A new adapter is built on each call, so it always wraps the current
                // dashcamVideos reference rather than a list that has since been replaced.
                val adapter = SelectDashcamAdapter(it, dashcamVideos, this)
                listAdapter = adapter
                try {
                    adapter.notifyDataSetChanged()
                } catch(e:Exception){
                    log.Log(e.localizedMessage)
                }
            }
        }

    override fun SelectWithDates(start: String, end: String, duration: Int, distance: String) {
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val dashcam = (listAdapter?.getItem(position)) as Dashcam

        // The tapped item is handed over through the VideoHelper singleton before the map fragment
        // opens.
        VideoHelper.instance.selectedFootage = dashcam
        showMap()
    }

    override fun onResume() {
        super.onResume()
        showMapView = false
        // A fresh search is sent on every resume, so coming back from the map refetches the list
        // and restarts the address chain.
        getEventVideos()
        when(VideoHelper.instance.currentType){
            EventVideo.ACCELERATION -> {
                AddTitle(resources.getString(R.string.accelerating_events_short))
            }
            EventVideo.BRAKING -> {
                AddTitle(resources.getString(R.string.braking_events_short))
            }
            EventVideo.CORNERING -> {
                AddTitle(resources.getString(R.string.wrd_cornering))

            }
            EventVideo.INCIDENTS -> {
                AddTitle(resources.getString(R.string.wrd_suspected_incidents))

            }
        }
    }

    fun getAddress(latLong: LatLng) {
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params["lat"] = latLong.latitude.toString().replace(",", ".")
        params["lon"] = latLong.longitude.toString().replace(",", ".")
        params["force_google_lookup"] = "true"
        try {
            val postData = getPostDataString(params)
            networkCall = NetworkCalls.Get_Address
            // The answer is read only while this list is shown and no video fetch has been sent
            // since, so a refetch on resume neither reads it as a video list nor writes it into
            // the new list.
            val videos = dashcamVideos
            enqueueRequest(postRequest(urlConstructor.GetAddress(), postData, MEDIA_TYPE_FORM)) { response ->
                mActivity?.runOnUiThread {
                    // Both checks run on the UI thread, which is also where getEventVideos and
                    // getAddress are called from here, so they compare against the latest request
                    // and list.
                    if (networkCall == NetworkCalls.Get_Address && videos === dashcamVideos) parseSuccess(response)
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    fun getEventVideos(){
        params.clear()
        try {
            params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
            params["video_events"] = "true"
            params["event_type"] = VideoHelper.instance.currentType.code.toString()
            params["include_event_breakdowns"] = "true"
            params["include_event_icons"] = "true"
            params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
            params["search_by"] = "${VideoHelper.instance.searchByTypes[history.sortType]}"
            if (history.serviceID != "") {
                params["services"] = history.serviceID
            }
            if (history.driverID != "") {
                params["drivers"] = history.driverID
            }
            // Explicit dates are used only when both are set, otherwise both fall back together.
            // For example, a start value "A B" sends "A".
            if (history.startDate != "" && history.endDate != "") {
                params["date_start"] = history.startDate
                params["date_end"] = history.endDate
            } else {
                params["date_start"] =
                        startDateValue.split(" ")[0]
                params["date_end"] =
                        endDateValue.split(" ")[0]
            }

        }catch(e: Exception){
            log.Log(e.toString())
        }
        // Set before posting so the next answer is parsed as a video list. An address answer still
        // in flight then fails its own check in getAddress and is ignored.
        networkCall = NetworkCalls.Fetch_Individual_Event_Videos
        val data = getPostDataString(params)
        PostNetworkRequest(urlConstructor.fetchIndividualEventVideos(), data, MEDIA_TYPE_FORM)
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        // networkCall is a single shared field. Which branch runs depends on the last request
        // sent; an address answer arrives here only while its lookup is still the current one.
        if(networkCall == NetworkCalls.Get_Address){
            mActivity?.runOnUiThread {
                val address = gson.fromJson(response, Address::class.java)
                // Writes into the entry at videoIndex, of the list the lookup was made for.
                dashcamVideos[videoIndex].address = address.address.joinToString()
                // Advancing and then calling findNextAddress sends the next lookup. The chain
                // stops once videoIndex equals the list size.
                videoIndex++
                findNextAddress()
            }
        }

        if (networkCall == NetworkCalls.Fetch_Individual_Event_Videos) {
            val result = gson.fromJson(response, DashcamVideoList::class.java)
            mActivity?.runOnUiThread {
                val added = ArrayList<Dashcam>()
                var count = 0
                result.data.forEach {
                    // Entries with an empty start, or a zero latitude or longitude, are dropped,
                    // and the kept ones are numbered from 1. For example, of three results where
                    // the second has lat 0.0, the first and third get dashcamNumber 1 and 2.
                    if (it.start != "" && it.lat != 0.0 && it.lon != 0.0){
                        count += 1
                        it.dashcamNumber = count
                        added.add(it)
                    }
                }
                // Days are indexed over the filtered list before it replaces dashcamVideos.
                VideoHelper.instance.indexDaysForService(added, mActivity!!)
                dashcamVideos = added

                // Restarting at 0 begins the address chain over the new list. An empty list goes
                // straight to updateList.
                videoIndex = 0
                findNextAddress()
            }
        }
    }

    // Looks up the address of each video in turn, then refreshes the list once all are done
    private fun findNextAddress(){
        // The range check covers both the end of the chain and an empty list, so no index past the
        // end is read.
        if (dashcamVideos.indices.contains(videoIndex)){
            val video: Dashcam = dashcamVideos[videoIndex]
            getAddress(LatLng(video.lat, video.lon))
        } else {
            updateList()
        }
    }
}
