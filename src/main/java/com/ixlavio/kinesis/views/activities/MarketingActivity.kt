/*
 * Shows a promotional web page fetched from the server above an enquiry form with name, email and
 * phone fields, and posts the form as JSON. onCreate binds the views, starts the page load and
 * wires the close and submit buttons; pageLoaded swaps the loading overlay for the scroll view
 * once the page is done. send validates the fields, locks the form, shows the form spinner and
 * posts the request. parseSuccess shows a thank-you dialog that closes the screen, while non-200
 * responses and parseFailure go to error(), which unlocks the form for a retry.
 */
package com.ixlavio.kinesis.views.activities

import BaseClasses.BaseActivity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.isValidEmailAddress
import com.ixlavio.kinesis.helpermethods.isValidPhoneNumber
import com.ixlavio.kinesis.helpermethods.showAlert
import okhttp3.Response
import org.json.JSONObject

class MarketingActivity : BaseActivity() {

    var mWebView: WebView? = null
    var mCloseButton: ImageButton? = null
    var mScrollView: NestedScrollView? = null
    /**
     * Overlay shown while the web page loads, until pageLoaded hides it; separate from
     * mFormSpinner, which is shown only while the enquiry is being posted.
     */
    var mLoader: FrameLayout? = null

    var mNameTextBox: ComboEditBox? = null
    var mEmailTextBox: ComboEditBox? = null
    var mPhoneTextBox: ComboEditBox? = null

    var mSubmitButton : Button? = null
    var mFormSpinner: LottieAnimationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_marketing)

        mFormSpinner = findViewById<LottieAnimationView>(R.id.form_spinner)
        mNameTextBox = findViewById<ComboEditBox>(R.id.text_cuf_name)
        mEmailTextBox = findViewById<ComboEditBox>(R.id.text_cuf_email)
        mPhoneTextBox = findViewById<ComboEditBox>(R.id.text_cuf_phone)

        mSubmitButton = findViewById<Button>(R.id.marketing_submit)

        mWebView = findViewById(R.id.webview)
        // JavaScript is switched on before loadUrl, so the page's scripts run from the first load.
        if (mWebView != null) {
            val webSettings = mWebView?.getSettings()
            if (webSettings != null) {
                webSettings?.setJavaScriptEnabled(true)
            }
        }

        // The address is the server base from urlConstructor followed by the promo path from
        // string resources.
        mWebView?.loadUrl(urlConstructor.ServerString() + getString(R.string.promo_url))
        // pageLoaded can be reached twice, when progress hits 100 and again from onPageFinished; a
        // repeated call only sets the same visibilities again.
        mWebView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                super.onProgressChanged(view, progress)
                if (progress >= 100) {
                    pageLoaded()
                }
            }
        })
        mWebView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageLoaded()
            }
        })

        mCloseButton = findViewById<ImageButton>(R.id.close_button)
        mCloseButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        mScrollView = findViewById<NestedScrollView>(R.id.scrollView)
        mLoader = findViewById<FrameLayout>(R.id.form_loading_spinner)

        mSubmitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                send()
            }
        })

    }

    fun send() {

        var focusView: View? = null
        var cancel = false

        // Read the form values.
        val name = mNameTextBox?.getText().toString().trim { it <= ' ' }
        val email = mEmailTextBox?.getText().toString().trim { it <= ' ' }
        val phone = mPhoneTextBox?.getText().toString().trim { it <= ' ' }

        // Validate the fields; the last invalid one gets the focus.
        if (TextUtils.isEmpty(name)) {
            mNameTextBox?.setError("")
            focusView = mNameTextBox
            cancel = true
        }

        if (TextUtils.isEmpty(email)) {
            mEmailTextBox?.setError("")
            focusView = mEmailTextBox
            cancel = true
        }

        if (!TextUtils.isEmpty(email) && !isValidEmailAddress(email)) {
            mEmailTextBox?.setError("")
            focusView = mEmailTextBox
            cancel = true
        }

        // A single check covers both an empty phone and one rejected by isValidPhoneNumber.
        if (TextUtils.isEmpty(phone)  || !isValidPhoneNumber(phone)) {
            mPhoneTextBox?.setError("")
            focusView = mPhoneTextBox
            cancel = true
        }

        val settingsHelper = SettingHelper.getInstance()

        if(cancel) {
            focusView?.requestFocus()
        } else {

            // The fields and the submit button are disabled before sending, so the request goes
            // once; error() enables them again so the user can correct the form and retry.
            mNameTextBox?.setEnabled(false)
            mEmailTextBox?.setEnabled(false)
            mPhoneTextBox?.setEnabled(false)
            mSubmitButton?.setEnabled(false)

            val jsonToSend = JSONObject()

            try {
                // Customer id and company name come from stored settings rather than the form;
                // fleet_size is always sent as "0".
                jsonToSend.put("customer", settingsHelper.readString(SettingsConstants.SettingsKeys.Customer_ID))
                jsonToSend.put("company", settingsHelper.readString(SettingsConstants.SettingsKeys.Customer_Name))
                jsonToSend.put("name", name)
                jsonToSend.put("email", email)
                jsonToSend.put("fleet_size", "0")
                jsonToSend.put("phone", phone)
            } catch (e: Exception) {

            }

            // The request type is recorded in the inherited networkCall field before the post
            // starts.
            networkCall = NetworkCalls.Send_Dashcam_Enquiry_Request
            log.Log(jsonToSend.toString())

            mFormSpinner?.setVisibility(View.VISIBLE)

            // Posted as a JSON body to urlConstructor.dashcamEnquiry; the outcome arrives through
            // parseSuccess or parseFailure.
            PostNetworkRequestWithAuth(urlConstructor.dashcamEnquiry, jsonToSend.toString(), MEDIA_TYPE_JSON)

        }

    }

    override fun parseSuccess(response: Response) {
        super.parseSuccess(response)

        // Only status 200 counts as success, so a 201 or 204 still goes to error() and the form is
        // unlocked.
        if(response.code() == 200) {

            // UI work is wrapped in runOnUiThread, so it runs on the UI thread whichever thread
            // delivers the response.
            runOnUiThread(object : Runnable {
                override fun run() {
                    mFormSpinner?.setVisibility(View.GONE)

                    // The form is not re-enabled on this path; the dialog's OK button closes the
                    // activity instead.
                    AlertDialog.Builder(this@MarketingActivity)
                        .setTitle(R.string.thankyou)
                        .setMessage(R.string.yourrequest)
                        .setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                finish()
                            }
                        })
                        .show()
                }

            })
            
        } else {
            error()
        }

    }

    /**
     * Shared by non-200 responses and network failures: hides the form spinner, enables the form
     * again and shows a generic error on the UI thread.
     */
    private fun error() {

        runOnUiThread(object : Runnable {
            override fun run() {
                mFormSpinner?.setVisibility(View.GONE)
                mNameTextBox?.setEnabled(true)
                mEmailTextBox?.setEnabled(true)
                mPhoneTextBox?.setEnabled(true)
                mSubmitButton?.setEnabled(true)

                showAlert(this@MarketingActivity, R.string.dashcam_menu_title, R.string.generic_error)
            }

        })

    }

    /**
     * Network failures take the same recovery as non-200 responses, after the base class has had
     * its turn via super.
     */
    override fun parseFailure(errorString: String) {
        super.parseFailure(errorString)

        error()

    }

    /**
     * Hides the loading overlay and reveals the scroll view; it goes through runOnUiThread, so
     * either WebView callback can call it.
     */
    fun pageLoaded() {
        runOnUiThread(object : Runnable {
            override fun run() {
                mLoader?.setVisibility(View.GONE)
                mScrollView?.setVisibility(View.VISIBLE)
            }

        })

    }

}
