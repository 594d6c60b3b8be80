/*
 * Shows a Street View panorama for a position while sharing the network, parsing and helper
 * behaviour of BaseNetworkInterface with the other base fragments. onAttach stores the hosting
 * KinesisActivity, onCreateView sets up analytics and the display and starts the spinner, and
 * onResume sets the navigation and then reports the screen view. Once onStreetViewPanoramaReady is
 * called, the fragment listens for panorama changes and moves to latlng; those changes, or a
 * missing latlng, stop the spinner and show an error alert when no panorama is found. Most network
 * members pass straight to the interface defaults, and UI reactions are posted through the
 * activity's runOnUiThread.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.StreetViewPanorama.OnStreetViewPanoramaChangeListener
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.StreetViewPanoramaLocation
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
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient

open class BaseStreetViewFragment : SupportStreetViewPanoramaFragment(), BaseNetworkInterface, OnStreetViewPanoramaReadyCallback, OnStreetViewPanoramaChangeListener
{

    override var currentDeviceBase = PositionModel()
    // Must be set before onStreetViewPanoramaReady runs: if it is still null then, ShowStreetView
    // shows the Street View error alert instead of moving the panorama.
    var latlng: LatLng? = null
    override var networkCall = NetworkCalls.Login
    override var fragmentID = Fragments.No_Fragment
    var streetView: StreetViewPanorama? = null
    var mActivity: KinesisActivity? = null
    // These overrides only hand back the BaseNetworkInterface defaults, so subclasses of this
    // fragment get the same helpers as the interface provides.
    override val core: CoreVehicleDriverHelper
        get() = super.core
    override val settings: SettingHelper
        get() = super.settings
    override val display: DisplayHelper
        get() = super.display
    override val history: JourneyHistoryHelper
        get() = super.history
    override val vPerformance: VehiclePerformanceHelper
        get() = super.vPerformance
    override val performance: DriverPerformanceHelper
        get() = super.performance
    override val urlConstructor: URLConstructor
        get() = super.urlConstructor
    override val log: LoggingService
        get() = super.log
    override val client: OkHttpClient
        get() = super.client
    override val MEDIA_TYPE_JSON: MediaType
        get() = super.MEDIA_TYPE_JSON
    override val notifications: NotificationHelper
        get() = super.notifications
    override val gson: Gson
        get() = super.gson
    override val postData: String
        get() = super.postData
    override var params = HashMap<String, String>()

    override fun GetNetworkRequest(url: String, token: String) = super.GetNetworkRequest(url, token)

    override fun PostNetworkRequest(url: String, body: String, mediaType: MediaType, token: String) = super.PostNetworkRequest(url, body, mediaType, token)

    override fun PostNetworkRequest(url: String, mediaType: MediaType, body: String, token: String) = super.PostNetworkRequest(url, mediaType, body, token)

    override fun DeleteNetworkRequest(url: String, body: String, mediaType: MediaType, token: String) = super.DeleteNetworkRequest(url, body, mediaType, token)

    override fun addParam(key:String, value:String) = super.addParam(key, value)

    override fun clearParams() = super.clearParams()

    override fun CallNetworkPositions() = super.CallNetworkPositions()

    override fun CallTelematics() = super.CallTelematics()

    override fun CallTelematicGroups() = super.CallTelematicGroups()

    override fun onAttach(activity: Activity)
    {
        super.onAttach(activity)
        // The cast throws ClassCastException unless the host is a KinesisActivity, so this
        // fragment can only be attached to that activity.
        mActivity = activity as KinesisActivity
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cleared so that callbacks arriving after destruction find null and skip their UI work
        // through the null checks below.
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val panoramaLayout = super.onCreateView(inflater, container, savedInstanceState)
        // If there is no activity here, mTracker stays uninitialised and SendScreenName would fail
        // with UninitializedPropertyAccessException on the next resume.
        activity?.let { with(it) {
            val application = application as KinesisApplication
            mTracker = application.defaultTracker
            // The qualified this is needed because inside with(it) a bare this is the activity.
            // Display settings are only computed while screenInitialised is false.
            if(!this@BaseStreetViewFragment.display.screenInitialised) { this@BaseStreetViewFragment.display.updateDisplaySettings(this) }
            // The spinner stays up until onStreetViewPanoramaChange fires or ShowStreetView finds
            // no latlng.
            startSpinner() }
        }
        // Returns the panorama view that super.onCreateView above has created; nothing is inflated
        // here.
        return panoramaLayout
    }
    override fun AddTitle(title: String) { mActivity?.AddTitle(title) }

    override fun onResume()
    {
        super.onResume()
        // Navigation is set before the screen view is reported.
        CompleteFragmentCreation()
        SendScreenName()
    }
    private lateinit var mTracker : Tracker
    fun SendScreenName()
    {
        // The splash screen is not reported. For every other fragment, the same screen name goes
        // to both FS and the Analytics tracker.
        if(fragmentID != Fragments.Splash_Fragment)
        {
            // The non-null assertion relies on onResume only running while the fragment is
            // attached.
            FS.event(mActivity!!, "ScreenView", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))
            mTracker.screenName = AnalyticsHelper.getInstance().ScreenName(fragmentID)
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    override fun CompleteFragmentCreation()
    {
        mActivity?.let{
            log.Log("Base SV Fragment")
            it.SetNavigation(fragmentID)
        }
    }

    // Empty, so vehicle call results cause nothing extra in this fragment.
    override fun PostVehicleCall()
    {

    }
    override fun onStreetViewPanoramaReady(streetViewPanorama: StreetViewPanorama)
    {
        streetView = streetViewPanorama
        // The listener is registered before ShowStreetView sets the position, so the change caused
        // by that setPosition reaches onStreetViewPanoramaChange.
        streetView?.setOnStreetViewPanoramaChangeListener(this)
        ShowStreetView()
    }

    override fun onStreetViewPanoramaChange(streetViewPanoramaLocation: StreetViewPanoramaLocation?)
    {
        stopSpinner()
        // A null location means no panorama exists at the requested position. The spinner has
        // already been stopped, so only the alert is left to show.
        if (null == streetViewPanoramaLocation) {
            // The local copy lets the compiler smart-cast the mutable property to non-null.
            val mActivity = mActivity
            if (mActivity != null)
            {
                showAlert(mActivity.window.context, R.string.app_name, R.string.wrd_text_street_view_error)
                return
            }
        }
    }

    protected fun ShowStreetView()
    {
       // The elvis branch below runs only when latlng is null, because the if block makes let
       // return Unit rather than null. If latlng is set but streetView is null, nothing happens
       // here.
       latlng?.let{ val street = streetView
            if (street != null)
            {
                street.setPosition(it)
            }
        }
            ?: run{
                this@BaseStreetViewFragment.stopSpinner()
                mActivity?.let { showAlert(it.window.context, R.string.app_name, R.string.wrd_text_street_view_error) }
            }
    }

    override fun NavigateTo(fragment: Fragments)
    {
        val mActivity = mActivity
        if (mActivity != null)
        {
            // Navigation is posted to the UI thread so this method can be called from any thread.
            mActivity.runOnUiThread(NavigateToRunnable(mActivity, fragment))
        }
    }

    override fun startSpinner() { mActivity?.startSpinner() }

    override fun stopSpinner() {mActivity?.stopSpinner() }

    override fun invalidToken() {
        val mActivity = mActivity
        if (mActivity != null)
        {
            // Like the other activity-dependent calls, this does nothing once the fragment is
            // detached.
            mActivity.runOnUiThread(InvalidTokenRunnable(mActivity, this))
        }
    }

    override fun closeKeyboard(closingTarget: EditText) {
        val mActivity = mActivity
        if (mActivity != null)
        {
            val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the EditText's window token with flag 0, meaning no extra hide conditions.
            inputManager.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    override fun registerDatabaseListeners() = super.registerDatabaseListeners()

    override fun parseVehicles(response: String) = super.parseVehicles(response)

    override fun parseFailure(error: String)
    {
        // The interface default handles the failure first; after that, ParseFailureRunnable is
        // posted to the UI thread if an activity is still attached.
        super.parseFailure(error)

        val mActivity = mActivity
        if (mActivity != null)
        {
            mActivity.runOnUiThread(ParseFailureRunnable(mActivity, this, error))
        }
    }

    override fun parseFailure() = super.parseFailure()

    override fun parseSuccess(response: String) = super.parseSuccess(response)

    override fun parseSuccessfulFailure(response: String) = super.parseSuccessfulFailure(response)
}
