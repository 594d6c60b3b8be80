package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle

import com.ixlavio.kinesis.constants.Fragments

/**
 * Lists the invoices a search found (InvoiceHelper.theInvoiceListItem) and opens the PDF of the
 * one tapped, on the PDF screen reached from a search.
 */
class InvoiceListFragment : InvoicePickerFragment() {

    /**
     * Sets which PDF screen a tapped invoice opens; this one belongs to the search flow.
     */
    override val pdfScreen = Fragments.Invoice_View_PDF_From_Search

    companion object {
        fun newInstance(index: Fragments): InvoiceListFragment {
            val f = InvoiceListFragment()
            val args = Bundle()
            f.fragmentID = index
            // Stored as the ordinal, so reordering Fragments changes the saved value.
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }
}
