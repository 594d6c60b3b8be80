/*
 * Shows each Customer's customer_name in a list_select_customer row. A row is inflated only when
 * no recycled view is supplied, and its single TextView is cached in a ViewHolder kept on the
 * view's tag.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.database.entities.Customer

class SelectCustomerAdapter(
        private val mActivity: Activity, values: List<Customer>)
    : ArrayAdapter<Customer>(mActivity, R.layout.list_select_customer, values) {

    class ViewHolder {
        var customer: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        var viewHolder: ViewHolder
        val customer = getItem(position)!!

        if (view == null) {
            val li = mActivity.layoutInflater
            view = li.inflate(R.layout.list_select_customer, null)
            viewHolder = ViewHolder()
            viewHolder.customer = view!!.findViewById<View>(R.id.text_scf_customer) as TextView

            view.tag = viewHolder
        }

        // The holder is read from the tag for both new and recycled rows, so both take the same
        // binding path.
        viewHolder = view!!.tag as ViewHolder

        viewHolder.customer?.text = customer.customer_name

        return view
    }

}
