package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.models.invoicemodels.InvoiceListItem
import com.ixlavio.kinesis.views.adapters.InvoiceAdapter

/**
 * Lists the invoices a search found (InvoiceHelper.theInvoiceListItem) and opens the PDF of the
 * one tapped.
 */
class InvoiceListFragment : BaseListFragment() {

    companion object {
        fun newInstance(index: Fragments): InvoiceListFragment {
            val f = InvoiceListFragment()
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_report_invoices, container, false)
        v.findViewById<TextView>(R.id.title_1).fsShow()
        v.findViewById<TextView>(R.id.title_2).fsShow()
        v.findViewById<TextView>(R.id.title_3).fsShow()
        v.findViewById<TextView>(R.id.title_4).fsShow()
        return v
    }

    override fun onResume() {
        super.onResume()
        mActivity?.let {
            listAdapter = InvoiceAdapter(it, InvoiceHelper.instance.theInvoiceListItem.results)
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val item = listAdapter!!.getItem(position) as InvoiceListItem
        InvoiceHelper.instance.reportInvoice = item.invoice_no
        NavigateTo(Fragments.Invoice_View_PDF_From_Search)
    }
}
