/*
 * Provides the login screen: it binds the username and password fields, prefills them from
 * settings and shows a clear icon beside each field while it holds text. The login button trims
 * both fields, builds an auth string with LoginHelper and passes it to AttemptLogin from
 * BaseLoginFragment. That base class then calls back into parseSuccess, parseFailure, invalidToken
 * or tryToLogIn. tryToLogIn stores the returned User, and finishLogin sends the user to customer
 * selection or to the main menu. onResume resets the stored login state and clears cached
 * notification and user data, so every return to this screen starts from a logged-out state.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseLoginFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.LoginHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.views.activities.KinesisActivity

import okhttp3.Response

class LoginFragment : BaseLoginFragment() {

    /**
     * Holds the auth string from LoginHelper for the most recent attempt; it is replaced on every
     * login that passes the empty check.
     */
    var auth: String = ""
    private var login: TextView? = null
    /**
     * Holds the trimmed values from the last logIn call, and parseSuccess persists them, so they
     * must be set before a success callback arrives.
     */
    var currentUserName: String = ""
    var currentPass: String = ""
    /**
     * Set by tryToLogIn and read by finishLogin; while it is null, finishLogin does nothing.
     */
    private var user: User? = null
    /**
     * These lateinit fields are assigned only in onCreateView, so logIn, the clear helpers and
     * onResume must run after the view exists.
     */
    private lateinit var userName: EditText
    private lateinit var passWord: EditText
    private var clearUser: ImageView? = null
    private var clearPass: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View? = inflater.inflate(R.layout.fragment_login, container, false)

        userName = view!!.findViewById<View>(R.id.username) as EditText
        passWord = view.findViewById<View>(R.id.password) as EditText

        // The override below also makes resetPasswordButton visible, so it depends on the base
        // class creating that button here.
        setUpOfferFingerprint(view)

        if (view != null)
        {
            login = view.findViewById<TextView>(R.id.login_button)
        }else
        {
            login = null
        }

        login?.fsShow()

        login?.setOnClickListener { v ->

            v?.fsSend(fragmentID)

            // The handler looks the fields up again on the fragment's current view instead of
            // reusing userName and passWord.
            logIn(this@LoginFragment.view!!.findViewById<EditText>(R.id.username).text.toString(),
                    this@LoginFragment.view!!.findViewById<EditText>(R.id.password).text.toString())
        }

        if (view != null){
            val fingerprintMenuButton = view.findViewById<ImageView>(R.id.menu_button_login)
            fingerprintMenuButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    popFingerprintSelector()
                }
            })
        }
        (if (view!= null) view.findViewById<TextView>(R.id.gdpr_button) else null)?.setOnClickListener { v ->

            v?.fsSend(fragmentID)
            GoToGDPR()
        }

        // Turns off suggestions on the username field.
        userName.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        clearUser = if (view!= null) view.findViewById<ImageView>(R.id.username_clear) else null
        clearPass = if (view!= null) view.findViewById<ImageView>(R.id.password_clear) else null

        clearUser?.setOnClickListener(View.OnClickListener { v ->
            v?.fsSend(fragmentID, "Clear User")
            clearUsername()
        })

        clearPass?.setOnClickListener(View.OnClickListener { v ->
            v?.fsSend(fragmentID, "Clear Password")
            clearPassword()
        })

        userName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // The clear icon is visible only while the field has text; INVISIBLE keeps its layout
            // space, so the field does not shift.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    clearUser?.setVisibility(View.VISIBLE)
                } else {
                    clearUser?.setVisibility(View.INVISIBLE)

                }
            }
        })
        passWord.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    clearPass?.setVisibility(View.VISIBLE)

                } else {
                    clearPass?.setVisibility(View.INVISIBLE)
                }
            }
        })

        // Both watchers are registered before these setText calls, so prefilled text fires
        // afterTextChanged and the clear icons match the restored values.
        userName.setText(SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Login))
        passWord.setText(SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Pass))

        var versionIcon = view.findViewById<ImageView>(R.id.logo_button)
        versionIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popServerScreen()
            }
        })
        return view
    }

    /**
     * finishLogin is posted to the UI thread, or runs at once if already on it, so Logged_In may
     * be written before navigation happens.
     */
    override fun tryToLogIn(userDetails: User) {
        user = userDetails
        mActivity?.runOnUiThread { finishLogin() }
        SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Logged_In, true)
    }

    /**
     * A multi-customer user goes to customer selection with Single_Customer false; otherwise
     * default_customer becomes the stored Customer_ID and the main menu opens.
     */
    fun finishLogin() {
        if (user != null) {
            if (user!!.multi_customer) {
                SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Single_Customer, false)
                NavigateTo(Fragments.Select_Customer)
            } else {
                SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Single_Customer, true)
                SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Customer_ID, user!!.default_customer)
                NavigateTo(Fragments.Main_Menu)
            }
        }
    }

    private fun GoToGDPR() {

        NavigateTo(Fragments.GDPR_Fragment)
    }

    private fun clearUsername() {
        clearUser?.setVisibility(View.INVISIBLE)
        userName!!.setText("")
    }

    private fun clearPassword() {
        clearPass?.setVisibility(View.INVISIBLE)
        passWord!!.setText("")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first display, so Logged_In is false whenever this
        // screen is showing.
        SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Logged_In, false)
        // The password is kept only for the splash's auto login, which Logged_In false turns off,
        // so it is dropped here and not shown again; a password the user has typed since stays.
        if (SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Pass).isNotEmpty()) passWord.setText("")
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Pass, "")
        // Customer data and the cached rows below are cleared on each resume, so nothing from an
        // earlier session stays after a return here.
        SettingHelper.getInstance().ClearCustomerData()
        //Clear the database of any data from the previous log in.
        KinesisActivity.getDatabase()?.notificationDao()?.clearNotifications()
        KinesisActivity.getDatabase()?.notificationCountDao()?.clearNotificationCount()
        KinesisActivity.getDatabase()?.userDao()?.clearUsers()

        // Update_Token is set to true on every resume, whatever the outcome of the previous
        // session.
        SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Update_Token, true)
    }

    /**
     * Both values are trimmed before the check, so "  bob " and "   " become "bob" and "", and the
     * alert is shown without any request being sent.
     */
    fun logIn(usernameText: String, passwordText: String) {
        currentUserName = usernameText.trim()
        currentPass = passwordText.trim()
        // The keyboard closes on both paths, so the alert or the "logging in" label stays visible.
        closeKeyboard(userName)
        if (currentUserName.length == 0 || currentPass.length == 0) {
            val activity = mActivity
            if (activity != null) {
                showAlert(activity.window.context, R.string.app_name, R.string.error_username_password_incorrect)
            }
        } else {
            auth = LoginHelper().auth(currentUserName, currentPass)
            // The button text changes before the request; each result callback below restores
            // action_log_in.
            login?.setText(R.string.loggingin)
            AttemptLogin(auth)
        }
    }

    /**
     * Saves the trimmed credentials before the base handling so that the next onCreateView
     * prefills them; onResume later blanks the stored password.
     */
    override fun parseSuccess(response: String) {
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Login, currentUserName)
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Pass, currentPass)
        mActivity?.runOnUiThread { login?.setText(R.string.action_log_in) }
        super.parseSuccess(response)
    }

    override fun parseFailure(response: Response) {
        // Only the HTTP status code is logged, not the response body.
        Log.e("WRD", "Failure: got response " + response.code())
        mActivity?.runOnUiThread { login?.setText(R.string.action_log_in) }
        super.parseFailure(response)
    }

    override fun parseFailure(error: String) {
        mActivity?.runOnUiThread { login?.setText(R.string.action_log_in) }
        super.parseFailure(error)
    }

    /**
     * Shows the same alert as the empty-field case and does not call super; both UI changes run on
     * the UI thread.
     */
    override fun invalidToken() {
        mActivity?.let { activity ->
            activity.runOnUiThread {
                login?.setText(R.string.action_log_in)
                showAlert(activity.window.context, R.string.app_name, R.string.error_username_password_incorrect)
            }
        }
    }

    override fun setUpOfferFingerprint(view: View?) {
        super.setUpOfferFingerprint(view)
        resetPasswordButton!!.visibility = View.VISIBLE
    }

    private fun popServerScreen() {
        NavigateTo(Fragments.Server_Fragment)
    }

    companion object {

        /**
         * Sets the fragment ID and also stores the enum's ordinal under "index" in the arguments
         * bundle.
         */
        fun newInstance(index: Fragments): LoginFragment {
            val fragment = LoginFragment()

            fragment.setFragmentID(index)

            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
