/*
 * Shows the driver's score on an animated dial next to the company average, plus the driver's
 * event count, for the period in the date picker. Data arrives through parseSuccess in two steps.
 * A Get_Company_Performance reply fills companySummary and then calls CallDriverSummary. A
 * Get_Event_Summary reply fills driverSummary, copies it to performance and runs ProcessSummary on
 * the UI thread. ProcessSummary draws the dial and enables or disables the continue button that
 * leads to the breakdown screen. onResume sets the title and calls CallHistory; UpdateFragment
 * requests only the driver summary.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.models.performance.EventSummary

/**
 * A [BaseDatePickerFragment] subclass.
 * Use the [DriverPerformanceSummaryFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */

class DriverPerformanceSummaryFragment : BaseDatePickerFragment() {
    /**
     * Set in onCreateView and read by ProcessSummary; if it is read first, the lateinit error is
     * caught and logged by the try block there.
     */
    private lateinit var animatedCircle : AnimatedCircle
    private var backGround : View? = null
    private var oldColour : Int = 0
    private var companyScore: TextView? = null
    private var companyScoreTitle: TextView? = null
    /**
     * An empty EventSummary until a company reply is parsed; UpdateFragment reuses whatever the
     * last company reply left here.
     */
    private var companySummary = EventSummary()
    private var continueButton: TextView? = null
    private var totalEvents: TextView? = null

    companion object {
        // Initialise static linked fragments
        fun newInstance(index: Fragments): DriverPerformanceSummaryFragment {
            val fragment = DriverPerformanceSummaryFragment()
            val args = Bundle()
            fragment.setFragmentID(index)
            args.putInt("index",index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(
            R.layout.fragment_driver_performance_summary,
            container, false
        ) as LinearLayout
        SetUpDatePicker(rootView)
        continueButton = rootView.findViewById<TextView>(R.id.continue_to_breakdown)
        totalEvents = rootView.findViewById<TextView>(R.id.number_of_events)
        companyScore = rootView.findViewById<TextView>(R.id.companyScore)
        companyScoreTitle = rootView.findViewById<TextView>(R.id.company_score_title)
        backGround = rootView.findViewById(R.id.main_back)
        val dialRootView : LinearLayout? = rootView.findViewById(R.id.summary_dial_view)
        // The dial is built here and added to summary_dial_view below; if that container is
        // missing, the dial is never attached but still receives updates.
        animatedCircle = AnimatedCircle(context, 180, 4)
        this.context?.let {
            oldColour = ContextCompat.getColor(it, R.color.white)
        }
        continueButton?.apply {
            fsShow(this)
        }
        totalEvents?.apply {
            fsShow(this)
        }
        companyScore?.apply {
            fsShow(this)
        }
        companyScoreTitle?.apply {
            fsShow(this)
        }

        dialRootView?.addView(animatedCircle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            oldColour = ContextCompat.getColor(it, R.color.white)
            this.AddTitle(performance.titleToShow)
            CallHistory()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Company_Performance) {
            // A body that fails to parse is logged and replaced with an empty EventSummary, so
            // CallDriverSummary still runs afterwards.
            try {
                companySummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }
                companySummary = EventSummary()
            }
            activity?.let {
                it.runOnUiThread {
                    CallDriverSummary()
                }
            }

        } else if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {
                // Same fallback as the company reply: on a parse failure an empty EventSummary is
                // stored, and it still reaches performance and ProcessSummary.
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }
                driverSummary = EventSummary()
            }

            // Put the most recent summary on the performance
            performance.currentDriverPerformance = driverSummary
            activity?.let {
                it.runOnUiThread {
                    ProcessSummary()
                }
            }
        }
    }

    override fun ProcessSummary() {
        mActivity?.let {
            try {
                val score = driverSummary.average.driverScore
                val colourToShow = EventScoreToColour(it, score)
                val averageScoreColour = ContextCompat.getColor(it, R.color.strong_grey)
                // A score of "-" draws the dial at "0" in strong grey and dims the continue
                // button. Any other value, such as "72", fills the dial with that value in its
                // EventScoreToColour colour and lets the button open Driver_Performance_Breakdown.
                if (score == "-") {
                    animatedCircle.UpdatePercentageCircle("0", averageScoreColour, score, companySummary.average.driverScore, averageScoreColour)
                    continueButton?.apply {
                        alpha = .5F
                        // No breakdown to show without a score
                        setOnClickListener { }
                    }
                } else {
                    animatedCircle.UpdatePercentageCircle(score, colourToShow, score, companySummary.average.driverScore, averageScoreColour)
                    continueButton?.apply {
                        alpha = 1F
                        // Each call replaces the listener, so a later "-" score swaps this one for
                        // the empty listener at half alpha.
                        setOnClickListener {
                            it?.fsSend(fragmentID)
                            NavigateTo(Fragments.Driver_Performance_Breakdown)
                        }
                    }
                }
                // These run after the dial update; an exception thrown earlier in the try skips
                // them and is only logged.
                companyScore?.apply {
                    text = companySummary.average.driverScore
                }
                totalEvents?.apply {
                    text = driverSummary.firstSummary.numberOfEvents
                }


            } catch (e: Exception) {
                e.message?.let {
                    log.LogError(it)
                }
            }
        }
    }
    /**
     * Skips the company request, so the company average shown is the one from the last
     * Get_Company_Performance reply.
     */
    override fun UpdateFragment() {
        CallDriverSummary()
    }

}
