package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Process-wide holder of the invoice screens' state: the list shown, the search chosen, the
 * invoice whose PDF is opened and the last date range ("dd-MM-yyyy").
 */
class InvoiceHelper {

    companion object {
        val instance = InvoiceHelper()
    }

    var theInvoiceListItem: BaseInvoiceList = BaseInvoiceList()
    var reportInvoice: String = ""
    var chosenSearchType: Fragments = Fragments.No_Fragment
    var chosenInvoiceSearch: Fragments = Fragments.No_Fragment
    /**
     * Both dates are fixed to the day this instance is created, in the device's default time zone,
     * and do not move on as the clock passes midnight.
     */
    var startDate: String = SimpleDateFormat("dd-MM-yyyy").format(Date())
    var endDate: String = SimpleDateFormat("dd-MM-yyyy").format(Date())
}
