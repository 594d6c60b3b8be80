/*
 * Shows a driver performance graph for a chosen date range, with a header dial and left/right
 * buttons that step through the score views. On resume it draws from the shared performance
 * summary if one is cached, or else starts a fetch. If no vehicles are loaded, the fetch first
 * asks for positions, and PostVehicleCall then sends the event summary request. parseSuccess
 * stores the parsed summary in the shared performance state and redraws on the UI thread.
 * currentview is the single index that fillGraph, the header label and the header value all read.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.java.GraphLayouts.GraphReport
import com.ixlavio.kinesis.models.performance.EventSummary
import java.io.UnsupportedEncodingException
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class DriverPerformanceGraphFragment : BaseDatePickerFragment() {
    var currentSummary: EventSummary? = null
    /**
     * Computed when the object is built, while currentSummary is still null, so it starts false;
     * only UpdateGraph sets it true, so the buttons redraw only after a first draw.
     */
    private var graphReady = currentSummary != null

    private var dialwidth = 0
    private lateinit var graphView: LinearLayout
    private lateinit var headerImage: LinearLayout
    private lateinit var headerText: TextView
    private lateinit var animatedCircle: AnimatedCircle

    internal var currentview = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_driver_performance_graph, container, false) as LinearLayout
        SetUpDatePicker(rootView)
        graphView = rootView.findViewById<View>(R.id.graph_view) as LinearLayout

        dialwidth = resources.getDimension(R.dimen.graphheaderitemsize).toInt()
        headerText = rootView.findViewById(R.id.graph_top_text_view)
        headerImage = rootView.findViewById(R.id.graph_headerimage)
        animatedCircle = AnimatedCircle(context, 50, 4, false, 5)
        context?.let { animatedCircle.textView?.setTextColor(ContextCompat.getColor(it, R.color.graph_circle_text)) }
        headerImage.addView(animatedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Views cycle through 0..4, skipping view 2
        rootView.findViewById<View>(R.id.graph_top_left_button).setOnClickListener {
            if (it != null) it.fsSend(fragmentID, "Graph Left")
            // Going left from 0 wraps to 4, so repeated presses give 0, 4, 3, 1, 0.
            currentview--
            if (currentview < 0)
                currentview = 4
            // From 3, the decrement lands on 2, which is replaced by 1.
            if (currentview == 2)
                currentview = 1


            // The index still changes before the first draw, so the first UpdateGraph shows
            // whichever view was chosen.
            if (graphReady) {
                UpdateGraph()
            }
        }

        rootView.findViewById<View>(R.id.graph_top_right_button).setOnClickListener {
            if (it != null) it.fsSend(fragmentID, "Graph Right")
            currentview++
            if (currentview > 4)
                currentview = 0
            // From 1, the increment lands on 2, which becomes 3, so repeated presses give 0, 1, 3,
            // 4, 0.
            if (currentview == 2)
                currentview = 3

            if (graphReady) {
                UpdateGraph()
            }
        }

        rootView.findViewById<TextView>(R.id.graph_driver_selector).setOnClickListener {
            if (it != null) it.fsSend(fragmentID)
            NavigateTo(Fragments.Driver_Performance_Select_Driver)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // A cached summary is redrawn without a network call, while UpdateFragment always
        // refetches.
        if (performance.currentDriverPerformance == null)
            CallPerformanceUpdate()
        else
            UpdateGraph()
    }

    private fun CallPerformanceUpdate() {
        val vehicles = core.GetCurrentVehicleList()

        // With no vehicles, positions are loaded first, and PostVehicleCall continues with
        // CallAllDrivers once that finishes.
        if (vehicles == null || vehicles.isEmpty())
            CallNetworkPositions()
        else
            CallAllDrivers()
    }

    fun CallAllDrivers() {
        try {
            val jsonBody = JSONObject()
            jsonBody.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

            // If either date is empty, the preset range ID is sent; only when both are set are
            // explicit UTC dates used.
            if (performance.endDate == "" || performance.startDate == "") {
                jsonBody.put("date_preset", currentDateRange.rangeID.toString())
            } else {
                jsonBody.put("date_start_utc", performance.startDate)
                jsonBody.put("date_end_utc", performance.endDate)
            }
            val tz = TimeZone.getDefault()
            jsonBody.put("user_timezone", tz.id)
            // The later put of distance_unit replaces this value with the saved setting.
            jsonBody.put("distance_unit", "1")
            val array = JSONArray()
            val vehicles = core.GetCurrentVehicleList()
            for (v in vehicles) {
                array.put(v.service_id)
            }
            jsonBody.put("services", array)
            jsonBody.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit));

            // Set before posting so that parseSuccess can tell that this response is an event
            // summary.
            networkCall = NetworkCalls.Get_Event_Summary
            PostNetworkRequest(urlConstructor.getEventSummary(), jsonBody.toString(), MEDIA_TYPE_JSON)

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }


    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            // A parse failure is logged and an empty EventSummary is used, so the graph is still
            // drawn, just without data.
            driverSummary = try {
                gson.fromJson(response, EventSummary::class.java)
            } catch (ex: Exception) {
                ex.message?.let { log.LogError(it) }
                EventSummary()
            }

            performance.currentDriverPerformance = driverSummary
            // UpdateGraph changes views, so it is posted to the UI thread, and nothing is redrawn
            // when activity is null.
            activity?.runOnUiThread { UpdateGraph() }
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread { CallAllDrivers() }
    }

    private fun UpdateGraph() {
        graphReady = true
        currentSummary = performance.currentDriverPerformance
        // fillGraph must run before the new GraphReport is added, since each redraw builds a fresh
        // report view.
        currentSummary?.fillGraph(currentview)
        updateHeader()
        graphView.removeAllViews()
        if (mActivity != null) {
            val context = mActivity!!.baseContext
            graphView.addView(GraphReport(context, mActivity!!.window.context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun updateHeader()
    {
        val activity = mActivity ?: return
        headerText.text = getLabelText(currentview)
        // When currentSummary is null, this becomes the string "null", and that string is passed
        // on for colour and text.
        val newPercentage = currentSummary?.getTotalValue(currentview).toString()
        val newColour = EventScoreToColour(activity, newPercentage)
        animatedCircle.UpdatePercentageCircle(newPercentage, newColour, newPercentage)
    }

    /**
     * The index uses the same numbering as currentview, but the buttons never select case 2.
     */
    private fun getLabelText(type: Int): String {
        val activity = mActivity ?: return ""
        return when (type) {
            0 -> activity.getString(R.string.wrd_overall_score)
            1 -> activity.getString(R.string.wrd_s_score)
            2 -> activity.getString(R.string.wrd_idle)
            3 -> activity.getString(R.string.wrd_b_score)
            4 -> activity.getString(R.string.wrd_a_score)
            else -> ""
        }
    }

    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

    companion object {

        /**
         * The section is kept both as fragmentID and as its ordinal under the "x" argument key.
         */
        fun newInstance(sectionNumber: Fragments): DriverPerformanceGraphFragment {
            val fragment = DriverPerformanceGraphFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
