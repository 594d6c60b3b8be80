/*
 * Shows three choices (individual, group, all), and a tap on any of them stores the matching
 * Journey_Sort_Type on the shared performance object, then navigates to that choice's next picker
 * screen. onCreateView inflates the layout, wires the three row listeners and caches the title and
 * image views in lateinit fields. onResume then relabels those views for vehicle or driver
 * wording, so it depends on onCreateView having run first. newInstance builds the fragment with
 * its id and an "index" argument.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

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

class DashcamTypePickerFragment : BaseFragment() {

    /**
     * These lateinit views are assigned only in onCreateView, and onResume reads them, so touching
     * them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var individualText:TextView
    lateinit var groupText:TextView
    lateinit var allText:TextView


    lateinit var individualImage:ImageView
    lateinit var groupImage:ImageView
    lateinit var allImage:ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
                            ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val referenceView = inflater.inflate(R.layout.fragment_driver_performance_type_picker, container, false)
        // Each row maps to one sort type, and the safe calls simply skip wiring a listener if that
        // row id is absent from the inflated layout.
        referenceView?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectPath(Journey_Sort_Type.Individual_Driver)
            }
        })
        referenceView?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectPath(Journey_Sort_Type.Driver_Group)
            }
        })
        referenceView?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SelectPath(Journey_Sort_Type.All_Drivers)
            }
        })
        // Unlike the listener lookups above, these casts are non-null, so an id missing from the
        // layout makes the cast throw here rather than being skipped.
        individualText = referenceView.findViewById(R.id.indi_title) as TextView
        groupText = referenceView.findViewById(R.id.group_title) as TextView
        allText = referenceView.findViewById(R.id.all_title) as TextView

        individualImage = referenceView.findViewById(R.id.indi_image) as ImageView
        groupImage = referenceView.findViewById(R.id.group_image) as ImageView
        allImage = referenceView.findViewById(R.id.all_image) as ImageView

        return referenceView
    }

    /**
     * The sort type is stored before navigation. Driver_Group, and any value other than the first
     * two, falls to the else branch and opens the group picker; for example, From_Live_Map would
     * land there too.
     */
    private fun SelectPath(sort_type: Journey_Sort_Type) {
        performance.setSortType(sort_type)
        when (sort_type) {
            Journey_Sort_Type.All_Drivers -> {
                NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
                return
            }
            Journey_Sort_Type.Individual_Driver -> {
                NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
                return
            }
            else -> {
                NavigateTo(Fragments.Dashbcam_Group_Picker_Fragment)
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only Non_Driver_ID fleets get the vehicle wording and icons, and every other fleet type
        // gets the driver set. Because this runs on every resume, the labels are recomputed each
        // time the screen returns to the foreground.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            individualText.setText(R.string.individual_vehicles)
            allText.setText(R.string.filter_all_vehicles)
            groupText.setText(R.string.filter_vehicle_groups)

            individualImage.setImageResource(R.drawable.menu_vperf)
            groupImage.setImageResource(R.drawable.vehiclegroup)
            allImage.setImageResource(R.drawable.jhalldriver)
        } else {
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
         * Sets the fragment id and also stores the enum's ordinal under "index" in the arguments
         * bundle.
         */
        fun newInstance(index: Fragments): DashcamTypePickerFragment {
            val fragment = DashcamTypePickerFragment()
            fragment.setFragmentID(index)
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
