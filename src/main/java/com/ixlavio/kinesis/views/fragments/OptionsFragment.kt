/*
 * Shows an options screen whose checkboxes and spinners mirror values kept in the inherited
 * settings store. onCreateView inflates the layout, looks up every control and attaches listeners
 * that finish by calling UpdateOptions. onResume then loads the stored values into the controls
 * through populateViewValues. After that, each click or spinner selection writes the state of all
 * controls back to settings, not only the one that changed. Spinner positions are turned into
 * stored numbers, and back, by the getSection and FromSection helper pairs.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner

import com.google.android.gms.maps.GoogleMap

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helpermethods.getSectionFromSize
import com.ixlavio.kinesis.helpermethods.getSectionFromTime
import com.ixlavio.kinesis.helpermethods.getSizeFromSection
import com.ixlavio.kinesis.helpermethods.getTimeFromSection

class OptionsFragment : BaseFragment() {

    private lateinit var mVehicleCheckGroup01: CheckBox
    private lateinit var mVehicleCheckGroup02: CheckBox
    private lateinit var mStationCheck: CheckBox
    private lateinit var mTrafficCheck: CheckBox
    private lateinit var mMapCheckGroup01: CheckBox
    private lateinit var mMapCheckGroup02: CheckBox
    /**
     * Set from the shows_service_stations resource in onCreateView. When it is false, the station
     * checkbox is always shown unchecked and Show_Services is always saved as false.
     */
    private var showStationsBool: Boolean = false

    private lateinit var mSpinner: Spinner
    private lateinit var mClusterSpinner: Spinner
    private lateinit var mClusterCheckbox: CheckBox

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_options, container, false)

        mVehicleCheckGroup01 = root.findViewById(R.id.checkbox_of_11)
        // Tags 1 and 2 tell the shared click handler which box of the pair was clicked. The map
        // pair reuses the same tag values because it has its own handler.
        mVehicleCheckGroup01.tag = 1
        mVehicleCheckGroup01.setOnClickListener(View.OnClickListener { onClickCheckedChangedVehicle(it) })
        mVehicleCheckGroup02 = root.findViewById(R.id.checkbox_of_12)
        mVehicleCheckGroup02.tag = 2
        mVehicleCheckGroup02.setOnClickListener(View.OnClickListener { onClickCheckedChangedVehicle(it) })

        mMapCheckGroup01 = root.findViewById(R.id.checkbox_of_21)
        mMapCheckGroup01.tag = 1
        mMapCheckGroup01.setOnClickListener(View.OnClickListener { onClickCheckedChangedMap(it) })
        mMapCheckGroup02 = root.findViewById(R.id.checkbox_of_22)
        mMapCheckGroup02.tag = 2
        mMapCheckGroup02.setOnClickListener(View.OnClickListener { onClickCheckedChangedMap(it) })

        mTrafficCheck = root.findViewById(R.id.checkbox_of_31)

        mSpinner = root.findViewById(R.id.spinner_of_32)

        val stationView: LinearLayout = root.findViewById(R.id.station_option_view)

        // The station checkbox is looked up in both branches, so the lateinit field is set before
        // populateViewValues reads it, even while the row is GONE.
        if (resources.getBoolean(R.bool.shows_service_stations)) {
            showStationsBool = true
            stationView.visibility = View.VISIBLE
            mStationCheck = root.findViewById(R.id.checkbox_of_41)
            mStationCheck.setOnClickListener { UpdateOptions() }
        } else {
            showStationsBool = false
            stationView.visibility = View.GONE
            mStationCheck = root.findViewById(R.id.checkbox_of_41)
            // Stations are hidden, so clicks on the checkbox are ignored
            mStationCheck.setOnClickListener { }
        }

        mTrafficCheck.setOnClickListener { UpdateOptions() }

        // Any selection, including one made by setSelection in populateViewValues, can reach this
        // listener. It then saves every control's current state.
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                UpdateOptions()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }


        // The adapter is only attached when the fragment has an activity. Without one, the spinner
        // has no entries and selectedItemPosition stays invalid.
        activity?.let {
            ArrayAdapter.createFromResource(
                it.baseContext,
                R.array.spinner_entries_of_32,
                R.layout.spinner_item
            ).apply {
                setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                mSpinner.adapter = this
            }
        }
        mClusterCheckbox = root.findViewById(R.id.clustering_checkbox)
        mClusterCheckbox.setOnClickListener { UpdateOptions() }

        mClusterSpinner = root.findViewById(R.id.cluster_spinner)
        mClusterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                UpdateOptions()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        activity?.let {
            ArrayAdapter.createFromResource(
                it.baseContext,
                R.array.cluster_spinner_entries,
                R.layout.spinner_item
            ).apply {
                setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                mClusterSpinner.adapter = this
            }
        }

        return root
    }

    /**
     * Must run after onCreateView, because it touches every lateinit control. Some reads pass no
     * default, so a missing key falls back to whatever settings returns by default.
     */
    private fun populateViewValues() {
        val using_number = settings.readBoolean(
            SettingsConstants.SettingsKeys.Using_Registration_Number
        )

        val map_type = settings.readInt(
            SettingsConstants.SettingsKeys.Map_Type,
            0
        )

        val show_services = settings.readBoolean(
            SettingsConstants.SettingsKeys.Show_Services,
            true
        )

        val show_traffic = settings.readBoolean(
            SettingsConstants.SettingsKeys.Show_Traffic
        )

        val cluster = settings.readBoolean(
            SettingsConstants.SettingsKeys.Should_Cluster
        )

        mClusterCheckbox.isChecked = cluster

        val cluster_size = settings.readInt(
            SettingsConstants.SettingsKeys.Cluster_Size
        )

        // Converts the stored cluster size into a spinner position. UpdateOptions uses
        // getSizeFromSection for the reverse step.
        mClusterSpinner.setSelection(getSectionFromSize(cluster_size))

        // Exactly one box of the vehicle pair is checked. The first box means
        // Using_Registration_Number is true.
        if (using_number) {
            mVehicleCheckGroup01.isChecked = true
            mVehicleCheckGroup02.isChecked = false
        } else {
            mVehicleCheckGroup01.isChecked = false
            mVehicleCheckGroup02.isChecked = true
        }

        // GoogleMap uses 0 for MAP_TYPE_NONE and 1 for MAP_TYPE_NORMAL; both show as the first
        // box. Any other value, such as MAP_TYPE_HYBRID (4), checks the second box.
        if (map_type != 0 && map_type != 1) {
            mMapCheckGroup01.isChecked = false
            mMapCheckGroup02.isChecked = true
        } else {
            mMapCheckGroup01.isChecked = true
            mMapCheckGroup02.isChecked = false
        }

        mTrafficCheck.isChecked = show_traffic

        if (showStationsBool)
            mStationCheck.isChecked = show_services
        else
            mStationCheck.isChecked = false

        val refresh_time = settings.readInt(
            SettingsConstants.SettingsKeys.Refresh_Time
        )
        mSpinner.setSelection(getSectionFromTime(refresh_time))
    }

    /**
     * Keeps the pair exclusive and never lets both boxes be empty. Checking a box clears its
     * partner, and unchecking the checked box re-checks it. For example, clicking box 2 while box
     * 1 is checked leaves only box 2 checked, so Using_Registration_Number is saved as false.
     */
    private fun onClickCheckedChangedVehicle(view: View) {
        val tag = view.tag as Int
        val checked = (view as CheckBox).isChecked

        if (tag == 1) {
            if (checked) {
                mVehicleCheckGroup02.isChecked = false
            } else {
                mVehicleCheckGroup01.isChecked = true
            }
        } else {
            if (checked) {
                mVehicleCheckGroup01.isChecked = false
            } else {
                mVehicleCheckGroup02.isChecked = true
            }
        }
        UpdateOptions()
    }

    /**
     * Writes every setting from the current control states, so it relies on all controls being
     * initialised. Map type is reduced to NORMAL when the first map box is checked and HYBRID
     * otherwise.
     */
    fun UpdateOptions() {
        var map_type = GoogleMap.MAP_TYPE_NORMAL
        if (!mMapCheckGroup01.isChecked)
            map_type = GoogleMap.MAP_TYPE_HYBRID
        settings.writeBool(
            SettingsConstants.SettingsKeys.Using_Registration_Number,
            mVehicleCheckGroup01.isChecked
        )
        settings.writeInt(SettingsConstants.SettingsKeys.Map_Type, map_type)
        settings.writeBool(SettingsConstants.SettingsKeys.Show_Traffic, mTrafficCheck.isChecked)

        if (showStationsBool)
            settings.writeBool(
                SettingsConstants.SettingsKeys.Show_Services,
                mStationCheck.isChecked
            )
        else
            settings.writeBool(SettingsConstants.SettingsKeys.Show_Services, false)

        // Reverses the getSectionFromTime mapping used on load, so the stored refresh time matches
        // the spinner entry shown.
        val time = getTimeFromSection(mSpinner.selectedItemPosition)
        settings.writeInt(
            SettingsConstants.SettingsKeys.Refresh_Time,
            time
        )
        settings.writeBool(SettingsConstants.SettingsKeys.Should_Cluster, mClusterCheckbox.isChecked)

        val size = getSizeFromSection(mClusterSpinner.selectedItemPosition)
        settings.writeInt(SettingsConstants.SettingsKeys.Cluster_Size, size)

    }


    /**
     * Same exclusive-pair rule as the vehicle handler, applied to the two map-type boxes.
     */
    private fun onClickCheckedChangedMap(view: View) {
        val tag = view.tag as Int
        val checked = (view as CheckBox).isChecked

        if (tag == 1) {
            if (checked) {
                mMapCheckGroup02.isChecked = false
            } else {
                mMapCheckGroup01.isChecked = true
            }
        } else {
            if (checked) {
                mMapCheckGroup01.isChecked = false
            } else {
                mMapCheckGroup02.isChecked = true
            }
        }
        UpdateOptions()
    }

    companion object {
        /**
         * Stores the Fragments value both in fragmentID and, as its ordinal, in the arguments
         * bundle under "index".
         */
        fun newInstance(index: Fragments): OptionsFragment {
            val fragment = OptionsFragment()
            val b = Bundle()
            fragment.fragmentID = index
            b.putInt("index", index.ordinal)
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * Reloads the controls from settings every time the fragment returns to the foreground, so
     * edits made elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        populateViewValues()
    }

    override fun onPause() {
        super.onPause()
    }
}
