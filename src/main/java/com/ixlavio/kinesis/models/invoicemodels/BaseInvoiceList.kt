/*
 * Gson reply holding invoice rows, empty by default.
 */
package com.ixlavio.kinesis.models.invoicemodels

class BaseInvoiceList {
    var results: List<InvoiceListItem> = ArrayList()
}
