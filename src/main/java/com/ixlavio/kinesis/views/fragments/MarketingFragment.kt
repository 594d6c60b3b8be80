/*
 * Shows a marketing page whose content comes from two chained GET requests, plus a contact form
 * that posts the user's details. onResume starts the base request. The first ref in its reply
 * drives the body request, and the first result of that reply is drawn on the UI thread, after
 * which submit is enabled. Each request sets the shared networkCall field before it is sent, and
 * the reply handlers branch on that field. The failure handlers here act only on the contact
 * request, re-enabling the form and reporting the error.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.helpermethods.concatStrings
import com.ixlavio.kinesis.helpermethods.isValidEmailAddress
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.contactus.ContactError
import com.ixlavio.kinesis.models.contactus.ContactUsModel
import com.ixlavio.kinesis.models.marketing.MarketingBase
import com.ixlavio.kinesis.models.marketing.MarketingBody
import com.ixlavio.kinesis.models.marketing.MarketingResults
import com.ixlavio.kinesis.views.activities.KinesisActivity
import okhttp3.Response
import org.json.JSONObject

class MarketingFragment()  : BaseFragment() {
    /**
     * Nullable and always used through ?., so any call made before onCreateView assigns them does
     * nothing.
     */
    private var mNameView: ComboEditBox? = null
    private var mEmailView: ComboEditBox? = null
    private var mPhoneView: ComboEditBox? = null

    /**
     * Assigned in onCreateView; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTitle : TextView
    lateinit var mBody : TextView
    lateinit var mImage : ImageView
    lateinit var mSubmitButton : Button

    companion object {
        /**
         * fragmentID is set directly, and the enum ordinal is also stored under "index". The
         * ordinal follows the declaration order of Fragments, so reordering that enum changes the
         * stored number.
         */
        fun newInstance(index: Fragments): MarketingFragment {
            val f = MarketingFragment()
            f.fragmentID = index
            // Supply index input as an argument.
            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_dp_marketing, container, false)

        mTitle = view.findViewById(R.id.marketing_title)
        mBody = view.findViewById(R.id.marketing_body)
        mImage = view.findViewById(R.id.marketing_image)

        // Name and email are prefilled from stored settings; the phone box starts empty.
        val fname = settings.readString(SettingsConstants.SettingsKeys.First_Name)
        val sname = settings.readString(SettingsConstants.SettingsKeys.Surname)
        val email = settings.readString(SettingsConstants.SettingsKeys.Email_Address)

        val name = concatStrings(fname, sname)

        mNameView = view.findViewById(R.id.text_cuf_name)

        mNameView?.setText(name)

        mEmailView = view.findViewById(R.id.text_cuf_email)

        mEmailView?.setText(email)

        mPhoneView = view.findViewById(R.id.text_cuf_phone)


        // Numeric keyboard with a sign allowed; on submit the phone is only trimmed and is sent
        // only when non-empty.
        mPhoneView?.edit?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)


        mSubmitButton = view.findViewById(R.id.marketing_submit)
        mSubmitButton.setOnClickListener { onClickSubmit() }

        // Enabled once the marketing page has been loaded
        mSubmitButton.isEnabled = false



        return view
    }


    override fun onResume() {
        super.onResume()


        val mainActivity : KinesisActivity? = mActivity
        if (mainActivity != null) {
            // Runs on every resume, so coming back to this screen fetches the base and the body
            // again; submit waits for that content as on the first visit.
            mSubmitButton.isEnabled = false
            callMarketingBase()
        }
    }

    private fun callMarketingBase()
    {
        networkCall = NetworkCalls.Marketing_Base
        // The access token is the only query parameter; the reply is parsed as MarketingBase and
        // must list refs.
        val sURL : String = urlConstructor.ServerString() + getString(R.string.cms_url) + "?access_token=" + getString(R.string.cms_access_token)

        GetNetworkRequest(sURL)
    }

    /**
     * hash is the first ref from the base reply. It, the language and the token are appended as
     * they are, with no URL encoding.
     */
    private fun callMarketingBody(hash:String)
    {
        val locale : String = getString(R.string.marketing_language)
        networkCall = NetworkCalls.Marketing_Body

        var sURL : String = urlConstructor.ServerString() + getString(R.string.cms_url) + "/documents/search"
        sURL += "?ref=" + hash
        sURL += "&lang=" + locale
        sURL += "&access_token=" + getString(R.string.cms_access_token)

        GetNetworkRequest(sURL)
    }

    /**
     * Base success chains straight into the body request, which sets networkCall to Marketing_Body
     * before the body reply can arrive.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)

        // networkCall is one shared field that every request overwrites before it is sent, so each
        // branch assumes the reply belongs to the last call made. Submit stays disabled while a
        // marketing fetch is pending, so a contact request cannot overwrite it.
        if (networkCall == NetworkCalls.Send_Contact_Request)
        {
            // This branch has no try, unlike the marketing branches, so a Gson exception here
            // propagates out of parseSuccess.
            val returnedJSON: ContactUsModel = gson.fromJson(response, ContactUsModel::class.java)

            // Uses activity rather than mActivity; when it is null, neither the thanks nor the
            // error is shown.
            val mainActivity = activity

            if (returnedJSON.success)
            {
                mainActivity?.runOnUiThread { showThanks(returnedJSON.feedback_id) }
            }
            else
            {
                mainActivity?.runOnUiThread { showFormError(returnedJSON) }
            }
        }
        else if (networkCall == NetworkCalls.Marketing_Base)
        {
            try
            {
                val returnedJSON: MarketingBase = gson.fromJson(response, MarketingBase::class.java)

                // Only the first ref is used: for refs [A, B], only A is fetched. An empty list
                // goes to parseFailure(), which only logs for Marketing_Base, so submit stays
                // disabled until the next resume.
                if (returnedJSON.refs.count() > 0)
                {
                    callMarketingBody(returnedJSON.refs[0].ref)
                }
                else parseFailure()
            }
            catch(e:Exception)
            {
                // An exception without a message is not logged, but it still reaches parseFailure.
                e.message?.let { log.LogError(it) }
                parseFailure()
            }
        }
        else if (networkCall == NetworkCalls.Marketing_Body)
        {
            try
            {
                val returnedJSON: MarketingBody = gson.fromJson(response, MarketingBody::class.java)

                // Only results[0] is shown; an empty list leaves the page unfilled and submit
                // disabled.
                if (returnedJSON.results.count() > 0)
                {
                    updatePage(returnedJSON.results[0])
                }
                else parseFailure()
            }
            catch(e:Exception)
            {
                e.message?.let { log.LogError(it) }
                parseFailure()
            }
        }
    }

    /**
     * The page is drawn by a runnable posted to the UI thread, while submit is enabled directly on
     * the calling thread. Submit is enabled even when mActivity is null and nothing is drawn.
     */
    private fun updatePage(marketingResults: MarketingResults)
    {
        val mainActivity = mActivity
        mainActivity?.runOnUiThread(UpdatePageRunnable(mainActivity,this, marketingResults))

        mSubmitButton.isEnabled = true
    }

    /**
     * Name and email are required, and the email must pass isValidEmailAddress; phone is optional.
     * When several checks fail, focus goes to the last one, e.g. an empty name with a bad email
     * focuses the email box.
     */
    private fun onClickSubmit(){
        log.Log("onClickSubmit")
        mNameView?.error = null
        mEmailView?.error = null
        mPhoneView?.error = null

        // trim { it <= ' ' } strips spaces and control characters at both ends, so "  Ann\n"
        // becomes "Ann". A null view gives null.toString(), which is "null" and is not empty.
        val name:String = mNameView?.text.toString().trim { it <= ' ' }
        val email:String = mEmailView?.text.toString().trim { it <= ' ' }
        val phonenumber:String = mPhoneView?.text.toString().trim { it <= ' ' }

        var cancel : Boolean = false
        var focusView : View? = null

        if (name.isEmpty()){
            mNameView?.error = ""
            focusView = mNameView
            cancel = true
        }

        if (email.isEmpty()){
            mEmailView?.error = ""
            focusView = mEmailView
            cancel = true
        }
        // The format is checked only for a non-empty address, so an empty one is flagged by the
        // check above alone.
        if (!email.isEmpty() && !isValidEmailAddress(email)) {
            mEmailView?.error = ""
            focusView = mEmailView
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            // The fields stay disabled until showFormError or contactUsFailed runs; on success
            // nothing here enables them again.
            enableViews(false)
            val jsonObject = JSONObject()
            // Any exception from put is swallowed, and the request is still sent with whatever
            // keys were added before it.
            try{
                // The stored int id is sent as a string.
                jsonObject.put("user_id", settings.readInt(SettingsConstants.SettingsKeys.User_ID).toString())
                jsonObject.put("customer_surr_id", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                jsonObject.put("comments", "This is an atom customer interested by our hard wired devices")
                jsonObject.put("name", name)
                jsonObject.put("email_address", email)

                jsonObject.put("contact_form_type", "C")

                // contact_number is left out entirely, not sent as "", when no phone is entered.
                if (phonenumber.length>0) {
                    jsonObject.put("contact_number", phonenumber)
                }
            }catch (ignored: java.lang.Exception){}

            // Set just before the post so that every reply handler takes its contact branch.
            networkCall = NetworkCalls.Send_Contact_Request
            log.Log(jsonObject.toString())
            val sURL = urlConstructor.contactUsNew

            PostNetworkRequest(sURL, jsonObject.toString(), MEDIA_TYPE_JSON)
        }
    }

    /**
     * The error reply is wrapped in a ContactUsModel so it follows the same showFormError path as
     * an unsuccessful parseSuccess reply, on the UI thread.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)
        if (networkCall == NetworkCalls.Send_Contact_Request)
        {
            val returnedJSON: ContactError = gson.fromJson(response, ContactError::class.java)

            val mainActivity = mActivity
            mainActivity?.runOnUiThread {
                val model = ContactUsModel(returnedJSON)

                showFormError(model)
            }
        }
    }

    /**
     * Only contact_number and user_id errors map to a box, and a user_id error marks the name box.
     * No errors object, or errors in neither key, falls back to contactUsFailed. The boxes are
     * re-enabled in every case.
     */
    fun showFormError(model: ContactUsModel)
    {
        log.Log("Fail  - " + model.toString())
        var handled = false
        if (model.errors != null)
        {
            if (model.errors?.contact_number != null)
            {
                handled = true
                mPhoneView?.error = ""
            }
            if (model.errors?.user_id != null)
            {
                handled = true
                mNameView?.error = ""
            }
        }

        if (!handled)
        {
            log.Log("Unknown failure")
            contactUsFailed()
        }

        enableViews(true)
    }

    /**
     * For Marketing_Base or Marketing_Body this only logs, so submit stays disabled.
     */
    override fun parseFailure() {
        log.Log("Fail  - No error")
        if (networkCall == NetworkCalls.Send_Contact_Request)
        {
            contactUsFailed()
        }
    }

    /**
     * Same routing as parseFailure(), for a failed HTTP Response.
     */
    override fun parseFailure(response: Response) {
        log.Log("Fail  - $response")
        if (networkCall == NetworkCalls.Send_Contact_Request)
        {
            contactUsFailed()
        }
    }

    /**
     * Same routing as parseFailure(), for an error message.
     */
    override fun parseFailure(error: String) {
        log.Log("Fail  - $error")
        if (networkCall == NetworkCalls.Send_Contact_Request)
        {
            contactUsFailed()
        }
    }

    /**
     * Only the three input boxes change; the submit button keeps its own state.
     */
    private fun enableViews(enabled:Boolean)
    {
        log.Log("enableViews")

        mNameView?.isEnabled = enabled
        mEmailView?.isEnabled = enabled
        mPhoneView?.isEnabled = enabled
    }

    private fun showThanks(feedbackID:String?)
    {
        log.Log("showThanks")

        // Nothing is shown when mActivity is null.
        val mainActivity = mActivity
        if (mainActivity!=null){
            showAlert(mainActivity.window.context, R.string.app_name, R.string.yourrequest)
        }
    }

    fun contactUsFailed()
    {
        log.Log("contactUsFailed")
        // Both steps go through runOnUiThread, so this can be called from a network callback. When
        // mActivity is null, the boxes stay disabled and no failure is shown.
        val mainActivity = mActivity
        // Posted in this order, so the form is back by the time the failure is told.
        mainActivity?.runOnUiThread { enableViews(true) }
        mainActivity?.runOnUiThread(ContactUsFailedRunnable(mainActivity))
    }
}
