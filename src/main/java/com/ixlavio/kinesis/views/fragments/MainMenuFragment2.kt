/*
 * Builds a main menu screen whose rows navigate to other screens by passing a Fragments value to
 * NavigateTo. onCreateView inflates the layout, stores the rows and icons that change later in
 * fields, and wires the rows whose target never changes. onResume then re-checks the three gated
 * features through getCore() and sets each one's icon and click action. onResume reads lateinit
 * fields, so it depends on onCreateView having run first. The companion factory creates the
 * fragment and records which Fragments value it was created for.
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
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper

import io.reactivex.disposables.Disposable

class MainMenuFragment2 : BaseFragment() {

    var subscription: Disposable? = null
    /**
     * These rows are assigned in onCreateView, but their click listeners are set in onResume, so a
     * row does nothing until the first resume.
     */
    lateinit var liveMapButton: RelativeLayout
    lateinit var journeyHistoryButton: RelativeLayout
    lateinit var driverPerformanceButton: RelativeLayout
    lateinit var notificationButton: RelativeLayout

    lateinit var liveMapImage:ImageView
    lateinit var journeyHistoryImage:ImageView
    lateinit var driverPerformanceImage:ImageView

    lateinit var notificationBadge: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView: View? = inflater.inflate(R.layout.fragment_main_menu_2, container, false)
        if (rootView == null)
            return View(context)

        // Only the three gated rows and their icons are kept in fields, because onResume
        // reconfigures them. The other rows below get a fixed listener once and are reached only
        // through local variables.
        liveMapButton = rootView.findViewById(R.id.main_menu_live_map)
        journeyHistoryButton = rootView.findViewById(R.id.main_menu_journey_history)
        driverPerformanceButton = rootView.findViewById(R.id.main_menu_driver_performance)

        liveMapImage = rootView.findViewById(R.id.live_map_button)
        journeyHistoryImage = rootView.findViewById(R.id.jh_button)
        driverPerformanceImage = rootView.findViewById(R.id.dp_button)

        //Vehicle  Performance Button Listener
        rootView?.findViewById<RelativeLayout>(R.id.main_menu_vehicle_performance)?.setOnClickListener {
            NavigateTo (Fragments.Vehicle_Performance_Sort_Picker_Fragment)
        }

        //Contact us Button Listener
        val contactUsButton = rootView.findViewById<RelativeLayout>(R.id.main_menu_contact_us)
        // A boolean resource decides at runtime whether the contact row is shown. When it is
        // false, the row is GONE and its listener is an empty lambda, so no navigation is
        // attached.
        if(resources.getBoolean(R.bool.shows_contact_us)){
            contactUsButton?.setOnClickListener {
                NavigateTo (Fragments.Contact_Us_Menu)
            }
            contactUsButton?.visibility = View.VISIBLE
        }else{
            // Hidden: clicks do nothing
            contactUsButton?.setOnClickListener { }
            contactUsButton?.visibility = View.GONE
        }

        //Invoice Button Listener
        val invoiceButton = rootView.findViewById<RelativeLayout>(R.id.main_menu_invoices)
        invoiceButton?.setOnClickListener {
            NavigateTo (Fragments.Invoice_Tiles)
        }

        //Info Button Listener
        val infoButton = rootView.findViewById<RelativeLayout>(R.id.main_menu_info)
        infoButton?.setOnClickListener {
            NavigateTo (Fragments.OnBoarding)
        }

        //Barcode Button Listener
        val barCodeButton = rootView.findViewById<RelativeLayout>(R.id.main_menu_scanner)
        barCodeButton?.setOnClickListener {
            NavigateTo (Fragments.Barcode_Fragment)
        }

        //Speeding Button Listener
        val speedingButton = rootView.findViewById<RelativeLayout>(R.id.main_menu_speeding)
        speedingButton?.setOnClickListener {
            NavigateTo (Fragments.Speeding_Search_Type_Picker)
        }

        notificationButton = rootView.findViewById(R.id.main_menu_notifications)
        notificationButton?.setOnClickListener {
            NavigateTo (Fragments.Notification_Menu)
        }

        notificationBadge = rootView.findViewById(R.id.main_notification_badge)

        getLog().Log("Menu Page 1 Created")
        return rootView

    }

    override fun onResume() {
        super.onResume()

        getLog().Log("Menu Page 1 Resumed")

        // This is read once per resume, before the listeners are built. The live map lambda
        // captures the value, so a change in ShouldSeeNewUI only takes effect at the next resume.
        val userHasOldService = !CoreVehicleDriverHelper.getInstance().ShouldSeeNewUI();

        // Locked features show a lock icon and ignore clicks
        if(getCore().CanShowLiveMap()) {
            liveMapImage.setImageResource(R.drawable.menu_livemap)
            liveMapButton?.setOnClickListener {
                // For example, ShouldSeeNewUI returning false makes userHasOldService true, so a
                // tap opens Old_Live_Map. A true result opens Live_Map.
                val fragment = if (userHasOldService) Fragments.Old_Live_Map else Fragments.Live_Map
                NavigateTo(fragment)
            }
        }else {
            liveMapImage.setImageResource(R.drawable.lock)
            liveMapButton?.setOnClickListener { }
        }
        if(getCore().CanShowJH()) {
            journeyHistoryImage.setImageResource(R.drawable.menu_jhistory)
            journeyHistoryButton?.setOnClickListener {
                NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment)
            }
        }else {
            journeyHistoryImage.setImageResource(R.drawable.lock)
            journeyHistoryButton?.setOnClickListener { }
        }
        if(getCore().CanShowDP()) {
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton?.setOnClickListener {
                NavigateTo(Fragments.Driver_Performance_Search_Type_Picker)
            }
        }else {
            driverPerformanceImage.setImageResource(R.drawable.lock)
            driverPerformanceButton.setOnClickListener { }
        }

    }

    companion object {

        /**
         * The Fragments value is passed to setFragmentID and its ordinal is also stored under
         * "index". For example, the enum constant at position 3 is stored as 3, so reordering the
         * enum changes the stored number.
         */
        fun newInstance(index: Fragments): MainMenuFragment2 {
            val fragment = MainMenuFragment2()
            fragment.setFragmentID(index)
            val b = Bundle()
            b.putInt("index", index.ordinal)
            fragment.arguments = b
            return fragment
        }
    }

}
