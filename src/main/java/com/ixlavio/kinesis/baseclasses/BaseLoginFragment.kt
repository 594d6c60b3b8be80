/*
 * Handles login for screens derived from it. AttemptLogin builds the login URL from the app
 * package name and sends a GET with the basic token. parseSuccess turns the reply into a
 * LoginModel and stores the user through UpdateOrAdd. It then either logs in or routes the failure
 * according to the current fragment. tryToLogIn sends multi-customer users to customer selection
 * and single-customer users to the main menu.
 */
package com.ixlavio.kinesis.baseclasses

import android.util.Log

import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.usermodels.LoginModel
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel

import okhttp3.Response

open class BaseLoginFragment : BaseFragment() {

    /**
     * Set in parseSuccess; reading it before the first reply throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userModel: LoginModel
    override var currentDeviceBase: PositionModel = PositionModel()

    protected open fun tryToLogIn(userDetails: User) {
        // The branch is posted to the UI thread while Logged_In is written on the calling thread,
        // so Logged_In can be true before navigation happens.
        mActivity?.runOnUiThread {
            if (userDetails.multi_customer) {
                //Multiple Customers
                SettingHelper.getInstance().writeBool(SettingsKeys.Single_Customer, false)
                NavigateTo(Fragments.Select_Customer)
            } else {
                //Single Customer
                SettingHelper.getInstance().writeBool(SettingsKeys.Single_Customer, true)
                // A single-customer user's default customer becomes the stored Customer_ID.
                SettingHelper.getInstance().writeString(SettingsKeys.Customer_ID, userDetails.default_customer)
                // Falls back to an empty token when there is no current customer or it has no
                // graphql_token.
                val graphToken = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()?.graphql_token ?: ""
                SettingHelper.getInstance().writeString(SettingsKeys.Customer_Graph_Token, graphToken)

                val application = activity!!.application
                (application as KinesisApplication).setFlutterEngine(userDetails.default_customer)
                NavigateTo(Fragments.Main_Menu)
            }
        }

        SettingHelper.getInstance().writeBool(SettingsKeys.Logged_In, true)
    }

    override fun parseSuccess(response: String) {

        log.LogLongEntry(response)

        userModel = gson.fromJson(response, LoginModel::class.java)
        // The user is stored or updated before the success flag is checked.
        val uiUser = userModel.UpdateOrAdd()

        // A login counts only when the success flag is true and UpdateOrAdd returned a user.
        if (userModel.success && uiUser != null) {
            tryToLogIn(uiUser)
        } else {
            // A failed login from the splash screen goes to the login screen, while anywhere else
            // it shows LoginRefusedRunnable instead.
            if (fragmentID == Fragments.Splash_Fragment)
                NavigateTo(Fragments.Login_Fragment)
            else mActivity?.runOnUiThread (LoginRefusedRunnable(mActivity!!))
        }

        // The base handling runs after the login routing above.
        super.parseSuccess(response)

    }

    override fun parseFailure(response: Response) {
        Log.e("WRD", "Failure: got response " + response.code())
        super.parseFailure(response)
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)
    }

    override fun PostVehicleCall() {

    }

    fun AttemptLogin(basicToken: String) {
        if (mActivity != null) {
            val url: String? = urlConstructor.login(mActivity!!.packageName)
            // No request is sent when the login URL cannot be built.
            if (url != null) {
                GetNetworkRequest(url, basicToken)
            }
        }
    }

    override fun invalidToken() {
        if (mActivity != null) {
            mActivity!!.runOnUiThread (InvalidTokenRunnable(mActivity!!, this))
        }
    }

}
