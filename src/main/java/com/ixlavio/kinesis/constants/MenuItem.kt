/*
 * Menu entry identifiers. The comments group general entries, settings entries and contact
 * options, but all of them belong to one flat enum, so the grouping has no effect on the code.
 */
package com.ixlavio.kinesis.constants

enum class MenuItem {
    /**
     * No_Tag has ordinal 0.
     */
    No_Tag,
    Live_Map,
    Journey_History,
    Vehicle_Performance,
    Driver_Performance,
    Notifications,
    Contact_Us,
    Invoices,

    //Settings
    Whats_New,
    Device_Scanner,
    Speeding_Performance,
    Dashcam,

    //Contact_Us
    Report_A_Problem,
    Request_A_Callback,
    Request_Training,
    Suggest_New_Feature,
    Invoice_Query,
    Request_Additional_Device,
    Change_Vehicle,
    Remove_Device,

    Call_Us
}
