/*
 * One invoice row, with every value kept as text.
 */
package com.ixlavio.kinesis.models.invoicemodels

class InvoiceListItem {
    var invoice_no: String = ""
    var invoice_date: String = ""
    var invoice_amount: String = ""
    var invoice_currency: String = ""
}
