package com.ixlavio.kinesis.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMenuFragment
import com.ixlavio.kinesis.constants.ContactsConstants.ContactQueryTypes
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

/**
 * Contact Menu fragment to show menu for contact service functions
 */
class ContactMenuFragment : BaseMenuFragment(), MenuItemInterface {

    companion object {
        /**
         * function to create a new instance of Contact menu view
         *
         * @param index the fragmentID index to label the view
         */
        fun newInstance(index : Fragments): ContactMenuFragment {
            val fragment = ContactMenuFragment()
            fragment.fragmentID = index

            val args = Bundle()
            // The ordinal is stored in the arguments bundle as well as set on fragmentID, so the
            // index can still be read after the system recreates the fragment from its arguments.
            args.putInt("index", index.ordinal)

            fragment.arguments = args

            return fragment
        }
    }

    /** the adapter to create our menu page views*/
    private var pagerAdapter : ScreenSlidePagerAdapter? = null

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // If inflation gives null, a blank View is returned and createPageSwipers is skipped.
        val rootView = inflater.inflate(R.layout.fragment_main_menu, container, false) ?: return View(context)

        createPageSwipers(rootView)
       return rootView
    }


    override fun onResume() {
        super.onResume()

        // The adapter is built once and kept, so it is reused on each later resume instead of
        // being made again with the child fragment manager.
        if(pagerAdapter == null) {
            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        }

        // The adapter is attached in onResume rather than onCreateView, so the pager gets it on
        // every resume; this must stay before setSwipeIndicator.
        this.mPager.adapter = pagerAdapter

        setSwipeIndicator()
    }

    /**
     *  Adapter that creates the contact menu page views
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /** this will return the fragment for each of our pages*/
        override fun getItem(position: Int): Fragment {
            // Page order sets what each swipe shows: position 0 is the first six items and
            // position 1 is the last three. The position range must match getCount.
            return when (position){
                /** The first page of contact options*/
                0 -> EmptyMenuFragment.newInstance(Fragments.Contacts_1).apply{
                    // Setting the delegate to this fragment sends each menu tap back to
                    // buttonPressed here.
                    this.delegate = this@ContactMenuFragment
                    this.populate(arrayListOf<MenuModel>(
                            MenuModel(MenuItem.Report_A_Problem,         R.string.report_problem,            R.drawable.ic_report_a_problem_icon),
                            MenuModel(MenuItem.Request_Additional_Device,R.string.request_devices,          R.drawable.ic_request_additional_devices_icon),
                            MenuModel(MenuItem.Remove_Device,            R.string.remove_device,            R.drawable.remove_device_icon),
                            MenuModel(MenuItem.Change_Vehicle,           R.string.change_vehicle,           R.drawable.change_vehicle_icon),
                            MenuModel(MenuItem.Request_A_Callback,       R.string.request_callback,         R.drawable.ic_request_a_callback_icon),
                            MenuModel(MenuItem.Invoice_Query,            R.string.invoice_query,            R.drawable.ic_invoice_query_icon)
                    ))
                }
                1 -> EmptyMenuFragment.newInstance(Fragments.Contacts_2).apply{
                    this.delegate = this@ContactMenuFragment
                    this.populate(arrayListOf<MenuModel>(
                            MenuModel(MenuItem.Suggest_New_Feature,     R.string.suggest_feature,           R.drawable.ic_suggest_new_feature_icon),
                            MenuModel(MenuItem.Request_Training,        R.string.request_training,          R.drawable.ic_request_training_icon),
                            MenuModel(MenuItem.Call_Us,                 0,                                  0)))
                }
                else -> EmptyMenuFragment.newInstance(Fragments.No_Fragment)
            }
        }

        /** get the number of pages*/
        override fun getCount(): Int {
            // This must equal the number of positions getItem handles. If it is raised without
            // adding a case, the extra pages come out blank.
            return 2
        }
    }

    /*
        used to create query
        - sets the current contact type that is used to populate the query fragment
        - navigates to the send query fragment
    */
    fun createQueryFor(queryType : ContactQueryTypes){
        // The shared ContactHelper instance is set first so that the Contact_Us screen can read
        // which query type it should show once it opens.
        ContactHelper.getInstance().currentContact = queryType
        NavigateTo(Fragments.Contact_Us)
    }

    /** get the phone number for customer services*/
    private fun getPhoneNumber() : String {return settings.readString(SettingsKeys.Customer_Services_Phone)}

    /** get the phone number for customer services to Display*/
    private fun getPhoneNumberForDisplay() : String {return settings.readString(SettingsKeys.Customer_Services_Phone_Display)}

    /*
        dial customer services via the Android dial intent that brings up the dial screen
     */
    private fun onClickCall() {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still has to
            // press call, so no call permission is needed. A device without a dialer has nothing
            // to open; the number stays shown on the button.
            val phoneNum = "tel:${getPhoneNumber()}"
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(phoneNum)

            try {
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                log.LogError("No dialer - ${ex.message}")
            }
    }

    /**
     * implementation of the MenuItemInterface
     */
    override fun buttonPressed(tag : MenuItem){
        // Each item maps to exactly one query type, except Call_Us, which dials directly, and
        // anything unlisted, which does nothing.
        when (tag) {
            MenuItem.Report_A_Problem           -> {this.createQueryFor(ContactQueryTypes.Report_Problem)}
            MenuItem.Invoice_Query              -> {this.createQueryFor(ContactQueryTypes.Invoice_Query)}
            MenuItem.Request_A_Callback         -> {this.createQueryFor(ContactQueryTypes.Request_Callback)}
            MenuItem.Request_Additional_Device  -> {this.createQueryFor(ContactQueryTypes.Request_Devices)}
            MenuItem.Request_Training           -> {this.createQueryFor(ContactQueryTypes.Request_Training)}
            MenuItem.Suggest_New_Feature        -> {this.createQueryFor(ContactQueryTypes.Suggest_Feature)}
            MenuItem.Remove_Device              -> {this.createQueryFor(ContactQueryTypes.Remove_Device)}
            MenuItem.Change_Vehicle             -> {this.createQueryFor(ContactQueryTypes.Change_Vehicle)}
            MenuItem.Call_Us                    -> {this.onClickCall()}
            else -> return
        }

    }

    /**
     * override fun to tell back what we are used for
     */
    override fun fragmentName() : Fragments{ return this.fragmentID }

    /**
     * Override fun for MenuItemInterface
     */
    override fun <T> runOnMain(block: () -> T) {
        // If the fragment has no activity at the moment, the block is dropped and never runs.
        mActivity?.let { it.runOnUiThread { block() } }
    }
}
