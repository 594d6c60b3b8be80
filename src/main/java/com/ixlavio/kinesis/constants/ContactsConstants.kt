/*
 * Holds ContactQueryTypes, the nine kinds of contact request, starting with Unknown.
 */
package com.ixlavio.kinesis.constants

class ContactsConstants {

    enum class ContactQueryTypes {
        Unknown,
        Report_Problem,
        Request_Devices,
        Remove_Device,
        Change_Vehicle,
        Request_Callback,
        Invoice_Query,
        Suggest_Feature,
        Request_Training
    }
}
