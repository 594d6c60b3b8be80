/*
 * Shows three choices (individual, group or all) for browsing performance, and routes the user to
 * the next picker for the choice they tap. onCreateView inflates the layout, attaches a click
 * listener to each row and binds the label and icon views. Each tap sends an event tagged with
 * this fragment's ID, then calls SelectPath, which stores the sort type on the shared performance
 * object and navigates onward. onResume then sets vehicle or driver wording and icons based on the
 * fleet type. It depends on onCreateView having bound the views first.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow

class DriverPerformanceTypePickerFragment : BaseFragment() {

    /**
     * These lateinit views are assigned in onCreateView and read in onResume; touching them before
     * the view is created throws UninitializedPropertyAccessException.
     */
    lateinit var individualText: TextView
    lateinit var groupText: TextView
    lateinit var allText: TextView

    lateinit var individualImage: ImageView
    lateinit var groupImage: ImageView
    lateinit var allImage: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_driver_performance_type_picker, container, false)

        // Rows are looked up with safe calls, so a missing row simply gets no listener. The label
        // and icon lookups further down have no such null handling.
        val individualDriverView = rootView?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)
        individualDriverView?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                if (v != null) {
                    // The event is skipped when v is null, but SelectPath below still runs, so
                    // navigation does not depend on the event being sent.
                    v.fsSend(this@DriverPerformanceTypePickerFragment.fragmentID, "Individual_Driver")
                }

                SelectPath(Journey_Sort_Type.Individual_Driver)
            }

        })

        val groupDriverView = rootView?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)
        groupDriverView?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(this@DriverPerformanceTypePickerFragment.fragmentID, "Driver_Group")
                }
                SelectPath(Journey_Sort_Type.Driver_Group)
            }

        })

        val allDriverView = rootView?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)
        allDriverView?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                if (v != null) {
                    v.fsSend(this@DriverPerformanceTypePickerFragment.fragmentID, "All_Drivers")
                }
                SelectPath(Journey_Sort_Type.All_Drivers)
            }

        })

        // The casts throw if an id is missing from the layout or refers to a view of another type.
        individualText = rootView.findViewById(R.id.indi_title) as TextView
        groupText = rootView.findViewById(R.id.group_title) as TextView
        allText = rootView.findViewById(R.id.all_title) as TextView

        individualImage = rootView.findViewById(R.id.indi_image) as ImageView
        groupImage = rootView.findViewById(R.id.group_image) as ImageView
        allImage = rootView.findViewById(R.id.all_image) as ImageView

        individualText.fsShow()
        groupText.fsShow()
        allText.fsShow()

        individualImage.fsShow()
        groupImage.fsShow()
        allImage.fsShow()

        return rootView
    }

    /**
     * The choice is written to performance before NavigateTo runs. For example, Driver_Group is
     * not matched explicitly, so it falls to else and opens the group picker, as would any other
     * unlisted sort type.
     */
    private fun SelectPath(sortType: Journey_Sort_Type)
    {
        performance.sortType = sortType

        when (sortType)
        {
            Journey_Sort_Type.All_Drivers -> NavigateTo(Fragments.Driver_Performance_Date_Picker)
            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Driver_Performance_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Driver_Performance_Group_Picker_Fragment)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only Non_Driver_ID fleets get vehicle wording and icons; every other fleet type gets
        // driver wording. Because this runs on every resume, the labels follow whatever fleet type
        // core reports at that moment.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID)
        {
            individualText.setText(R.string.individual_vehicles)
            allText.setText(R.string.filter_all_vehicles)
            groupText.setText(R.string.filter_vehicle_groups)
            individualImage.setImageResource(R.drawable.menu_vperf)
            groupImage.setImageResource(R.drawable.vehiclegroup)
            allImage.setImageResource(R.drawable.jhalldriver)
        }else
        {
            individualText.setText(R.string.individual_drivers)
            allText.setText(R.string.fleet)
            groupText.setText(R.string.filter_driver_groups)
            individualImage.setImageResource(R.drawable.menu_dperf)
            groupImage.setImageResource(R.drawable.drivergroup)
            allImage.setImageResource(R.drawable.alldrivers)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment
         */
        fun newInstance(index: Fragments): DriverPerformanceTypePickerFragment
        {
            // The index is kept in two places: directly in fragmentID and as its ordinal under
            // "index" in the arguments Bundle.
            val fragment = DriverPerformanceTypePickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args

            return fragment
        }
    }
}
