/*
 * Lists the customers read from the database and lets the user pick one. A customer query stream
 * is subscribed on each resume, and every emission replaces the list adapter with a fresh
 * SelectCustomerAdapter. Tapping a row records an event and calls SelectNewCustomer with that
 * customer. It then sets the application's Flutter engine for the customer's id and navigates to
 * the main menu.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.SelectNewCustomer
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.SelectCustomerAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectCustomerListFragment : BaseListFragment() {

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): SelectCustomerListFragment {
            val fragment = SelectCustomerListFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // Unlike the map fragment, the ordinal is stored under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }


    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_select_customer, container, false)
        val title = rootView.findViewById<TextView>(R.id.select_header)
        FS.addClass(title, "fs-unmask")
        return rootView
    }


    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val params = HashMap<String, String>()
        // The screen name for the row-selected event is derived from this fragment's id.
        params["ScreenName"] = AnalyticsHelper.instance.ScreenName(fragmentID)
        FS.event(mActivity!!, "TableRowSelected", params)
        // The cast assumes the adapter holds Customer items, as RefreshView sets it up to.
        var customer = listAdapter?.getItem(position) as Customer
        SelectNewCustomer(customer)
        (activity!!.application as KinesisApplication).setFlutterEngine(customer.customer_id)

        // Navigation happens only after the customer and the Flutter engine have been switched.
        NavigateTo(Fragments.Main_Menu)

    }

    /**
     * The query runs on the io scheduler and results arrive on the main thread, so RefreshView can
     * set the adapter directly. The subscription is kept in the subscription field.
     */
    override fun registerDatabaseListeners() {
        val customersDAO = KinesisActivity.database?.customerDao()
        subscription = customersDAO?.allCustomers
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        { listOfCustomers ->
                            RefreshView(listOfCustomers)
                        }
                )
    }

    override fun onResume() {
        super.onResume()
        // Subscribing here means the list picks up database changes every time the fragment
        // returns to the foreground.
        registerDatabaseListeners()
    }


    private fun RefreshView(listOfCustomers: List<Customer>) {
        // A new adapter is built for each emission; if no activity is attached, the update is
        // dropped.
        mActivity?.let { listAdapter = SelectCustomerAdapter(it, listOfCustomers) }

    }
}
