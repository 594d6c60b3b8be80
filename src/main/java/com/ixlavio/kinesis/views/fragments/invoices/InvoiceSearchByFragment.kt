/*
 * Shows a menu of four invoice search modes: amount, month, date range and invoice number. Tapping
 * a row reports the tap through fsSend with this fragment's ID and a text label. It then hands the
 * matching Fragments value to selectFormat, which stores it in the shared InvoiceHelper instance
 * and navigates to it. InvoiceSearchFragment reads that same chosenSearchType to pick its header,
 * hint and request fields.
 */
package com.ixlavio.kinesis.views.fragments.invoices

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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper

class InvoiceSearchByFragment : BaseFragment() {

    companion object {
        /**
         * Sets the fragment ID directly and also keeps the enum's ordinal in the arguments under
         * "index". For example, the first Fragments constant is stored as 0.
         */
        fun newInstance(index: Fragments): InvoiceSearchByFragment {

            val fragment = InvoiceSearchByFragment()
            val bundle = Bundle()
            fragment.setFragmentID(index)

            bundle.putInt("index", index.ordinal)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val theView = inflater.inflate(R.layout.fragment_invoice_search_by, container, false)

        // Every row listener keeps the same order: report the tap with a label, then select the
        // search type. The null check guards only the report, so navigation happens either way.
        theView?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_amount)?.setOnClickListener { v ->
            if (v != null) {
                v.fsSend(fragmentID, "Amount")
            }
            selectFormat(Fragments.Invoice_Search_By_Amount)
        }

        theView?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_month)?.setOnClickListener { v ->
            if (v != null) {
                v.fsSend(fragmentID, "Month")
            }
            selectFormat(Fragments.Invoice_Search_By_Month)
        }

        theView?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_date_range)?.setOnClickListener { v ->
            if (v != null) {
                v.fsSend(fragmentID, "DateRange")
            }
            selectFormat(Fragments.Invoice_Search_By_Date_Range)
        }

        theView?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_invoice_number)?.setOnClickListener { v ->
            if (v != null) {
                v.fsSend(fragmentID, "Invoice Number")
            }
            selectFormat(Fragments.Invoice_Search_By_Invoice_Number)
        }

        // The four icons and four titles get fsShow after all row listeners are attached.
        theView.findViewById<ImageView>(R.id.image_1).fsShow()
        theView.findViewById<ImageView>(R.id.image_2).fsShow()
        theView.findViewById<TextView>(R.id.title_1).fsShow()
        theView.findViewById<TextView>(R.id.title_2).fsShow()
        theView.findViewById<ImageView>(R.id.image_3).fsShow()
        theView.findViewById<ImageView>(R.id.image_4).fsShow()
        theView.findViewById<TextView>(R.id.title_3).fsShow()
        theView.findViewById<TextView>(R.id.title_4).fsShow()

        return theView
    }

    /**
     * chosenSearchType is written before NavigateTo so that InvoiceSearchFragment, which reads it
     * in setUpSearch and searchIt, sees the newly chosen type.
     */
    private fun selectFormat(theFormat: Fragments) {
        InvoiceHelper.instance.chosenSearchType = theFormat
        NavigateTo(theFormat)
    }
}
