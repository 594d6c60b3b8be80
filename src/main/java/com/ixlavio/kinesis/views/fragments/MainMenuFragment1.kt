/*
 * A fragment for the first page of the main menu, which sends taps on its tiles to other screens
 * by calling NavigateTo with a Fragments value. onCreateView binds the views, and onResume uses
 * them, so onCreateView must run first. On each resume, the live map, journey history and driver
 * performance tiles are set from the user's permissions, and then the stored push token is posted
 * if a setting asks for it. Network replies arrive in parseSuccess or parseFailure, which act on
 * the networkCall value set before the request was sent.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.notifications.BaseNotificationModel
import io.reactivex.disposables.Disposable
import java.io.UnsupportedEncodingException
import okhttp3.Response

class MainMenuFragment1 : BaseFragment() {

    var subscription: Disposable? = null

    /**
     * These lateinit views are assigned only in onCreateView, and onResume reads them, so touching
     * them before the view is created throws.
     */
    lateinit var liveMapButton: RelativeLayout
    lateinit var journeyHistoryButton: RelativeLayout
    lateinit var driverPerformanceButton: RelativeLayout
    lateinit var notificationButton: RelativeLayout
    lateinit var notificationBadge: TextView

    lateinit var liveMapImage: ImageView
    lateinit var journeyHistoryImage: ImageView
    lateinit var driverPerformanceImage: ImageView

    //region Creation
    companion object {

        /**
         * The enum's ordinal is stored in the arguments Bundle under "index", and the enum itself
         * is also given to setFragmentID.
         */
        fun newInstance(index: Fragments): MainMenuFragment1 {
            val f = MainMenuFragment1()
            f.setFragmentID(index)
            val b = Bundle()
            b.putInt("index", index.ordinal)
            f.arguments = b
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_main_menu_1, container, false)
        if (v != null) {


            liveMapButton = v.findViewById(R.id.main_menu_live_map)
            journeyHistoryButton = v.findViewById(R.id.main_menu_journey_history)
            driverPerformanceButton = v.findViewById(R.id.main_menu_driver_performance)
            liveMapImage = v.findViewById(R.id.live_map_button)
            journeyHistoryImage = v.findViewById(R.id.jh_button)
            driverPerformanceImage = v.findViewById(R.id.dp_button)

            // These tiles use a safe call, so a layout without the id gives a tile with no click
            // handling instead of a crash, unlike notificationButton, which must exist.
            v.findViewById<RelativeLayout>(R.id.main_menu_vehicle_performance)?.setOnClickListener { v1 ->
                NavigateTo(Fragments.Vehicle_Performance_Sort_Picker_Fragment)
            }

            v.findViewById<RelativeLayout>(R.id.main_menu_speeding)?.setOnClickListener { v1 ->
                NavigateTo(Fragments.Speeding_Search_Type_Picker)
            }

            v.findViewById<RelativeLayout>(R.id.main_menu_invoices)?.setOnClickListener { v1 ->
                // Carousel image of available Invoices
                NavigateTo(Fragments.Invoice_Tiles)
            }

            v.findViewById<RelativeLayout>(R.id.main_menu_info)?.setOnClickListener { v1 ->
                // Carousel image of available information
                NavigateTo(Fragments.OnBoarding)
            }

            notificationButton = v.findViewById(R.id.main_menu_notifications)
            notificationButton.setOnClickListener { v1 ->
                NavigateTo(Fragments.Notification_Menu)
            }

            notificationBadge = v.findViewById(R.id.main_notification_badge)


            log.Log("Menu Page 1 Created")
            return v
        }
        // This fallback returns a blank view, and none of the lateinit fields are assigned in that
        // case.
        return View(context)
    }

    // Shows the number of unread notifications of interest on the badge
    private fun refreshView(listOfNotifications: List<NotificationEntry>) {
        val alertTypes = Constants.ALLOWED_NOTIFICATION_TYPES// Notifications of interest

        // For example, with five entries, three of an allowed type and one of those unread, num is
        // 3, unreadNum is 1 and the badge shows "1".
        val interestingNotifications = listOfNotifications.filter { alertTypes.contains(it.alertTypeId) }
        val num = interestingNotifications.size
        val unreadInterestingNotifications = listOfNotifications.filter { alertTypes.contains(it.alertTypeId) && !it.isRead }
        val unreadNum = unreadInterestingNotifications.size
        // The unread entries are a subset of the interesting ones, so in practice the badge is
        // visible exactly when unreadNum is above zero.
        if (num > 0) {
            // Show
            if (unreadNum > 0) {
                notificationBadge.visibility = View.VISIBLE
                notificationBadge.text = unreadNum.toString()
            } else {
                notificationBadge.visibility = View.GONE
            }

        } else {
            notificationBadge.visibility = View.GONE
        }
    }

    private fun updateTokenIfRequired()  {

        // If the fragment has no activity, this returns early and leaves the Update_Token flag
        // set, so a later resume tries again.
        val mActivity = mActivity ?: return

        // The flag is cleared at the end whether or not the post works, so onResume won't post the
        // token again until the flag is set true once more.
        if (SettingHelper.getInstance().readBoolean(SettingsConstants.SettingsKeys.Update_Token)) {
            // Send the stored push token to the backend
            val pushToken = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Push_Token)
            LoggingService.getSharedService().SendFeedback(pushToken)
            // params is shared with the base class, so it is cleared to stop keys from an earlier
            // request leaking into this body.
            params.clear()
            params["customer_surr_id"] = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
            params["user_id"] = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
            params["push_token"] = pushToken
            params["bundle_id"] = mActivity.packageName


            try {
                LoggingService.getSharedService().Log("Attempting connection")
                val bodyContent = getPostJSONString(params)
                LoggingService.getSharedService().Log("body = $bodyContent")
                // networkCall must be set before posting so that parseSuccess can tell this reply
                // apart, and a Send_Token reply is ignored there.
                networkCall = NetworkCalls.Send_Token
                PostNetworkRequest(urlConstructor.sendPushToken(), bodyContent, MEDIA_TYPE_JSON)
                LoggingService.getSharedService().Log("Posted")

                stopSpinner()

            } catch (e1: UnsupportedEncodingException) {
                // If encoding fails, no request is sent, but the flag is still cleared below.
                e1.printStackTrace()
            }

            SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Update_Token, false)

        }
    }

    override fun onResume() {
        super.onResume()

        log.Log("Menu Page 1 Resumed")


        // The flag is read once per resume, and the live map listener captures it, so it picks the
        // old or new map as of that moment.
        val newUI = CoreVehicleDriverHelper.getInstance().ShouldSeeNewUI()

        // Listeners are replaced on every resume so permission changes take effect, and the empty
        // listener disables a locked tile that was enabled before.
        if (core.CanShowLiveMap()) {
            liveMapImage.setImageResource(R.drawable.menu_livemap)
            liveMapButton.setOnClickListener {
                if (newUI){
                    NavigateTo(Fragments.Live_Map)
                } else {
                    NavigateTo(Fragments.Old_Live_Map)
                }
            }
        } else {
            liveMapImage.setImageResource(R.drawable.lock)
            liveMapButton.setOnClickListener { }
        }

        if (core.CanShowJH()) {
            // This user has permission
            journeyHistoryImage.setImageResource(R.drawable.menu_jhistory)
            journeyHistoryButton.setOnClickListener {
                NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment)
            }
        } else {
            journeyHistoryImage.setImageResource(R.drawable.lock)
            journeyHistoryButton.setOnClickListener { }
        }

        // The IsAtomCustomer check comes first, so such users see the marketing page even when
        // CanShowDP is true.
        if (core.IsAtomCustomer()) {
            // This user gets the driver performance marketing page
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton.setOnClickListener {
                NavigateTo(Fragments.Driver_Performance_Marketing_Page)
            }
        } else if (core.CanShowDP()) {
            driverPerformanceImage.setImageResource(R.drawable.menu_dperf)
            driverPerformanceButton.setOnClickListener {
                NavigateTo(Fragments.Driver_Performance_Search_Type_Picker)
            }
        } else {
            driverPerformanceImage.setImageResource(R.drawable.lock)
            driverPerformanceButton.setOnClickListener { }
        }
        updateTokenIfRequired()
    }
    //endregion

    //region Network
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)



        // The branch is chosen by the last networkCall value set, not by anything in the response.
        if (networkCall == NetworkCalls.Send_Token) {
//do nothing with this content

        } else if (networkCall == NetworkCalls.Fetch_Notifications) {
            // The result is null-checked because Gson returns null for empty input.
            val notificationsObject = gson.fromJson(response, BaseNotificationModel::class.java)

            if (notificationsObject != null) {
                // The model is handed to the UI thread, and if the fragment has no activity the
                // result is dropped.
                mActivity?.runOnUiThread { populateNotifications(notificationsObject) }
            }

        }
        stopSpinner()
    }

    override fun parseFailure(response: Response) {
        super.parseFailure(response)
        stopSpinner()
    }

    /**
     * Unlike the Response overload, this one does not call the base implementation, and it only
     * stops the spinner.
     */
    override fun parseFailure(error: String) {
        stopSpinner()
    }

    internal fun populateNotifications(notificationsObject: BaseNotificationModel) {
        notificationsObject.process()
    }
    //endregion
}
