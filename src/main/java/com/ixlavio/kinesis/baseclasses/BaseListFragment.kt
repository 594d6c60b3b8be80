/*
 * Base for list screens that ties the fragment lifecycle to the hosting KinesisActivity and to the
 * BaseNetworkInterface defaults. onAttach keeps the activity in mActivity and onDestroy clears it,
 * so the null-checked UI helpers do nothing once it is gone. onCreateView fetches the analytics
 * tracker and the segmented-control colours. onResume clears the list adapter, registers
 * listeners, sets navigation and reports the screen view, while onPause disposes the current
 * subscription. The network and parse overrides defer to the interface's defaults.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.ListFragment

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.gson.Gson
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.Response

abstract class BaseListFragment : ListFragment(), BaseNetworkInterface {

    /**
     * Defaults to Login until a subclass assigns its own call.
     */
    override var networkCall: NetworkCalls = NetworkCalls.Login

    override var currentDeviceBase: PositionModel = PositionModel()

    /**
     * Assigned only in onCreateView when an activity is present; SendScreenName reads it during
     * onResume, so it must be assigned first.
     */
    private lateinit var mTracker: Tracker

    override fun registerDatabaseListeners() {
        super.registerDatabaseListeners()
    }

    override fun invalidToken() {
        // mActivity is read once, so a concurrent onDestroy clearing it cannot fail the call.
        mActivity?.let { it.runOnUiThread(InvalidTokenRunnable(it, this)) }
    }

    var mActivity: KinesisActivity? = null
    var subscription: Disposable? = null
    /**
     * A JVM name is needed because the var already generates a setSubscription setter with the
     * same signature.
     */
    @JvmName("assignSubscription") fun setSubscription(s: Disposable?) { subscription = s }
    @JvmName("activityOrNull") fun getMActivity() = mActivity

    /**
     * Resolved in onCreateView; all three stay 0 until then.
     */
    var kinesisBlue = 0
    var segmentedOffText: Int = 0
    var segmentedOnText: Int = 0
    var currentlySelectedSubject = ""

    override var fragmentID: Fragments = Fragments.No_Fragment
    override var params: HashMap<String, String> = java.util.HashMap()
    /**
     * Renamed on the JVM for the same reason, since fragmentID's generated setter would clash.
     */
    @JvmName("assignFragmentID") fun setFragmentID(index: Fragments) { fragmentID = index }

    /**
     * This getter and the ones below only return the BaseNetworkInterface defaults.
     */
    override val MEDIA_TYPE_JSON: MediaType
        get() = super.MEDIA_TYPE_JSON

    override fun PostVehicleCall() {
    }


    override val gson: Gson
        get() = super.gson

    override val core: CoreVehicleDriverHelper
        get() = super.core

    override val settings: SettingHelper
        get() = super.settings

    override val history: JourneyHistoryHelper
        get() = super.history

    override val performance: DriverPerformanceHelper
        get() = super.performance

    override val vPerformance: VehiclePerformanceHelper
        get() = super.vPerformance

    override val notifications: NotificationHelper
        get() = super.notifications

    override val display: DisplayHelper
        get() = super.display
    override val log: LoggingService
        get() = super.log

    /**
     * The cast throws ClassCastException if the host is not a KinesisActivity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that later callbacks skip their activity calls.
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)


        val activity = activity

        if (activity != null) {
            val application = activity.application
            mTracker = (application as KinesisApplication).defaultTracker
            // Display settings are initialised once and shared across screens, so later fragments
            // skip this.
            if (!display.screenInitialised) {
                display.updateDisplaySettings(activity)
            }

            // Below API 23 the theme-less getColor overload is used; from API 23 the overload with
            // a null theme is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                kinesisBlue = activity.resources.getColor(R.color.segmented_on_background)
                segmentedOffText = activity.resources.getColor(R.color.segmented_off_text)
                segmentedOnText = activity.resources.getColor(R.color.segmented_on_text)
            } else {
                kinesisBlue = activity.resources.getColor(R.color.segmented_on_background, null)
                segmentedOffText = activity.resources.getColor(R.color.segmented_off_text, null)
                segmentedOnText = activity.resources.getColor(R.color.segmented_on_text, null)
            }

        }
        return view
    }

    override fun onResume() {
        super.onResume()
        if (listView != null) {
            // The adapter is dropped on each resume, so the list shows nothing until an adapter is
            // set again.
            listView?.adapter = null
        }
        // Order on resume: listeners first, then navigation for fragmentID, then the screen-view
        // report.
        registerDatabaseListeners()
        CompleteFragmentCreation()
        SendScreenName()
    }

    override fun onPause() {
        super.onPause()
        if (subscription != null) {
            log.Log("Disposing of subscription")

            // Disposed and then nulled, so the next resume starts with no live subscription.
            subscription!!.dispose()
        }
        subscription = null
    }


    fun SendScreenName() {
        // The splash screen is never reported.
        if (fragmentID == Fragments.Splash_Fragment) return
        // The same screen name goes to two sinks: an FS event and a Google Analytics screen view.
        FS.event(
                mActivity!!, "ScreenView",
                mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID))
        )
        mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
        mTracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun AddTitle(title: String) {
        mActivity?.AddTitle(title)
    }

    override fun CompleteFragmentCreation() {

        if (mActivity != null) {
            log.Log("Base List Fragment " + fragmentID.name)
            mActivity!!.SetNavigation(fragmentID)

        }
    }

    override fun NavigateTo(fragment: Fragments) {
        if (mActivity != null) {
            // Navigation is posted to the UI thread, so callers can run on network threads.
            mActivity!!.runOnUiThread(NavigateToRunnable(mActivity!!, fragment))
        }
    }


    override fun closeKeyboard(closingTarget: EditText) {
        if (null != mActivity) {
            val inputManager = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }


    override fun startSpinner() {
        if (mActivity != null) {
            mActivity!!.startSpinner()
        }
    }

    override fun stopSpinner() {
        if (mActivity != null) {
            mActivity!!.stopSpinner()
        }
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)
        // The interface default runs first, and the failure runnable is then posted to the UI
        // thread.
        mActivity?.let { it.runOnUiThread(ParseFailureRunnable(it, this, error)) }
    }

    override fun parseVehicles(response: String) {
        super.parseVehicles(response)
    }

    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)
    }

    override fun parseFailure(response: Response) {
        super.parseFailure(response)
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
    }

    override fun GetNetworkRequest(url: String, token: String) {
        super.GetNetworkRequest(url, token)
    }

    override fun DeleteNetworkRequest(url: String, body: String, mediaType: MediaType, token: String) {
        super.DeleteNetworkRequest(url, body, mediaType, token)
    }

    /**
     * The two PostNetworkRequest overloads differ only in the order of the body and mediaType
     * parameters.
     */
    override fun PostNetworkRequest(url: String, body: String, mediaType: MediaType, token: String) {
        super.PostNetworkRequest(url, body, mediaType, token)
    }

    override fun PostNetworkRequest(url: String, mediaType: MediaType, body: String, token: String) {
        super.PostNetworkRequest(url, mediaType, body, token)
    }

    override val urlConstructor: URLConstructor
        get() = super.urlConstructor

}
