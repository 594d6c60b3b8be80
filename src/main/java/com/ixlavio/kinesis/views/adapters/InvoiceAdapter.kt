/*
 * Binds each invoice item to a row of R.layout.invoice_list, showing a reformatted date, the
 * invoice number and a currency-formatted amount. getView inflates a row only when no recycled
 * view is passed in, and caches its three TextViews in a ViewHolder stored as the view's tag. For
 * the date it tries yyyy-MM-dd, then dd-MM-yyyy, then shows the raw string. The amount is
 * formatted with the item's currency code while the default locale is temporarily swapped, and the
 * old default is restored in finally.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.models.invoicemodels.InvoiceListItem
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

class InvoiceAdapter(private val mActivity: Activity, values: List<InvoiceListItem>) : ArrayAdapter<InvoiceListItem>(mActivity, R.layout.invoice_list, values) {

    /**
     * A var because getView replaces it on every call, before any formatting, with a pattern built
     * from a string resource.
     */
    private var outgoingDateFormat = SimpleDateFormat("dd/MM/yyyy")
    private val incomingDateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val incomingDateFormat2 = SimpleDateFormat("dd-MM-yyyy")

    /**
     * Caches the row's TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        var invoiceDate: TextView? = null
        var invoiceNumber: TextView? = null
        var invoiceAmount: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView // reuse views
        if (convertView == null) {
            val inflater = mActivity.layoutInflater
            convertView = inflater.inflate(R.layout.invoice_list, null)
            val viewHolder = ViewHolder()
            viewHolder.invoiceDate = convertView!!.findViewById<View>(R.id.invoice_date) as TextView
            viewHolder.invoiceNumber = convertView.findViewById<View>(R.id.invoice_number) as TextView
            viewHolder.invoiceAmount = convertView.findViewById<View>(R.id.invoice_amount) as TextView
            convertView.tag = viewHolder
        }

        // fill data
        val invoiceListItem = getItem(position)!!
        val holder = convertView!!.tag as ViewHolder
        val dateString = invoiceListItem.invoice_date

        var parsed = false
        // The resource supplies day and month order and "/yyyy" is appended, so a resource of
        // "dd/MM" gives "dd/MM/yyyy".
        outgoingDateFormat = SimpleDateFormat(mActivity.resources?.getString(R.string.dateformat) + "/yyyy")

        LoggingService.sharedService.Log("Parsing the date: $dateString")

        // A '-' at index 2 marks the day-first shape, so "05-03-2021" skips this attempt while
        // "2021-03-05" tries it; strings of three characters or fewer also skip it.
        if (dateString.length>3 && dateString[2].toString() != "-") {
            try {
                LoggingService.sharedService.Log("Attempting: " + incomingDateFormat.toPattern())

                val d = incomingDateFormat.parse(dateString)
                holder.invoiceDate?.text = outgoingDateFormat.format(d)
                parsed = true
                LoggingService.sharedService.Log(incomingDateFormat.toPattern() + " succeeded")

            } catch (ex: Exception) {
                LoggingService.sharedService.Log(incomingDateFormat.toPattern() + " failed")
            }

        }

        // Runs when the first pattern was skipped or threw; if this one fails too, the unparsed
        // text is shown as is.
        if (!parsed) {
            try {
                LoggingService.sharedService.Log("Attempting: " + incomingDateFormat2.toPattern())

                val d = incomingDateFormat2.parse(dateString)
                holder.invoiceDate?.text = outgoingDateFormat.format(d)
                LoggingService.sharedService.Log(incomingDateFormat2.toPattern() + " succeeded")

            } catch (ex: Exception) {
                LoggingService.sharedService.Log(incomingDateFormat2.toPattern() + " failed")
                holder.invoiceDate?.text = dateString
            }

        }
        holder.invoiceNumber?.text = invoiceListItem.invoice_no
        val preferredLocale = Locale.getDefault()
        try {
            // The default locale is changed for the duration of formatting and put back in
            // finally, even when the catch below runs.
            Locale.setDefault(Locale(invoiceListItem.invoice_currency))
            val amount = invoiceListItem.invoice_amount.toDouble()
            val format = NumberFormat.getCurrencyInstance(Locale(invoiceListItem.invoice_currency))
            // Setting the currency from the ISO code makes the symbol follow the item's code
            // rather than the locale's own currency.
            format.currency = Currency.getInstance(invoiceListItem.invoice_currency)
            holder.invoiceAmount?.text = format.format(amount)
        } catch (ex: IllegalArgumentException) {

            // A non-numeric amount (NumberFormatException) or a currency that is not an ISO 4217
            // code lands here; the raw text gets a pound sign prefix.
            holder.invoiceAmount?.text = "£" + invoiceListItem.invoice_amount
        } finally {
            Locale.setDefault(preferredLocale)
        }

        return convertView
    }
}
