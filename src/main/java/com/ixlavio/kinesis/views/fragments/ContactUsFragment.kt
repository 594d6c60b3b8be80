package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.concatStrings
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Contact Us fragment implementation
 */
class ContactUsFragment : BaseFragment() {

    companion object {
        /** function to create a new instance of Contact us view
         *
         * @param index the fragmentID index to label the view
         */
       fun newInstance(index : Fragments) : ContactUsFragment {
            val fragment = ContactUsFragment()

            val args = Bundle()
            // The index is set on fragmentID and also put into the arguments as an ordinal, so the
            // label survives recreation.
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * These view references are filled in onCreateView and stay null until then, so every use is
     * null-safe.
     */
    private var mNameView           : EditText?         = null
    private var mEmailView          : EditText?         = null
    private var mDescriptionView    : EditText?         = null
    private var mSubmitButton       : Button?           = null
    private var mCallButton         : LinearLayout?     = null
    private var mExecutingCall      : Boolean           = false

    /**
     * These temp fields are declared but never read or written in this class.
     */
    private var mTempName           : String            = ""
    private var mTempEmail          : String            = ""
    private var mTempDescription    : String            = ""

    /** regex pattern to match on valid email addresses */
    private val PATTERN_VALID_EMAIL_ADDRESS = "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView        = inflater.inflate(R.layout.fragment_contact_us, container, false)

        val firstName   = settings.readString(SettingsKeys.First_Name)
        val lastName    = settings.readString(SettingsKeys.Surname)
        val email       = settings.readString(SettingsKeys.Email_Address)

        // The name and email fields start out filled from the saved profile, so the user usually
        // only has to write a description.
        val name = concatStrings(firstName, lastName)

        mSubmitButton   = rootView?.findViewById(R.id.button_cuf_submit)
        // The tap is recorded with fsSend before the form is submitted.
        mSubmitButton?.setOnClickListener {
            if(it != null){
                it.fsSend(this.fragmentID)
            }
            this.onClickSubmit()
        }
        mCallButton     = rootView?.findViewById(R.id.button_cuf_call)
        mCallButton?.setOnClickListener {
            if(it != null){
                it.fsSend(this.fragmentID)
            }
            this.onClickCall()
        }
        mNameView       = rootView?.findViewById(R.id.text_cuf_name)
        mNameView?.setText(name)
        mEmailView      = rootView?.findViewById(R.id.text_cuf_email)
        mEmailView?.setText(email)
        mDescriptionView= rootView?.findViewById(R.id.text_cuf_description)

        return rootView
    }

    /**
     *  Get's the contents of the form and checks it for validity, then passes that off to the back end
     */
    private fun onClickSubmit(){

        //clear any previous errors
        mNameView?.error = null
        mEmailView?.error = null
        mDescriptionView?.error = null

        //collect input
        var name = mNameView?.text.toString().trim({it <= ' '})
        var email = mEmailView?.text.toString().trim({it <= ' '})
        var description = mDescriptionView?.text.toString().trim({it <= ' '})

        var cancel = false
        var focusView: View? = null

        //validate name exists
        if (TextUtils.isEmpty(name)) {
            mNameView?.error = getString(R.string.error_field_required)
            focusView = mNameView
            cancel = true
        }

        //validate email exists
        if (TextUtils.isEmpty(email)) {
            mEmailView?.error = getString(R.string.error_field_required)
            focusView = mEmailView
            cancel = true
        }
        //validate email format
        if (!TextUtils.isEmpty(email) && !isValidEmailAddress(email)) {
            mEmailView?.error = getString(R.string.error_field_email_not_valid)
            focusView = mEmailView
            cancel = true
        }
        // The checks run in order and each failure replaces focusView, so focus lands on the last
        // invalid field (description, then email, then name).
        if (TextUtils.isEmpty(description)) {
            mDescriptionView?.error = getString(R.string.error_field_required)
            focusView = mDescriptionView
            cancel = true
        }

        //if any of the previous validation failed, return with focus set on the field with the problem
        if (cancel) {
            focusView?.requestFocus()
        } else {
            //disable views until we hear back
            this.enableViews(false)

            //create JSON object and payload
            val jsonObject = JSONObject()
            // Any exception from put is swallowed, so the request still goes out with whatever
            // fields were added before it.
            try{
                jsonObject.put("customer", settings.readString(SettingsKeys.Customer_ID))
                jsonObject.put("description", description)
                jsonObject.put("name", name)
                jsonObject.put("email", email)
            }catch (e : Exception){}

            //post payload out.
            networkCall = NetworkCalls.Send_Contact_Request
            PostNetworkRequest(urlConstructor.contactUs, jsonObject.toString(), MEDIA_TYPE_JSON)
        }
    }

    override fun parseSuccess(response : String) {

        log.LogLongEntry(response)

        //we got a response, so...
        stopSpinner()

        //what were we expecting?
        if (networkCall == NetworkCalls.Send_Contact_Request) {

            // Views can only be changed on the UI thread. If the activity is gone, nothing runs
            // and the views stay disabled.
            mActivity?.runOnUiThread {
                //was it successful?
                if (response.contains("true")) {
                    mActivity?.window?.context?.showAlert(R.string.app_name, R.string.text_cuf_message_3)
                    mDescriptionView?.setText("")
                }
                enableViews(true)
            }
        }
    }

    /** get the phone number for customer services*/
    private fun getPhoneNumber() : String {return settings.readString(SettingsKeys.Customer_Services_Phone)}

    /** opens the dial screen with the customer services number */
    private fun onClickCall() {
        // mExecutingCall is set here but never read within this class.
        mExecutingCall = true
            val phoneNum = "tel:${getPhoneNumber()}"
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(phoneNum)

            startActivity(intent)
    }
    /**
     *  Update our views disabled state to block input while making a callback request
     *
     *  @param state boolean of the state the views are supposed to be made into
     */
    private fun enableViews(state : Boolean){
        mNameView?.isEnabled        = state
        mEmailView?.isEnabled       = state
        mDescriptionView?.isEnabled = state
        mSubmitButton?.isEnabled    = state
        mCallButton?.isEnabled      = state
    }

    /**
     *  Simple email validation on email as a required field
     *
     *  @param email the text to validate as an email address
     */
    fun isValidEmailAddress(email: String): Boolean {
        val pattern = Pattern.compile(PATTERN_VALID_EMAIL_ADDRESS)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

}
