/*
 * Shows three choices for a speeding report (individual, group or all), stores the choice as the
 * sort type on the shared performance object, and opens the matching next screen. onCreateView
 * attaches the click handlers and looks up the title and image views. onResume then fills in their
 * text and icons based on the fleet type, so it relies on onCreateView having already assigned
 * those lateinit views.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsShow

class SpeedTypePickerFragment : BaseFragment() {

    lateinit var individualText: TextView
    lateinit var groupText: TextView
    lateinit var allText: TextView
    lateinit var individualImage: ImageView
    lateinit var groupImage: ImageView
    lateinit var allImage: ImageView

    companion object {
        /**
         * The fragment ID is set directly, and the enum's ordinal is also stored as an int under
         * "index" in the arguments bundle.
         */
        fun newInstance(index: Fragments): SpeedTypePickerFragment {
            val fragment = SpeedTypePickerFragment()
            fragment.setFragmentID(index)
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(
            R.layout.fragment_driver_performance_type_picker,
            container,
            false
        )

        // Because of the safe calls, a row missing from the layout just gets no listener and
        // raises no error.
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Driver_Group)
        }

        view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener {
            SelectPath(Journey_Sort_Type.All_Drivers)
        }

        // Accessing a lateinit view before this assignment throws, and the ?. calls in onResume do
        // not guard against that.
        individualText= view.findViewById(R.id.indi_title)
        groupText= view.findViewById(R.id.group_title)
        allText= view.findViewById(R.id.all_title)
        individualImage= view.findViewById(R.id.indi_image)
        groupImage= view.findViewById(R.id.group_image)
        allImage= view.findViewById(R.id.all_image)
        individualText.fsShow()

        groupText.fsShow()

        allText.fsShow()

        individualImage.fsShow()

        groupImage.fsShow()

        allImage.fsShow()




        return view
    }

    private fun SelectPath(sortType: Journey_Sort_Type) {
        // The sort type is stored before navigation starts.
        getPerformance().setSortType(sortType)

        // All_Drivers goes straight to the date picker and Individual_Driver goes to the
        // individual picker. Driver_Group, and any other sort type, falls through to the group
        // picker.
        when (sortType) {
            Journey_Sort_Type.All_Drivers -> NavigateTo(Fragments.Speeding_Date_Picker)
            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Speeding_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Speeding_Group_Picker_Fragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Non_Driver_ID fleets get vehicle wording and icons, and every other fleet type gets
        // driver wording. Because this runs on each resume, the labels are refreshed whenever the
        // fragment returns to the foreground.
        if (getCore().FleetType() === Fleet_Type.Non_Driver_ID) {
            individualText?.setText(R.string.individual_vehicles)
            allText?.setText(R.string.filter_all_vehicles)
            groupText?.setText(R.string.filter_vehicle_groups)

            individualImage?.setImageResource(R.drawable.menu_vperf)
            groupImage?.setImageResource(R.drawable.vehiclegroup)
            allImage?.setImageResource(R.drawable.jhalldriver)
        } else {
            individualText?.setText(R.string.individual_drivers)
            allText?.setText(R.string.fleet)
            groupText?.setText(R.string.filter_driver_groups)

            individualImage?.setImageResource(R.drawable.menu_dperf)
            groupImage?.setImageResource(R.drawable.drivergroup)
            allImage?.setImageResource(R.drawable.alldrivers)
        }
    }
}
