/*
 * Abstract base for the app's fragments: it ties each fragment to its hosting KinesisActivity,
 * passes title, navigation, spinner and network-failure handling to that activity, and reports
 * screen views to analytics. The activity reference is set in onAttach and cleared in onDestroy,
 * so most forwarders use safe calls and do nothing while detached. onCreateView gets the analytics
 * tracker, which SendScreenName later reads from onResume after CompleteFragmentCreation has set
 * navigation. The fingerprint-offer views are bound by setUpOfferFingerprint and must be bound
 * before showOfferFingerprint or callResetPassword touches them.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

@Suppress("PrivatePropertyName")
abstract class BaseFragment : Fragment(), BaseNetworkInterface {

    //regular
    var mActivity: KinesisActivity? = null

    /**
     * Assigned only in onCreateView when an activity is present; reading it earlier makes Kotlin
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mTracker: Tracker

    //biometrics
    lateinit var offerFingerprintView: LinearLayout
    lateinit var resetPasswordButton: TextView

    override var params: HashMap<String, String> = HashMap()
    override var fragmentID: Fragments = Fragments.No_Fragment
    override var currentDeviceBase: PositionModel = PositionModel()
    override var networkCall: NetworkCalls = NetworkCalls.Login
    /**
     * The property already generates a JVM setter setFragmentID(Fragments), so this one is renamed
     * to avoid a clashing signature.
     */
    @JvmName("assignFragmentID") fun setFragmentID(index: Fragments) { fragmentID = index }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity is not a KinesisActivity.
        mActivity = activity as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once this is null, the safe-call forwarders below skip their work.
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        activity?.let {
            mTracker = (it.application as KinesisApplication).getDefaultTracker()

            if (!display.screenInitialised) {
                display.updateDisplaySettings(it)
            }

            registerDatabaseListeners()

            FirebaseAnalytics.getInstance(it).setCurrentScreen(it, this::class.java.simpleName, this::class.java.simpleName)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Navigation is set from fragmentID before the screen view is reported.
        CompleteFragmentCreation()
        SendScreenName()
    }

    override fun onPause() {
        super.onPause()
    }

    // Analytics
    fun SendScreenName() {
        // The splash screen is sent to neither analytics target.
        if (fragmentID != Fragments.Splash_Fragment) {
            // The non-null assertion throws if the fragment is no longer attached.
            FS.event(mActivity!!, "ScreenView", mapOf("ScreenName" to AnalyticsHelper.instance.ScreenName(fragmentID)))

            with(mTracker) {
                setScreenName(AnalyticsHelper.instance.ScreenName(fragmentID))
                send(HitBuilders.ScreenViewBuilder().build())
            }
        }
    }

    // UI
    override fun AddTitle(title: String) {
        mActivity?.AddTitle(title)
    }

    override fun CompleteFragmentCreation() {
        mActivity?.let {
            log.Log("Base Fragment")
            it.SetNavigation(fragmentID)
        }
    }

    override fun NavigateTo(fragment: Fragments) {
        mActivity?.let {
            // Wrapped in runOnUiThread so network callbacks on other threads can navigate.
            it.runOnUiThread { it.NavigateTo(fragment) }
        }
    }

    override fun closeKeyboard(closingTarget: EditText) {
        mActivity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    protected fun setUpFingerprint(v: View?) {
        //not implemented here
    }

    override fun startSpinner() {
        mActivity?.startSpinner()
    }

    override fun stopSpinner() {
        mActivity?.stopSpinner()
    }

    // Networking
    override fun PostVehicleCall() {
        //nothing to do in the base class
    }

    override fun parseFailure(error: String) {
        // Runs the interface's default handling first, then shows the error on the UI thread.
        super.parseFailure(error)
        mActivity?.let {
            it.runOnUiThread {
                stopSpinner()
                Toast.makeText(it, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * An invalid token stops the spinner and returns the user to the login screen.
     */
    override fun invalidToken() {
        mActivity?.let {
            it.runOnUiThread {
                stopSpinner()
                it.NavigateTo(Fragments.Login_Fragment)
            }
        }
    }

    //biometrics authentication
    @Suppress("SENSELESS_COMPARISON", "UNNECESSARY_NOT_NULL_ASSERTION")
    open fun setUpOfferFingerprint(view: View?) {
        // With a null view the lateinit views stay unset, and showOfferFingerprint would then
        // throw.
        if(view != null) {
            offerFingerprintView = view.findViewById(R.id.offer_fingerprint_view)
            // The offer panel and reset button start hidden until showOfferFingerprint runs.
            offerFingerprintView.visibility = View.GONE

            resetPasswordButton = view.findViewById(R.id.button_reset_password)
            resetPasswordButton.setOnClickListener {
                callResetPassword()
            }
            resetPasswordButton.visibility = View.GONE

            val cancelOfferFingerprint = view.findViewById<TextView>(R.id.button_cancel_fingerprint)
            cancelOfferFingerprint.setOnClickListener {
                offerFingerprintView.visibility = View.GONE
            }
        }
    }

    open fun showOfferFingerprint() {
        offerFingerprintView.visibility = View.VISIBLE
    }

    private fun callResetPassword() {
        mActivity?.let {
            // Opens the reset-password address from string resources in whatever app handles
            // ACTION_VIEW.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it.getString(R.string.reset_password_url)))
            startActivity(browserIntent)
        }
        // The offer is hidden even when no activity is attached.
        offerFingerprintView.visibility = View.GONE
    }

    fun popFingerprintSelector() {
        showOfferFingerprint()
    }

    fun closeKBNoFocus() {
        // The cast to non-null InputMethodManager throws if no activity is attached, so call this
        // only while attached.
        val inputMethodManager = this.activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when some view holds focus.
        this.activity?.currentFocus?.let {
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
