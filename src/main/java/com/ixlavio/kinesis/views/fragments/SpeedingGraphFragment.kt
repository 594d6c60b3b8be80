/*
 * Shows one event-summary score as a header dial above a graph for the view mode held in
 * currentview, and fetches the data when the shared performance store has none. onResume either
 * draws from performance.currentDriverPerformance or starts a fetch. The fetch goes through
 * CallNetworkPositions first when no vehicles are loaded, and otherwise posts a Get_Event_Summary
 * request. parseSuccess parses the reply, caches it back into performance and draws it with
 * UpdateGraph on the UI thread. networkCall must be set before each request because parseSuccess
 * picks its branch from it.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.java.GraphLayouts.GraphReport
import com.ixlavio.kinesis.models.performance.EventSummary
import org.json.JSONArray
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.TimeZone

class SpeedingGraphFragment : BaseDatePickerFragment() {
    /**
     * Summary currently drawn; every UpdateGraph sets it from the shared performance store.
     */
    var currentSummary: EventSummary? = null
    private lateinit var graphView: LinearLayout
    private lateinit var headerText: TextView
    private lateinit var headerImage: LinearLayout
    private var animatedCircle: AnimatedCircle? = null
    private var dialwidth = 0
    /**
     * Evaluated at construction, while currentSummary is still null, so it starts false; only
     * UpdateGraph sets it to true.
     */
    private var graphReady = (false || currentSummary != null)
    internal var currentview = 1  //0 overall 1 overspeed 2 idle 3 B score 4 A score
    /**
     * Builds the view tree and caches the views that UpdateGraph and updateHeader use later, so
     * these lateinit fields must be set here before any graph update runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_driver_performance_graph, container, false) as LinearLayout
        SetUpDatePicker(rootView)
        graphView = rootView.findViewById(R.id.graph_view) as LinearLayout
        dialwidth = resources.getDimension(R.dimen.graphheaderitemsize).toInt()
        headerText= rootView.findViewById(R.id.graph_top_text_view) as TextView
        headerImage= rootView.findViewById(R.id.graph_headerimage) as LinearLayout
        animatedCircle = AnimatedCircle(context,50,4,false,5)
        // The circle's text colour is set only when a context is attached; otherwise the circle
        // keeps its default colour.
        context?.let { animatedCircle?.textView?.setTextColor(ContextCompat.getColor(it, R.color.graph_circle_text)) }
        headerImage.addView(animatedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val backButton = rootView.findViewById<View>(R.id.graph_top_left_button)
        // INVISIBLE rather than GONE keeps the space of both buttons, so the header layout does
        // not shift.
        backButton.visibility = View.INVISIBLE
        val forwardButton = rootView.findViewById<View>(R.id.graph_top_right_button)
        forwardButton.visibility = View.INVISIBLE
        // The custom button opens the driver selection screen in place of paging back and forward.
        rootView.findViewById<TextView>(R.id.graph_custom_button).setOnClickListener { NavigateTo(Fragments.Speeding_Select_Driver) }
        return rootView
    }

    override fun onResume(){
        super.onResume()
        // A cached summary is redrawn without a network round trip; only a missing one triggers a
        // fetch.
        if(performance.currentDriverPerformance==null){
            CallPerformanceUpdate()
        }else{
            UpdateGraph()
        }
    }

    /**
     * With no vehicles loaded the positions call runs first, because CallAllDrivers builds its
     * services array from the vehicle list.
     */
    private fun CallPerformanceUpdate() {
        val vehicleList=core.GetCurrentVehicleList()
        if(vehicleList==null || vehicleList.isEmpty()) {
            CallNetworkPositions()
        }
        else {
            CallAllDrivers()
        }
    }

    fun CallAllDrivers(){
        val vehicleCallParams=JSONObject()
        vehicleCallParams.put("customer",settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
        // Explicit start and end dates are sent only when both are non-empty; if either is empty
        // the request falls back to the picker's preset rangeID as a string.
        if(performance.endDate!="" && performance.startDate!="") {
            vehicleCallParams.put("date_start_utc", performance.startDate)
            vehicleCallParams.put("date_end_utc", performance.endDate)
        }
        else{
            vehicleCallParams.put("date_preset",getCurrentDateRange().rangeID.toString())
        }
        vehicleCallParams.put("user_timezone", TimeZone.getDefault().id)
        vehicleCallParams.put("distance_unit","1")
        val array = JSONArray()
        for (vehicle in core.GetCurrentVehicleList()) {
            array.put(vehicle.service_id)
        }
        vehicleCallParams.put("services", array)
        // JSONObject.put replaces the earlier "1", so the distance unit sent is the one stored in
        // settings.
        vehicleCallParams.put("distance_unit",
            settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
        // Set before posting so that parseSuccess routes the reply to the event summary branch.
        networkCall=NetworkCalls.Get_Event_Summary
        try {
            PostNetworkRequest(urlConstructor.eventSummary,vehicleCallParams.toString(),MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        when (networkCall){
            NetworkCalls.Get_Event_Summary -> {
                try{
                    // A reply that does not parse is logged and replaced by an empty EventSummary,
                    // so the cache is still filled and the graph redraws with empty data.
                    driverSummary=gson.fromJson(response, EventSummary::class.java)
                }catch (e:Exception){
                    e.message?.let {
                        log.LogError(it)
                    }
                    driverSummary=EventSummary()
                }
                // Caching the summary here lets the next onResume skip the fetch.
                performance.currentDriverPerformance=driverSummary
                // Views are touched only through runOnUiThread; when no activity is attached, the
                // redraw is skipped.
                activity?.runOnUiThread(Runnable{
                    UpdateGraph()
                })
            }else->{}
        }
    }

    override fun PostVehicleCall() {
        // Runs CallAllDrivers on the UI thread of mActivity, and does nothing when mActivity is
        // null.
        mActivity?.runOnUiThread { CallAllDrivers() }
    }

    private fun UpdateGraph(){
        graphReady=true
        currentSummary=performance.currentDriverPerformance
        // fillGraph is given the current view mode before the header reads its total for that same
        // mode.
        currentSummary?.fillGraph(currentview)
        updateHeader()
        // The old graph is removed first, so repeated updates never stack more than one
        // GraphReport in graphView.
        graphView.removeAllViews()
        mActivity?.let { graphView.addView(GraphReport(it.baseContext,it.window.context), LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT) }
    }

    private fun updateHeader(){
        mActivity?.let {
            headerText.text=getLabelText(currentview)
            // If currentSummary is null, the safe call yields null and toString turns it into the
            // text "null", which is then passed to EventScoreToColour and to the circle.
            val score=currentSummary?.getTotalValue(currentview).toString()
            val colour=EventScoreToColour(it,score)
            animatedCircle?.UpdatePercentageCircle(score, colour, score)
        }
    }

    /**
     * Maps the view mode to its label; for example, 2 gives the idle string, while any other
     * number, or a missing activity, gives an empty string.
     */
    private fun getLabelText(type: Int):String{
        return mActivity?.let {
            when(type){
                0->{
                    it.getString(R.string.wrd_overall_score)
                }
                1->{
                    it.getString(R.string.wrd_s_score)
                }
                2->{
                    it.getString(R.string.wrd_idle)
                }
                3->{
                    it.getString(R.string.wrd_b_score)
                }
                4->{
                    it.getString(R.string.wrd_a_score)
                }
                else->{
                    ""
                }
            }
        }?:""
    }


    companion object {
        /**
         * Stores the fragment id on the instance and its ordinal in the arguments under key "x".
         */
        fun newInstance(sectionNumber :Fragments): SpeedingGraphFragment {
            val fragment = SpeedingGraphFragment()
            fragment.fragmentID=sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Unlike onResume, this always refetches and ignores any cached summary.
     */
    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

}
