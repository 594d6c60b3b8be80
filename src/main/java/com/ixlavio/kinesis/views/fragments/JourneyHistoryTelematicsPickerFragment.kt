/*
 * Shows a menu for picking how journey history is narrowed: by individual, by group or all, for
 * either drivers or vehicles. onCreateView wires each of the six rows to send an event through
 * fsSend and then call SelectPath. SelectPath writes the chosen sort type into the shared history
 * object and navigates to the next picker screen. onResume shows or hides the driver section by
 * fleet type, using the view that onCreateView captured, so the view must be created first.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow

class JourneyHistoryTelematicsPickerFragment : BaseFragment()
{
    private var individualText: TextView? = null
    private var groupText: TextView? = null
    private var allText: TextView? = null
    private var driverIDSection: LinearLayout? = null

    companion object {
        /**
         * The screen index is kept twice: in fragmentID and as its ordinal under the "index" key
         * of the arguments bundle.
         */
        fun newInstance(index: Fragments): JourneyHistoryTelematicsPickerFragment
        {
            val fragment = JourneyHistoryTelematicsPickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_journey_history_type_picker, container, false)

        // Every row follows the same order: first fsSend with fragmentID and a label matching the
        // enum name, then SelectPath with that enum value.
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_drivers)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "Individual_Driver")
            }
            SelectPath(Journey_Sort_Type.Individual_Driver)
        }
        view?.findViewById<RelativeLayout>(R.id.journey_history_driver_groups)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "Driver_Group")
            }
            SelectPath(Journey_Sort_Type.Driver_Group)
        }
        view?.findViewById<RelativeLayout>(R.id.journey_history_all_drivers)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "All_Drivers")
            }
            SelectPath(Journey_Sort_Type.All_Drivers)
        }
        view?.findViewById<RelativeLayout>(R.id.journey_history_individual_vehicles)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "Individual_Vehicle")
            }
            SelectPath(Journey_Sort_Type.Individual_Vehicle)
        }
        view?.findViewById<RelativeLayout>(R.id.journey_history_vehicle_groups)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "Vehicle_Group")
            }
            SelectPath(Journey_Sort_Type.Vehicle_Group)
        }
        view?.findViewById<RelativeLayout>(R.id.journey_history_all_vehicles)?.setOnClickListener{
            it?.let {
                it.fsSend(fragmentID, "All_Vehicles")
            }
            SelectPath(Journey_Sort_Type.All_Vehicles)
        }
        // Kept in a field so onResume can change it later; it may be null if the layout has no
        // such id, so later uses go through safe calls.
        driverIDSection = view?.findViewById<LinearLayout>(R.id.driver_id_section)


        // The !! makes inflation throw if any of these ids is absent from the layout. Buttons 2, 4
        // and 6 get only their image passed to fsShow, not a text.
        view.findViewById<TextView>(R.id.button_1_text)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_1_image)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_2_image)!!.fsShow()

        view.findViewById<TextView>(R.id.button_3_text)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_3_image)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_4_image)!!.fsShow()

        view.findViewById<TextView>(R.id.button_5_text)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_5_image)!!.fsShow()
        view.findViewById<ImageView>(R.id.button_6_image)!!.fsShow()

        view.findViewById<TextView>(R.id.individual_title)!!.fsShow()
        view.findViewById<TextView>(R.id.group_title)!!.fsShow()
        view.findViewById<TextView>(R.id.all_title)!!.fsShow()

        return view
    }

    private fun SelectPath(sortType: Journey_Sort_Type)
    {
        // history.sortType is assigned before NavigateTo, so the value is already stored when
        // navigation starts.
        log.Log("Selecting: ${sortType.name}")
        history.sortType = sortType

        // All_Drivers and All_Vehicles go straight to the date picker, skipping any selection
        // step. Individual values go to the individual picker. Driver_Group, Vehicle_Group and any
        // other value reach the group picker through else.
        when(sortType)
        {
            Journey_Sort_Type.All_Drivers -> { NavigateTo(Fragments.Journey_History_Date_Picker_Fragment) }
            Journey_Sort_Type.All_Vehicles -> { NavigateTo(Fragments.Journey_History_Date_Picker_Fragment) }
            Journey_Sort_Type.Individual_Driver -> { NavigateTo(Fragments.Journey_History_Individual_Picker_Fragment) }
            Journey_Sort_Type.Individual_Vehicle -> { NavigateTo(Fragments.Journey_History_Individual_Picker_Fragment) }
            else -> { NavigateTo(Fragments.Journey_History_Group_Picker_Fragment) }

        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the section follows the current fleet type when the user
        // comes back to this screen. GONE also removes the section from layout space, while
        // VISIBLE restores it for other fleet types.
        if (core.FleetType() == Fleet_Type.Non_Driver_ID)
        {
            driverIDSection?.visibility = View.GONE
        }
        else
        {
            driverIDSection?.visibility = View.VISIBLE
        }
    }
}
