/*
 * A class used only as a namespace for two nested enums: the keys under which settings are named
 * and the data types a setting value can take. The outer class declares no members of its own, so
 * callers reach the enums as SettingsConstants.SettingsKeys and
 * SettingsConstants.SettingsDataTypes without creating an instance.
 */
package com.ixlavio.kinesis.constants

/*

       SETTINGS: GENERAL CONSTANTS

*/
class SettingsConstants {
    /**
     * Each key's name is its exact spelling, such as "Customer_ID". Renaming a constant changes
     * that string, and moving one changes its ordinal.
     */
    enum class SettingsKeys {
        Login,
        Pass,
        Selected_ID,
        Selected_ID_Type,
        Customer_ID,
        Token,
        Distance_Unit,
        First_Name,
        Surname,
        Email_Address,
        Logged_In,
        Using_Registration_Number,
        Map_Type,
        Show_Traffic,
        Show_Services,
        Should_Cluster,
        Cluster_Size,
        Refresh_Time,
        Total_Idle_Score,
        Current_Idle_Score,
        Search_By,
        Selected_Search_Type,
        Selected_Service_ID,
        Customer_Services_Phone,
        Single_Customer,
        FeedbackCounter,
        FeedbackDone,
        TouchID,
        Seen_Updated_Whats_New,
        Whats_New_Version,
        User_ID,
        Customer_Services_Phone_Display,

        Server,
        Push_Token,
        Update_Token,
        Customer_Name,
        Customer_Graph_Token,
        Driver_list_IDs,
        Vehicle_list_IDs,
        Journey_Log_Sort_By,
        Driver_Groups
    }

    /**
     * Five value types, from String to Long, in declaration order with ordinals 0 to 4.
     */
    enum class SettingsDataTypes {
        Settings_String,
        Settings_Integer,
        Settings_Boolean,
        Settings_Float,
        Settings_Long
    }
}
