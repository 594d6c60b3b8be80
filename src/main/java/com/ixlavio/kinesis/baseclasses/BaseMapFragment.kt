/*
 * Hosts a Google map inside the app's activity, resets its camera to a fixed centre and zoom
 * whenever the map becomes ready or the fragment resumes, and forwards navigation, spinner,
 * keyboard and error handling to the attached KinesisActivity. The activity reference is set in
 * onAttach and cleared in onDestroy, so most forwarding calls use safe calls and do nothing while
 * it is null. onCreateView fetches the analytics tracker that onResume later uses to report the
 * screen, so the view must be created with an activity present before the fragment resumes.
 * Subclasses extend the map setup through CompleteMapReady and can override ClearMap.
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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

open class BaseMapFragment : SupportMapFragment(), OnMapReadyCallback, BaseNetworkInterface {

    var vehicle: VehicleModel? = null

    //---------------------------------------------------Map Locations---------------------------------------------------//
    override var currentDeviceBase: PositionModel = PositionModel()

    //---------------------------------------------------Map Variables---------------------------------------------------//
    var mapView: GoogleMap? = null
    val maphelper = MapHelper.instance
    /**
     * Non-null only between onAttach and onDestroy; calls made outside that window are skipped.
     */
    var mActivity: KinesisActivity? = null
    protected var mPaddingMap: Int = 0

    //----------------------------------------------------Analytics------------------------------------------------------//
    private lateinit var mTracker: Tracker
    override var fragmentID: Fragments = Fragments.No_Fragment
    /**
     * The fragmentID property already produces a JVM setter named setFragmentID(Fragments), so
     * this function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("assignFragmentID") fun setFragmentID(index: Fragments) { fragmentID = index }

    //-------------------------------------------------Network Variables-------------------------------------------------//
    override var networkCall: NetworkCalls = NetworkCalls.Login
    override var params: HashMap<String, String> = HashMap()


    //----------------------------------------------Lifecycle Functions--------------------------------------------------//
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the fragment is attached to any activity other than
        // KinesisActivity.
        mActivity = activity as KinesisActivity
    }


    override fun onDestroy() {
        super.onDestroy()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mapLayout = super.onCreateView(inflater, container, savedInstanceState)
        val activity = activity
        if (activity != null) {
            val application = activity.application as KinesisApplication
            // This is the only place mTracker is assigned; if the activity was null here,
            // SendScreenName will throw on first access.
            mTracker = application.defaultTracker
            // Display settings are computed once and shared across later fragments.
            if (!display.screenInitialised) {
                display.updateDisplaySettings(activity)
            }
            registerDatabaseListeners()
        }
        return mapLayout
    }

    //----------------------------------------------Lifecycle Functions--------------------------------------------------//
    override fun onResume() {
        super.onResume()
        // Navigation is updated first, then the screen is reported, then the map is reset; before
        // onMapReady the reset does nothing because mapView is still null.
        CompleteFragmentCreation()
        SendScreenName()
        ClearMap()
    }

    open fun ClearMap() {
        if (mapView != null) {
            mapView?.clear()
            // moveCamera jumps straight to the fixed centre, and animateCamera then animates the
            // zoom to level 5.
            val CameraToMapCentre = CameraUpdateFactory.newLatLng(LatLng(48.85, 2.35))
            val zoomIn = CameraUpdateFactory.zoomTo(5f)
            mapView?.moveCamera(CameraToMapCentre)
            mapView?.animateCamera(zoomIn)
        }
    }

    //----------------------------------------------Analytics Functions--------------------------------------------------//
    fun SendScreenName() {
        // Splash screens are not reported; for other screens, mActivity!! throws if the fragment
        // has been detached.
        if (fragmentID != Fragments.Splash_Fragment) {
            FS.event(mActivity!!, "ScreenView",
                    mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(fragmentID))))
            // The same screen name goes to both the FS event and the Analytics tracker.
            mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    override fun AddTitle(title: String) {
        mActivity?.AddTitle(title)
    }

    override fun CompleteFragmentCreation() {
        if (mActivity != null) {
            log.Log("Base Map Fragment")
            // The activity updates its navigation state for this fragment's ID.
            mActivity!!.SetNavigation(fragmentID)
        }
    }

    //-------------------------------------------------Map Functions-----------------------------------------------------//

    override fun onMapReady(googleMap: GoogleMap) {
        //----------------------------------------------Settings Up Google Map View----------------------------------------------//
        mapView = googleMap
        googleMap.uiSettings?.isMapToolbarEnabled = false
        mapView?.uiSettings?.isCompassEnabled = true
        // Resets the view here as well, because the ClearMap call in onResume may have run before
        // the map existed.
        ClearMap()
        CompleteMapReady()
    }

    /**
     * Hook for subclasses; it runs after mapView is set and the camera is reset.
     */
    protected open fun CompleteMapReady() {

    }

    fun setPaddingMap(padding: Int) {
        mPaddingMap = padding
    }

    //----------------------------------------------Navigation Functions--------------------------------------------------//
    override fun NavigateTo(fragment: Fragments) {
        // The navigation runs on the UI thread, so this can be called from a network callback
        // thread.
        mActivity?.let { it.runOnUiThread(NavigateToRunnable(it, fragment)) }
    }

    //----------------------------------------------Miscellaneous Functions--------------------------------------------------//
    override fun closeKeyboard(closingTarget: EditText) {
        if (mActivity != null) {
            val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A flag value of 0 hides the keyboard without any extra conditions.
            imm.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    override fun startSpinner() {
        mActivity?.startSpinner()
    }

    override fun stopSpinner() {
        mActivity?.stopSpinner()
    }

    override fun parseFailure(error: String) {
        // The interface's default handling runs first; the activity then handles the error on the
        // UI thread.
        super.parseFailure(error)
        log.Log("Found error")
        mActivity?.let { it.runOnUiThread(ParseFailureRunnable(it, this, error)) }
    }

    override fun invalidToken() {
        mActivity?.let { it.runOnUiThread(InvalidTokenRunnable(it, this)) }
    }

    /**
     * Empty default; subclasses override it to react after a vehicle request.
     */
    override fun PostVehicleCall() {

    }
}
