/*
 * Named identifiers, one constant per screen, that the rest of the program can compare, store or
 * switch on. Ordinals follow declaration order, so inserting a constant shifts the ordinal of
 * every later one. Any value persisted or passed by ordinal would then resolve to a different
 * screen. Names returned by name and looked up by valueOf must match the spelling below exactly,
 * underscores and case included.
 */
package com.ixlavio.kinesis.constants

enum class Fragments {
    /**
     * Declared first, so it has ordinal 0 and is the first element of values().
     */
    No_Fragment,
    Splash_Fragment,
    Registration_Fragment,
    Login_Fragment,
    Logged_In_Fragment,
    Customer_Select,
    Main_Menu,
    Select_Customer,
    Live_Map,
    Old_Live_Map,
    Street_View,
    Driver_Performance,
    ETA,
    Driver_Journey_History,
    Journey_Map,
    Journey_Playback,
    Driver_Performance_Breakdown,
    Driver_Performance_Event_Selector,
    Driver_Performance_Event_Item_Selector,
    Driver_Performance_Event_Map,
    Driver_Performance_Event_StreetView,
    Driver_Performance_Speed_Selector,
    Driver_Performance_Speed_Excess_Selector,
    Driver_Performance_Speed_Item_Selector,
    Vehicle_Performance,
    Contact_Us,
    Contact_Us_Menu,
    Live_Map_Options,
    Select_Vehicles,
    Driver_Performance_Select_Driver,
    Journey_History_Sort_Picker_Fragment,
    Journey_History_Date_Picker_Fragment,
    Journey_History_Driver_Picker,
    Driver_Full_Journey_History_Map,
    Vehicle_Performance_Detail,
    Driver_Performance_Graph_Fragment,
    Journey_History_Sort_Vehicle_Picker_Fragment,
    Journey_History_Group_Picker_Fragment,
    Driver_Performance_Search_Type_Picker,
    Driver_Performance_Date_Picker,
    Driver_Performance_Group_Picker_Fragment,
    OnBoarding,
    Journey_History_Individual_Picker_Fragment,
    Driver_Performance_Individual_Picker_Fragment,
    Driver_Performance_Idling_Item_Selector,

    //GDPR Added
    GDPR_Fragment,
    //Vehicle Performance
    Vehicle_Performance_Date_Picker_Fragment,
    Vehicle_Performance_Sort_Picker_Fragment,
    Vehicle_Performance_Vehicle_Picker_Fragment,
    Vehicle_Performance_Group_Picker_Fragment,
    //Invoices
    Invoice_Tiles,
    Invoice_View_Latest_Invoices,
    Invoice_Search_Invoices,
    Invoice_Search_By_Amount,
    Invoice_Search_By_Date_Range,
    Invoice_Search_By_Invoice_Number,
    Invoice_Search_By_Month,
    Invoice_View_PDF,
    Invoice_View_PDF_From_Search,
    Invoice_View_Invoice_List,

    NPS_Fragment,
    NotificationList,
    NotificationMap,
    Server_Fragment,

    Notification_Menu,
    /**
     * Main_Menu_1 and Main_Menu_2 are distinct constants from Main_Menu, so equality checks
     * against one never match the others.
     */
    Main_Menu_1,
    Main_Menu_2,
    Barcode_Fragment,

    Speeding_Search_Type_Picker,
    Speeding_Date_Picker,
    Speeding_Select_Driver,
    Speeding_Breakdown,
    Speeding_Group_Picker_Fragment,
    Speeding_Individual_Picker_Fragment,

    Contacts_1,
    Contacts_2,

    Driver_Performance_Marketing_Page,
    Speeding_Graph_Fragment,
    Dashcam_Journey_History,
    /**
     * valueOf needs these names exactly as written here, so a string spelled
     * "Dashcam_Sort_Picker_Fragment" would throw IllegalArgumentException.
     */
    Dashbcam_Sort_Picker_Fragment,
    Dashbcam_Sort_Vehicle_Picker_Fragment,
    Dashbcam_Date_Picker_Fragment,
    Dashbcam_Driver_Picker,
    Dashbcam_Group_Picker_Fragment,
    Dashbcam_Individual_Picker_Fragment,
    Dashbcam_Event_Tiles,
    Dashbcam_Map,
    Dashcam_Marketing_Page
}
