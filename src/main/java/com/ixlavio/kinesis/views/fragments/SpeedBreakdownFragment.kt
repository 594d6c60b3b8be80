/*
 * Displays a speeding score dial and a speeding event count for the picked date range. Each time
 * the fragment resumes, it greys out the events link and requests the driver summary, and
 * UpdateFragment requests it again. parseSuccess parses the Get_Event_Summary response into
 * driverSummary, then ProcessSummary runs on the UI thread and passes the average score and total
 * count to processDial. processDial colours the dial and enables the events link only when the
 * count is not "0".
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.performance.EventAverageStatistics
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics

class SpeedBreakdownFragment : BaseDatePickerFragment() {

    private var circleSize = 200
    private lateinit var speedCircle: AnimatedCircle
    private lateinit var speedText: TextView
    private lateinit var continueButton: TextView
    private lateinit var viewEvents: TextView


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(
                R.layout.fragment_speeding_breakdown, container, false
        ) as LinearLayout
        SetUpDatePicker(view)
        val speedViewLayout = view.findViewById<LinearLayout?>(R.id.speeding_view)
        speedText = view.findViewById(R.id.text_speeding_score)
        // Built in code and added to speeding_view. If that layout is absent, the safe call skips
        // addView and the circle is never shown.
        speedCircle = AnimatedCircle(context, 180, 4, false)

        speedViewLayout?.addView(speedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewEvents = view.findViewById(R.id.view_events)

        AddTitle(performance.titleToShow)
        view.findViewById<TextView>(R.id.title_1).fsShow()
        viewEvents.fsShow()
        speedText.fsShow()
        return view
    }

    override fun onResume() {
        super.onResume()
        dateBar?.visibility = View.VISIBLE
        viewEvents.alpha = 0.5F
        // Disabled until the summary shows there are events
        viewEvents.setOnClickListener { }
        AddTitle(performance.titleToShow)
        // The response is handled in parseSuccess, which updates the dial.
        CallDriverSummary()

    }

    @Override
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)

        // Responses to any other network call are left to the superclass.
        if (networkCall == NetworkCalls.Get_Event_Summary) {

            try {
                driverSummary = gson.fromJson(response, EventSummary::class.java)

            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }

                // Falls back to an empty summary, so ProcessSummary still runs and the screen
                // shows that summary's defaults instead of stale values.
                driverSummary = EventSummary()
            }
            // ProcessSummary changes views, so it is posted to the UI thread.
            activity?.runOnUiThread {
                ProcessSummary()
            }
        }
    }

    override fun ProcessSummary() {

        //      Get the average and total summaries
        val averages: EventAverageStatistics = driverSummary.average
        val calculated: EventSummaryStatistics = driverSummary.total
        val scoreSpeeding: String = averages.speedingScore

        val total = calculated.speeding_events

        // The count becomes a string by concatenation, so 7 is passed as "7", and processDial
        // compares it with "0".
        processDial(scoreSpeeding, speedCircle, speedText, "" + total)
    }

    fun processDial(value: String, dial: AnimatedCircle, text: TextView, events: String) {
        // Without an attached activity, the dial, link and text are left unchanged.
        mActivity?.let {

            //      Dial colour depends on the score
            val score: Int = convertToInt(value, 0)

            dial.UpdatePercentageCircle(
                    value,
                    EventScoreToColour(it, score),
                    value,
                    "",
                    0
            )

            // A tap on the dial only does anything when there are events to show.
            dial.isEnabled = events != "0"
            dial.HideButton(true)


            //      Check to see if there are any events
            if (events == "0") {
                // Resets the link to its disabled look, in case an earlier summary had enabled it.
                viewEvents.alpha = 0.5F
                viewEvents.setOnClickListener { }

            } else {
                viewEvents.alpha = 1.0F
                viewEvents.setOnClickListener {
                    it?.fsSend(fragmentID)
                    // Recorded on the shared performance object before navigating to the speed
                    // selector.
                    performance.currentSelectedEventType = 13
                    NavigateTo(Fragments.Driver_Performance_Speed_Selector)

                }
            }

            // The text view shows the event count, while the dial shows the score.
            text.text = events
        }
    }

    override fun UpdateFragment() {
        CallDriverSummary()
    }

    companion object {

        /**
         * Uses the same pattern as the other fragments: the fragment ID is set, and the enum
         * ordinal is stored under "index".
         */
        fun newInstance(index: Fragments): SpeedBreakdownFragment {
            val f = SpeedBreakdownFragment()
            val args = Bundle()
            f.setFragmentID(index)
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }
}
