/*
 * First step of the vehicle performance flow: three tappable rows each log an analytics event
 * labelled with their sort type. SelectPath then records that type in vPerformance.sortType and
 * opens the matching next screen. The stored sort type is read later, for instance by the group
 * picker to choose which groups call to make.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend

class VehiclePerformanceSelectTypeFragment : BaseFragment() {

    private var driverIDSection: LinearLayout? = null
    private var individualText: TextView? = null
    private var allText: TextView? = null
    private var groupText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.fragment_vehicle_performance_type_picker, container, false)

        // Rows are looked up as RelativeLayout, and each click handler passes the sort type's name
        // as the analytics label.
        val individualVehiclesButton = v?.findViewById<RelativeLayout>(R.id.vehicle_performance_individual_vehicles)
        individualVehiclesButton?.setOnClickListener {
            it?.fsSend(fragmentID, "Individual_Vehicle")
            SelectPath(Journey_Sort_Type.Individual_Vehicle)

        }

        val vehicleGroupsButton = v?.findViewById<RelativeLayout>(R.id.vehicle_performance_vehicle_groups)
        vehicleGroupsButton?.setOnClickListener {
            it?.fsSend(fragmentID, "Vehicle_Group")
            SelectPath(Journey_Sort_Type.Vehicle_Group)

        }

        val allVehiclesButton = v?.findViewById<RelativeLayout>(R.id.vehicle_performance_all_vehicles)
        allVehiclesButton?.setOnClickListener {
            it?.fsSend(fragmentID, "All_Vehicles")
            SelectPath(Journey_Sort_Type.All_Vehicles)

        }

        return v

    }

    /**
     * The sort type is saved before navigating so the next fragment can read it. All_Vehicles
     * skips straight to the date picker and Individual_Vehicle goes to the vehicle picker.
     * Vehicle_Group and any other value fall through to the group picker.
     */
    private fun SelectPath(sortType: Journey_Sort_Type) {

        vPerformance.sortType = sortType
        when (sortType)
        {
            Journey_Sort_Type.All_Vehicles -> NavigateTo(Fragments.Vehicle_Performance_Date_Picker_Fragment)
            Journey_Sort_Type.Individual_Vehicle -> NavigateTo(Fragments.Vehicle_Performance_Vehicle_Picker_Fragment)
            else -> NavigateTo(Fragments.Vehicle_Performance_Group_Picker_Fragment)
        }


    }
    companion object {

        /**
         * Stores the id on the instance and its ordinal in the arguments under the key "index".
         */
        fun newInstance(index: Fragments): VehiclePerformanceSelectTypeFragment {
            return VehiclePerformanceSelectTypeFragment().apply {
                fragmentID = index
                arguments = Bundle().apply {
                    putInt("index", index.ordinal)

                }
            }
        }
    }
}
