/*
 * Builds full request URLs for the app's server API by joining a server base with fixed endpoint
 * paths and, for some endpoints, query strings or path segments read from stored settings. One
 * shared instance lives in the companion object. SetServer should run first with a Context: it
 * loads the debug and live server strings from resources, picks up any stored server choice, and
 * may switch the live-positions path. Every URL method goes through ServerString, so a URL built
 * before any server is known has no server part. Customer and user IDs are read from SettingHelper
 * on every call rather than cached.
 */
package com.ixlavio.kinesis.communications

import android.content.Context
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper

class URLConstructor {

    /**
     * Both stay empty until SetServer fills them from string resources; DEBUG_SERVER is only
     * assigned in this class, never read.
     */
    var DEBUG_SERVER: String =""
    var LIVE_SERVER: String = ""

    val ENDPOINT_LOGIN = "api/v4/mobile/login/?app_platform=android&bundle_id="
    /**
     * This is a var because SetServer may replace it with ENDPOINT_POSITIONS_V4, and
     * GetLivePositions reads it at call time.
     */
    var ENDPOINT_POSITIONS = "vapi/v1/mobile/telematics/device-positions/"
    val ENDPOINT_POSITIONS_V4 = "api/v4/mobile/kinesis/device-live-positions/"
    val ENDPOINT_TELEMATICS = "api/v4/mobile/kinesis/telematics-objects/"
    val ENDPOINT_TELEMATICS_GROUPS = "api/v4/mobile/kinesis/telematics-object-groups/"
    val ENDPOINT_DIRECTIONS = "api/v4/mobile/kinesis/directions/"

    val ENDPOINT_JOURNEYS_MINI = "api/v4/mobile/kinesis/reports/historical/map_data/"
    val ENDPOINT_JOURNEYS = "api/v4/mobile/kinesis/reports/historical/telemetry_data/"
    val ENDPOINT_INDIVIDUAL_JOURNEYS = "api/v4/mobile/kinesis/reports/historical/individual_journeys/"
    val ENDPOINT_JOURNEY_HISTORY = "api/v4/mobile/kinesis/reports/historical/journey_history_summary/"
    val ENDPOINT_JOURNEY_EVENTS = "api/v4/mobile/kinesis/reports/scores/summary/"
    val ENDPOINT_JOURNEY_EVENT_BREAKDOWNS = "api/v5/mobile/kinesis/reports/scores/events/"
    val ENDPOINT_VEHICLE_PERFORMANCE = "api/v4/mobile/kinesis/reports/mpg/summary/"
    val ENDPOINT_COMPANY_PERFORMANCE = "api/v4/mobile/kinesis/reports/scores/company/"

    val ENDPOINT_CONTACT_US = "api/v4/mobile/kinesis/contact-us/"
    val ENDPOINT_CONTACT_US_NEW = "vapi/v1/telematics/contactus/email/"
    val ENDPOINT_GEOCODE = "api/v4/mobile/kinesis/geocode/"
    val ENDPOINT_PDF_LINK = "api/v2/mobile/invoices/pdf_url/"
    val ENDPOINT_INVOICES = "api/v2/mobile/invoices/"
    val ENDPOINT_SEARCH_INVOICES = "api/v2/mobile/invoices/search/"
    val ENDPOINT_NPS = "vapi/v1/telematics/contactus/nps/"
    val ENDPOINT_NOTIFICATIONS_TOKEN = "vapi/v1/telematics/alerts/token/"
    val ENDPOINT_NOTIFICATIONS_FETCH = "vapi/v1/telematics/notifications/"
    val ENDPOINT_NOTIFICATIONS_MARK_READ = "vapi/v1/telematics/notifications/unread/"
    val ENDPOINT_NOTIFICATIONS_FETCH_UNREAD = "vapi/v1/telematics/notifications/unread/"
    /**
     * fetchNotificationCount appends the user ID and customer ID to this path as path segments,
     * not as a query.
     */
    val ENDPOINT_NOTIFICATIONS_UNREAD_TOTALS = "vapi/v1/telematics/notifications/unread/totals/"

    val ENDPOINT_DASHCAM_SUMMARY_EVENT_VIDEOS = "api/v5/mobile/kinesis/reports/scores/summary-event-videos/"
    val ENDPOINT_DASHCAM_INDIVIDUAL_VIDEOS = "api/v5/mobile/kinesis/reports/scores/individual-event-videos/"
    val ENDPOINT_DASHCAM_ENQUIRY = "vapi/v1/telematics/dashcam-marketing/contact/"
    val ENDPOINT_HAS_CAMERAS = "api/v5/mobile/kinesis/reports/scores/has-cameras/"

    /**
     * An empty value means no server is chosen yet; ServerString fills it from LIVE_SERVER, and
     * updateServer and SetServer overwrite it.
     */
    var server = ""
    var userToken = ""
    /**
     * The JvmName is needed because the userToken property already generates a JVM setter named
     * setUserToken, which would clash with this function.
     */
    @JvmName("updateUserToken") fun setUserToken(token: String) { userToken = token }

    /**
     * The bundle is appended raw after bundle_id=, with no URL encoding.
     */
    fun login(bundle: String): String{
        return ServerString() + ENDPOINT_LOGIN + bundle
    }

    companion object {
        /**
         * Because this is a var, assigning a new instance changes what every later getConstructor
         * caller receives; the JvmName avoids a clash with the property's generated getConstructor
         * getter.
         */
        var constructor = URLConstructor()
        @JvmName("sharedConstructor") fun getConstructor() = constructor
    }

    // Falls back to the live server when no server has been chosen yet
    fun ServerString(): String{
        // If LIVE_SERVER is still empty because SetServer has not run, server stays empty and the
        // check repeats on the next call.
        if(server.length == 0){
            server = LIVE_SERVER
        }
        return server
    }

    /**
     * The choice is written to settings before memory, so a later SetServer reads it back as the
     * stored server.
     */
    fun updateServer(svr: String){
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Server, svr)
        server = svr
    }

    /**
     * A server stored by the server choice replaces the one in memory. Without one, a server
     * cached by an earlier URL is kept even though LIVE_SERVER is reloaded here.
     */
    fun SetServer(context: Context){
        DEBUG_SERVER = context.getString(R.string.server_development)
        LIVE_SERVER = context.getString(R.string.server_live)
        val storedServer = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Server)
        if (storedServer.isNotEmpty()) server = storedServer

        // Nothing resets ENDPOINT_POSITIONS, so once the v4 path is set, a later call with the
        // flag false keeps it.
        if(context.resources.getBoolean(R.bool.should_use_v4_for_devices)){
            ENDPOINT_POSITIONS = ENDPOINT_POSITIONS_V4
        }

    }

    /**
     * These properties are recomputed on every read. Their JvmNames give Java names such as
     * companyPerformanceUrl, which avoid clashing with the existing getCompanyPerformance-style
     * functions.
     */
    @get:JvmName("companyPerformanceUrl") val companyPerformance get() = getCompanyPerformance()
    @get:JvmName("contactUsUrl") val contactUs get() = getContactUs()
    @get:JvmName("contactUsNewUrl") val contactUsNew get() = getContactUsNew()
    @get:JvmName("dashcamEnquiryUrl") val dashcamEnquiry get() = getDashcamEnquiry()
    @get:JvmName("eventBreakdownsUrl") val eventBreakdowns get() = getEventBreakdowns()
    @get:JvmName("eventSummaryUrl") val eventSummary get() = getEventSummary()
    @get:JvmName("individualJourneysUrl") val individualJourneys get() = getIndividualJourneys()
    @get:JvmName("journeyHistoryUrl") val journeyHistory get() = getJourneyHistory()
    @get:JvmName("miniJourneysUrl") val miniJourneys get() = getMiniJourneys()
    @get:JvmName("npsUrl") val nps get() = getNPS()
    /**
     * getVehiclePerformance builds its result by string concatenation, which is never null, so the
     * !! cannot throw here.
     */
    @get:JvmName("vehiclePerformanceUrl") val vehiclePerformance get() = getVehiclePerformance()!!

    /**
     * Both branches return an empty string when no token has been set, so callers always get
     * userToken as stored.
     */
    fun validToken(): String{
        if (userToken.length > 0){
            return userToken
        }
        return ""
    }


    /**
     * For example, server S and stored customer ID 42 give S + ENDPOINT_POSITIONS +
     * "?customer=42".
     */
    fun GetLivePositions(): String{
        return ServerString() + ENDPOINT_POSITIONS + "?" + GetCustomer()
    }

    fun getTelematics(): String{
        return ServerString() + ENDPOINT_TELEMATICS + "?" + GetCustomer()
    }

    fun getTelematicsGroups():String{
        return ServerString() + ENDPOINT_TELEMATICS_GROUPS + "?" + GetCustomer()
    }



    /**
     * This URL and the other bare ones below carry no query string, so any parameters must be
     * added by the caller.
     */
    fun GetDirections(): String{
        return ServerString() + ENDPOINT_DIRECTIONS
    }
    fun GetAddress(): String{
        return ServerString() + ENDPOINT_GEOCODE
    }

    fun getJourneys(): String{
        return ServerString() + ENDPOINT_JOURNEYS
    }

    fun getMiniJourneys(): String{
        return ServerString() + ENDPOINT_JOURNEYS_MINI
    }
    fun getJourneyHistory(): String{
        return ServerString() + ENDPOINT_JOURNEY_HISTORY
    }

    fun getIndividualJourneys(): String{
        return ServerString() + ENDPOINT_INDIVIDUAL_JOURNEYS
    }

    fun getEventSummary(): String{
        return ServerString() + ENDPOINT_JOURNEY_EVENTS
    }
    fun getEventBreakdowns(): String{
        return ServerString() + ENDPOINT_JOURNEY_EVENT_BREAKDOWNS
    }
    fun getContactUs(): String{
        return ServerString() + ENDPOINT_CONTACT_US
    }
    fun getContactUsNew(): String{
        return ServerString() + ENDPOINT_CONTACT_US_NEW
    }
    fun getDashcamEnquiry(): String{
        return ServerString() + ENDPOINT_DASHCAM_ENQUIRY
    }
    fun getHasDashcams(): String{
        return ServerString() + ENDPOINT_HAS_CAMERAS
    }

    fun getCompanyPerformance(): String{
        return ServerString() + ENDPOINT_COMPANY_PERFORMANCE
    }

    /**
     * The stored value is read on every call and is not encoded, so a changed customer ID shows in
     * the very next URL.
     */
    private fun GetCustomer(): String{
        return "customer=" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
    }

    private fun getUser(): String{
        return "user_id=" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
    }

    /**
     * These return the bare IDs used as path segments, unlike GetCustomer and getUser, which
     * return key=value pairs.
     */
    private fun getCustomerID(): String{
        return  SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
    }

    private fun getUserID(): String{
        return  SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
    }

    fun getVehiclePerformance(): String? {
        return ServerString() + ENDPOINT_VEHICLE_PERFORMANCE
    }

    /**
     * Only the invoice list carries the customer query; the PDF link and search URLs leave
     * parameters to the caller.
     */
    fun FetchInvoiceList(): String{
        return ServerString() + ENDPOINT_INVOICES + "?" + GetCustomer()
    }

    fun FetchPDFLink(): String{
        return ServerString() + ENDPOINT_PDF_LINK
    }

    fun FindInvoiceBy(): String{
        return ServerString() + ENDPOINT_SEARCH_INVOICES
    }

    fun getNPS(): String{
        return ServerString() + ENDPOINT_NPS
    }


    //URL for registering the device's push notification token
    fun sendPushToken(): String{
        return ServerString() + ENDPOINT_NOTIFICATIONS_TOKEN
    }

    fun fetchNotifications(): String{
        // This overload always asks for the fixed window from 0 to 100 with no alert type filter.
        return ServerString() + ENDPOINT_NOTIFICATIONS_FETCH +
                "?" + getUser() + "&start=0&end=100"
    }
    fun markNotificationsRead(): String{
        return ServerString() + ENDPOINT_NOTIFICATIONS_MARK_READ
    }
    fun fetchNotificationCount(): String{
        // With user ID 7 and customer ID 3, the URL ends in "unread/totals/7/3/", keeping the
        // trailing slash.
        return ServerString() + ENDPOINT_NOTIFICATIONS_UNREAD_TOTALS + getUserID() + "/" + getCustomerID() + "/"
    }
    /**
     * Paging window runs from skip to skip plus Constants.NOTIFICATION_COUNT_STEP. Callers
     * advance skip by that step to fetch the next page.
     */
    fun fetchNotifications(notificationType: Int, skip: Int): String{
        // With skip 20, this gives start=20 and end=20 plus the step, with alert_type_id appended
        // last as a raw integer.
        return ServerString() + ENDPOINT_NOTIFICATIONS_FETCH +
                "?" +  getUser() + "&start=$skip&end=${skip + Constants.NOTIFICATION_COUNT_STEP}&alert_type_id=" + notificationType
    }

    fun fetchEventVideosSummary(): String{
       // Both dashcam video URLs carry no query, so filters must be supplied by the caller.
       return ServerString() + ENDPOINT_DASHCAM_SUMMARY_EVENT_VIDEOS
    }

    fun fetchIndividualEventVideos(): String{
        return ServerString() + ENDPOINT_DASHCAM_INDIVIDUAL_VIDEOS
    }
}
