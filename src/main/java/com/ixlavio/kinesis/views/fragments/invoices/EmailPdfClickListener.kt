/*
 * Handles a tap by logging an "Email Invoice" event through fsSend on the view, then asking the
 * owning ShowPDFFragment to email the given PDF.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.view.View

import com.ixlavio.kinesis.extensions.fsSend

import java.io.File

class EmailPdfClickListener( val thePDFToGo: File, val fragment: ShowPDFFragment, val theFile : File ) : View.OnClickListener
{
  override fun onClick( view: View? )
  {
    view?.let{ it.fsSend( fragment.fragmentID, "Email Invoice" )}
    fragment.emailPDF( thePDFToGo )
  }
}
