/*
 * Shows a driver's performance breakdown as animated score dials for speeding, acceleration,
 * braking, cornering and idling. onCreateView builds the dials and wires their taps, onResume
 * picks which idling and cornering widgets are visible and starts the summary request, and
 * parseSuccess decodes the reply before handing it to ProcessSummary on the UI thread.
 * ProcessSummary and the process helpers read the shared driverSummary and write into the views
 * created in onCreateView, so the views must exist before any response arrives. A tap on a dial
 * stores an event type in performance and navigates to a selector screen.
 */
package com.ixlavio.kinesis.views.fragments

import android.graphics.Color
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
import com.ixlavio.kinesis.helpermethods.GetIdlingScore
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.performance.EventSummary

class DriverPerformanceBreakdownFragment : BaseDatePickerFragment() {
    companion object {
        /**
         * Sets fragmentID on the instance and also stores the ordinal of index in the arguments
         * under "index", so the value is kept in the argument bundle as well as in the field.
         */
        fun newInstance(index: Fragments): DriverPerformanceBreakdownFragment {
            val f = DriverPerformanceBreakdownFragment()
            val thisbundle = Bundle()
            f.fragmentID = index;
            thisbundle.putInt("index", index.ordinal)
            f.arguments = thisbundle
            return f
        }
    }

    private var totalEvents: TextView? = null
    private var companyScore: TextView? = null
    private var continueButton: TextView? = null
    /**
     * Passed as the size argument to every AnimatedCircle built in onCreateView, so all five dials
     * share it.
     */
    private var circleSize:Int = 140
    private lateinit var speedCircle:AnimatedCircle
    private lateinit var speedText:TextView
    private lateinit var accelerationCircle:AnimatedCircle
    private lateinit var accelerationText:TextView
    private lateinit var brakingCircle:AnimatedCircle
    private lateinit var brakingText:TextView
    private lateinit var corneringCircle: AnimatedCircle
    private lateinit var corneringText: TextView
    private lateinit var idlingCircle: AnimatedCircle
    private lateinit var idlingText: TextView
    private lateinit var idlingBarText:TextView
    private lateinit var idlingBarButton:LinearLayout

    private lateinit var idlingBar:LinearLayout

    private lateinit var corneringView:LinearLayout
    private lateinit var idlingView:LinearLayout
    private lateinit var idlingBarTitle:TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The cast to LinearLayout assumes the layout's root view is a LinearLayout and throws if
        // it is not.
        val rootView = inflater.inflate(R.layout.fragment_driver_performance_breakdown, container, false) as LinearLayout
        SetUpDatePicker(rootView)
        totalEvents = rootView.findViewById(R.id.number_of_events)
        companyScore = rootView.findViewById(R.id.companyScore)
        val speedingView = rootView.findViewById<LinearLayout>(R.id.speeding_view)
        val accelerationView = rootView.findViewById<LinearLayout>(R.id.acceleration_view)
        val brakingView = rootView.findViewById<LinearLayout>(R.id.braking_view)
        // This local and corneringView below shadow the fields of the same names and use different
        // ids: the dials are added to idling_view and cornering_view, while onResume toggles the
        // visibility of the idlinglayout and corneringlayout fields.
        val idlingView = rootView.findViewById<LinearLayout>(R.id.idling_view)
        val corneringView = rootView.findViewById<LinearLayout>(R.id.cornering_view)
        val one = rootView.findViewById<TextView>(R.id.title_1)
        fsShow(one)
        val two = rootView.findViewById<TextView>(R.id.title_2)
        fsShow(two)
        val three = rootView.findViewById<TextView>(R.id.title_3)
        fsShow(three)
        val four = rootView.findViewById<TextView>(R.id.title_4)
        fsShow(four)
        val idle = rootView.findViewById<LinearLayout>(R.id.idling_view)
        fsShow(idle)
        val speed = rootView.findViewById<TextView>(R.id.speeding_number_of_events)
        fsShow(speed)
        val idling = rootView.findViewById<TextView>(R.id.idling_number_of_events)
        fsShow(idling)
        val accel = rootView.findViewById<TextView>(R.id.acceleration_number_of_events)
        fsShow(accel)
        val brake = rootView.findViewById<TextView>(R.id.braking_number_of_events)
        fsShow(brake)
        val corner = rootView.findViewById<TextView>(R.id.cornering_number_of_events)
        fsShow(corner)
        this.corneringView = rootView.findViewById(R.id.corneringlayout)
        this.idlingView = rootView.findViewById(R.id.idlinglayout)
        this.idlingBarButton = rootView.findViewById(R.id.idle_bar_play_button)
        idlingBar = rootView.findViewById(R.id.idle_bar)
        speedText = rootView.findViewById(R.id.speeding_number_of_events)
        accelerationText = rootView.findViewById(R.id.acceleration_number_of_events)
        brakingText = rootView.findViewById(R.id.braking_number_of_events)
        corneringText = rootView.findViewById(R.id.cornering_number_of_events)
        idlingText = rootView.findViewById(R.id.idletext)
        idlingBarText = rootView.findViewById(R.id.idling_time_text)
        idlingBarTitle = rootView.findViewById(R.id.idling_time_bar_title)
        speedCircle = AnimatedCircle(context,circleSize, 3, true)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, so each dial sizes
        // itself from circleSize.
        speedingView?.addView(speedCircle,-2,-2)
        accelerationCircle = AnimatedCircle(context,circleSize, 3, true)
        accelerationView?.addView(accelerationCircle,-2,-2)
        brakingCircle = AnimatedCircle(context,circleSize, 3, true)
        brakingView?.addView(brakingCircle,-2,-2)
        idlingCircle = AnimatedCircle(context,circleSize, 3, true)
        idlingView?.addView(idlingCircle,-2,-2)
        corneringCircle = AnimatedCircle(context,circleSize, 3, true)
        corneringView?.addView(corneringCircle,-2,-2)
        // Falls back to Color.BLUE when the fragment has no context, so the idle dial always gets
        // a colour.
        val idleColour = (context?.let { ContextCompat.getColor(it, R.color.idle_dial) } ?: Color.BLUE)
        // The idle dial is drawn once as a full 360 sweep in that fixed colour and only its text
        // changes later, through processIdleDial.
        idlingCircle.DontAnimateIt(360,idleColour,0)
        idlingCircle.setOnClickListener{
            if ( it != null ) { fsSend(it,fragmentID,"Idle") }
            SelectDial(11)
        }
        // The idling bar button leads to the same idling selector as the idle dial, but it sends
        // no fsSend event.
        idlingBarButton.setOnClickListener{
            SelectDial(11)
        }
        speedCircle.FontSize(25.0f)
        accelerationCircle.FontSize(25.0f)
        brakingCircle.FontSize(25.0f)
        idlingCircle.FontSize(25.0f)
        corneringCircle.FontSize(25.0f)
        // Each tap reports the tapped view through fsSend with a label, then stores the dial's
        // event type and navigates. Cornering gets its listener in onResume, and only for core
        // customers.
        speedCircle.setOnClickListener{
            if ( it != null ) { fsSend(it,fragmentID,"Speed") }
            SelectDial(13)
        }
        accelerationCircle.setOnClickListener{
            if ( it != null ) { fsSend(it,fragmentID,"Acceleration") }
            SelectDial(51)
        }
        brakingCircle.setOnClickListener{
            if ( it != null ) { fsSend(it,fragmentID,"Brake") }
            SelectDial(52)
        }
        return rootView
    }

    /**
     * Stores value in performance.currentSelectedEventType before navigating, so the selector
     * screen can read which dial was chosen.
     */
    private fun SelectDial(value:Int)
    {
        performance.currentSelectedEventType = value
        // 11 is the idling event type, which has its own selector
        if ( value == 11 )
        {
            // The idling selector gets a fixed colour set built from 0xFFFFFFFF instead of a
            // colour derived from a score.
            performance.currentColours = EventScoreToColourObject(0xFFFFFFFF.toInt())
            NavigateTo(Fragments.Driver_Performance_Idling_Item_Selector)
        }
        else NavigateTo(Fragments.Driver_Performance_Event_Selector)
    }

    override fun onResume() {
        super.onResume()
        // Core customers see the cornering dial and the idling bar, with the date bar hidden.
        // Other customers see the idle dial and the date bar, with no cornering. ProcessSummary
        // branches on the same check.
        if ( core.IsCoreCustomer() ) {
            corneringView.visibility = View.VISIBLE
            idlingView.visibility = View.GONE
            idlingBar.visibility = View.VISIBLE
            dateBar?.visibility = View.GONE
            corneringCircle.setOnClickListener{
                if ( it != null ) { fsSend(it,fragmentID,"Cornering") }
                SelectDial(99)
            }
        }
        else
        {
            corneringView.visibility = View.GONE
            idlingView.visibility = View.VISIBLE
            idlingBar.visibility = View.GONE
            dateBar?.visibility = View.VISIBLE

        }
        // The request runs on every resume, so the dials refresh each time the fragment comes back
        // into view.
        CallDriverBreakdowns()
    }

    fun CallDriverBreakdowns()
    {
        CallDriverSummary()
    }

    /**
     * Only a Get_Event_Summary reply is handled. Replies to any other networkCall are logged and
     * ignored.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        when(networkCall)
        {
            NetworkCalls.Get_Event_Summary->
            {
                // If parsing fails, the error is logged and driverSummary becomes an empty
                // EventSummary, so ProcessSummary still runs on default values.
                try {
                    driverSummary = gson.fromJson(response, EventSummary::class.java)
                } catch (e: Exception) {
                    e.message?.let { log.LogError(it) }
                    driverSummary = EventSummary()
                }
                // The view updates are posted to the UI thread whichever thread delivered the
                // response. If the fragment has no activity, the update is skipped.
                activity?.runOnUiThread(
                    object : Runnable {
                        override fun run() {
                            ProcessSummary()
                        }
                    }
                )
            }
            else -> {}
        }
    }

    override fun ProcessSummary() {
        // The scores come from the average block as strings, and the event counts and idling
        // duration come from the total block.
        val dial = driverSummary.average
        val nums = driverSummary.total

        processDial(dial.speedingScore,speedCircle, speedText,"${nums.speeding_events}")
        processDial(dial.acceleratingScore,accelerationCircle, accelerationText,"${nums.acceleration_events}")
        processDial(dial.brakingScore,brakingCircle, brakingText,"${nums.braking_events}")
        if ( core.IsCoreCustomer() )
        {
            processDial(dial.corneringScore,corneringCircle, corneringText,"${nums.cornering_events}")
            processIdleBar(nums.idlingDuration)
        }
        else
        {
            processIdleDial(nums.idlingDuration, idlingCircle)
        }
    }
    fun processDial(value:String, dial:AnimatedCircle, text:TextView, events:String)
    {
        val activity = mActivity
        // Without mActivity nothing is updated, because the score colour needs an activity.
        if ( activity != null ) {
            // A score string that convertToInt cannot turn into a number is given 0 as its
            // fallback, which picks the colour. The dial still shows the raw string.
            val score = convertToInt(value, 0)
            dial.UpdatePercentageCircle(
                "$value", EventScoreToColour(activity, score),
                "$value", "", 0
            )
            // Events are compared as text. For example, "0" disables the dial and hides its
            // button, while "7" keeps it enabled.
            dial.isEnabled = events != "0"
            dial.HideButton(events == "0")
            text.text = events
        }
    }
    fun processIdleDial(value:Int, dial:AnimatedCircle)
    {
        val idle = GetIdlingScore("$value")
        // GetIdlingScore returns a string in the "00:00" shape. A result longer than five
        // characters, such as "123:45", switches the label to the hours wording.
        if ( idle.count() > 5 ) { idlingText.setText(R.string.wrd_idle_hours) }
        else { idlingText.setText(R.string.wrd_idle) }
        log.Log("Idle score: $value .... $idle")
        // "00:00" means no idling, so the idle dial is disabled and its button hidden, just as a
        // zero event count does in processDial.
        dial.isEnabled = idle != "00:00"
        dial.HideButton(idle == "00:00")
        dial.UpdateScore(idle)
        // Also fills the idling bar text, even though the bar is hidden for non-core customers.
        idlingBarText.text = idle
    }
    fun processIdleBar(value:Int)
    {
        val idle = GetIdlingScore("$value")
        if ( idle.count() > 5 ) { idlingBarTitle.setText(R.string.wrd_idle_hours) }
        else { idlingBarTitle.setText(R.string.wrd_idle) }
        if ( idle == "00:00" )
        {
            // The button is dimmed to half opacity and disabled when there is no idling time to
            // browse.
            idlingBarButton.alpha = .5f
            idlingBarButton.isEnabled = false
        }
        else
        {
            idlingBarButton.alpha = 1.0f
            idlingBarButton.isEnabled = true
        }
        idlingBarText.text = idle
    }

    /**
     * Reruns the same summary request that onResume starts.
     */
    override fun UpdateFragment() {
        CallDriverBreakdowns()
    }

    private fun SelectSpeedingBreakdown()
    {

    }
}
