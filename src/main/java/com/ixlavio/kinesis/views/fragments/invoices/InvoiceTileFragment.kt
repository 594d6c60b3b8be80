/*
 * Shows two tiles that lead to invoice screens: one fetches the invoice list over the network, the
 * other opens the search screen directly. Both paths end in selectFormat, which records the chosen
 * screen in the shared InvoiceHelper singleton and then navigates. The fetch sets networkCall
 * first, so parseSuccess can recognise the reply, store the parsed BaseInvoiceList and navigate on
 * the UI thread.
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
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList

class InvoiceTileFragment : BaseFragment()
{
  override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState : Bundle? ): View?
  {
    super.onCreateView( inflater, container,savedInstanceState )
    val rootView = inflater.inflate( R.layout.fragment_invoice_tiles, container, false )
    
    rootView?.findViewById<RelativeLayout>( R.id.invoice_button_latest_invoices )?.setOnClickListener(object: View.OnClickListener
    {
      override fun onClick( view : View? )
      {
        view?.let { it.fsSend( fragmentID, "All Invoices" )}
        callAllInvoices()
      }
    })
    
    rootView?.findViewById<RelativeLayout>( R.id.invoice_button_search_invoices )?.setOnClickListener(object: View.OnClickListener
    {
      override fun onClick( view : View? )
      {
        view?.let { it.fsSend( fragmentID, "Search Invoices" )}
        selectFormat( Fragments.Invoice_Search_Invoices )
      }
    })
    
    rootView.findViewById<ImageView>( R.id.image_1 )?.let{ it.fsShow() }
    rootView.findViewById<ImageView>( R.id.image_2 )?.let{ it.fsShow() }
    rootView.findViewById<TextView>( R.id.title_1 )?.let{ it.fsShow() }
    rootView.findViewById<TextView>( R.id.title_2 )?.let{ it.fsShow() }
    
    return rootView
  }
  
  
  fun callAllInvoices()
  {
    // This is set before the request so parseSuccess can recognise the reply; for any other
    // networkCall value, the reply is only logged and the spinner stopped.
    networkCall   = NetworkCalls.Fetch_Invoices
    GetNetworkRequest( urlConstructor.FetchInvoiceList() )
  }
  
  
  override fun parseSuccess( response: String )
  {
    log.LogLongEntry( response )
    stopSpinner()
    
    if( networkCall == NetworkCalls.Fetch_Invoices )
    {
      // The parsed list is stored in the singleton before navigation is requested.
      InvoiceHelper.instance.theInvoiceListItem = gson.fromJson( response, BaseInvoiceList::class.java )
      // If mActivity is null, the list is still stored but no navigation happens.
      mActivity?.runOnUiThread( object : Runnable
      {
        override fun run()
        {
          selectFormat( Fragments.Invoice_View_Latest_Invoices )
        }
      })
    }
  }
  
  
  /**
   * Stores theFormat in InvoiceHelper before NavigateTo is called, so the singleton already holds
   * the choice when navigation starts.
   */
  private fun selectFormat( theFormat : Fragments )
  {
    InvoiceHelper.instance.chosenInvoiceSearch = theFormat
    NavigateTo( theFormat )
  }
  
  
  companion object
  {
    fun newInstance( index: Fragments ) : InvoiceTileFragment
    {
      val fragment = InvoiceTileFragment()
      val args     = Bundle()
      
      fragment.fragmentID = index
      // The index is saved as the enum ordinal, so reordering the Fragments constants changes the
      // stored number.
      args.putInt( "index", index.ordinal )
      fragment.arguments = args
      
      return fragment
    }
  }
}
