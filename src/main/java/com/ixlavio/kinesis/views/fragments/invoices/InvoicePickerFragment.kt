/*
 * Shows the invoice list held in InvoiceHelper and opens a PDF screen for the tapped invoice. The
 * adapter is rebuilt from theInvoiceListItem on every resume, so it reflects whichever search last
 * stored a list there. Tapping a row logs an analytics event, records the invoice number in the
 * helper and navigates to pdfScreen. Subclasses can override pdfScreen to open a different screen.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.models.invoicemodels.InvoiceListItem
import com.ixlavio.kinesis.views.adapters.InvoiceAdapter

open class InvoicePickerFragment : BaseListFragment() {

    companion object {
        /**
         * Sets fragmentID on the instance, which the row-tap event uses for its screen name, and
         * stores the ordinal in the arguments under "index".
         */
        fun newInstance(index: Fragments): InvoicePickerFragment {
            val f = InvoicePickerFragment()
            // Supply index input as an argument.
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Instantiate the layout
        val v = inflater.inflate(R.layout.fragment_report_invoices, container, false)

        // The four title labels are looked up only to call fsShow on each; if one is missing, the
        // cast throws.
        val title1 = v.findViewById(R.id.title_1) as TextView
        title1.fsShow()
        val title2 = v.findViewById(R.id.title_2) as TextView
        title2.fsShow()
        val title3 = v.findViewById(R.id.title_3) as TextView
        title3.fsShow()
        val title4 = v.findViewById(R.id.title_4) as TextView
        title4.fsShow()


        return v
    }

    override fun onResume() {
        super.onResume()

        // Show the invoice list held by the helper
        runInvoiceList()

    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {


        FS.event(
                mActivity!!,
                "TableRowSelected",
                mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID))
        )


        // The row is cast to InvoiceListItem, the element type of the results list the adapter was
        // built from; only its invoice_no is used.
        val item = listAdapter!!.getItem(position) as InvoiceListItem
        findInvoiceDetails(item.invoice_no)
    }

    private fun runInvoiceList() {

        // With no attached activity, the adapter is left as it was.
        if (mActivity != null) {
            listAdapter = InvoiceAdapter(mActivity!!, InvoiceHelper.instance.theInvoiceListItem.results)
        }
    }

    /** The PDF screen this list opens. */
    protected open val pdfScreen = Fragments.Invoice_View_PDF

    private fun findInvoiceDetails(theInvoiceNumber: String) {
        // Stored before navigating, so the invoice number is already in the helper when the next
        // screen opens.
        InvoiceHelper.instance.reportInvoice = theInvoiceNumber
        NavigateTo(pdfScreen)
    }
}
