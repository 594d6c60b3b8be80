/*
 * Identifiers for network requests, one constant per call type, so code can tell which request a
 * result belongs to. Ordinals follow declaration order, and adding a constant anywhere but the end
 * renumbers those after it.
 */
package com.ixlavio.kinesis.constants

enum class NetworkCalls {
    Login,
    Get_Devices,
    Get_Directions,
    Get_History,
    Get_Individual_Journeys,
    Get_Event_Summary,
    Get_Event_Breakdown,
    Get_Stations,
    Get_Station_Directions,
    Get_Group_Event_Summary,
    Get_Vehicle_Performance,
    Get_Positions,
    Get_Telematics_Groups,
    Send_Contact_Request,
    Get_Telematics,
    Get_Company_Performance,
    Get_Address,
    Get_Address_Live_Map,
    /**
     * No_Call sits mid-list at ordinal 18, not first, so it is not the default value of an ordinal
     * lookup with index 0.
     */
    No_Call,
    Fetch_Invoices,
    Get_PDF_Link,
    Search_Invoices,
    Send_NPS,
    Send_Token,
    Fetch_Notifications,
    Delete_Notifications,
    Marketing_Base,
    Marketing_Body,
    Fetch_Notification_Count,
    Fetch_Event_Videos_Summary,
    Fetch_Individual_Event_Videos,
    Send_Dashcam_Enquiry_Request,
    GET_HAS_DASHCAMS
}
