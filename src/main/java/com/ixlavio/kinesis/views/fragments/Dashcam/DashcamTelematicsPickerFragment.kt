/*
 * Shows the journey-type picker layout as six tappable rows, one per Journey_Sort_Type, for
 * choosing how dashcam data is grouped. A tap goes through SelectPath. SelectPath stores the
 * choice in history.sortType, the field DashcamTileFragment later reads to build its request, and
 * then navigates to the date, individual or group picker. onResume shows or hides the driver ID
 * section according to the fleet type.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type

class DashcamTelematicsPickerFragment: BaseFragment() {

    /**
     * Kept as a field because it is found in onCreateView but its visibility is set in onResume.
     * If the layout lacks that id it stays null, and the safe calls then skip it.
     */
    private var driverIDSection: LinearLayout? = null

    companion object {
        /**
         * Records the fragment ID twice: through setFragmentID, and as the enum's ordinal under
         * the "index" argument key.
         */
        fun newInstance(index: Fragments): DashcamTelematicsPickerFragment {
            val fragment = DashcamTelematicsPickerFragment()
            fragment.setFragmentID(index)
            val bundle = Bundle()
            bundle.putInt("index", index.ordinal)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_journey_history_type_picker, container, false)

        val individualDrivers = view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)
        individualDrivers?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }

        val groups = view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)
        groups?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Driver_Group)
        }

        val allDrivers = view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)
        allDrivers?.setOnClickListener {
            SelectPath(Journey_Sort_Type.All_Drivers)
        }

        val individualVehicles = view?.findViewById<RelativeLayout>(R.id.journey_history_individual_vehicles)
        individualVehicles?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Individual_Vehicle)
        }

        val vehicleGroups = view?.findViewById<RelativeLayout>(R.id.journey_history_vehicle_groups)
        vehicleGroups?.setOnClickListener {
            SelectPath(Journey_Sort_Type.Vehicle_Group)
        }

        val allVehicles = view?.findViewById<RelativeLayout>(R.id.journey_history_all_vehicles)
        allVehicles?.setOnClickListener {
            SelectPath(Journey_Sort_Type.All_Vehicles)
        }

        driverIDSection = view?.findViewById(R.id.driver_id_section)

        return view
    }

    /**
     * sortType is written before navigating, so the next screen sees the new choice. The two All_
     * types go straight to the date picker and the two Individual_ types to the individual picker.
     * Every other value, including Driver_Group and Vehicle_Group, falls into the group picker.
     */
    private fun SelectPath(sortType: Journey_Sort_Type) {
        log.Log("Selecting: ${sortType.name}")
        history.sortType = sortType

        when(sortType) {
            Journey_Sort_Type.All_Drivers -> NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
            Journey_Sort_Type.Individual_Driver -> NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
            Journey_Sort_Type.All_Vehicles -> NavigateTo(Fragments.Dashbcam_Date_Picker_Fragment)
            Journey_Sort_Type.Individual_Vehicle -> NavigateTo(Fragments.Dashbcam_Individual_Picker_Fragment)
            else -> NavigateTo(Fragments.Dashbcam_Group_Picker_Fragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume rather than once at creation, so a change in fleet type shows
        // when the user returns. Non_Driver_ID fleets never see the driver ID section.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
            driverIDSection?.visibility = View.GONE
        } else {
            driverIDSection?.visibility = View.VISIBLE
        }
    }

}
