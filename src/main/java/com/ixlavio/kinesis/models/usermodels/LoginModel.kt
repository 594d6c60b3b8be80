/*
 * Turns a login response into stored user state. On success it sets the request token, takes the
 * first customer's id and, when there is exactly one customer, selects it at once with permission
 * flags built from the permission strings. It then writes the profile fields to settings, saves
 * the User and all customers in the background, and returns the User. On failure it logs the
 * detail, runs a no-success callable in the background and returns null. Each background job is
 * started and not awaited, so the returned value comes back before those writes finish.
 */
package com.ixlavio.kinesis.models.usermodels

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.SelectNewCustomer

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

/**
 * token, detail, permissions and success have defaults, so a response that omits them still
 * builds, but user_config must always be present.
 */
data class LoginModel(val token: String = "",
        val detail: String = "",
                      val user_config: UserModel,
        val permissions: ArrayList<String> = arrayListOf(),
                      val success: Boolean = false) {
    fun UpdateOrAdd(): User? {
        return if (success) {
            // The stored value is the token with a "Token " prefix, so "abc123" becomes "Token
            // abc123".
            URLConstructor.constructor.setUserToken("Token " + token)

            // Two or more customers means the user must still choose one; with 3 customers this is
            // true, with 1 it is false. The same value is stored on the User.
            val moreCustomers: Boolean = user_config.customer_list.size >= 2
            // Stays empty when the customer list is empty, so the User then holds an empty
            // customer id.
            var customerId: String = ""
            var groupLive = false
            var groupDriverP = false

            var groupHistory = false
            var groupManage = false

            if (user_config.customer_list != null && user_config.customer_list.size > 0) {
                // The first customer's id is stored even when there are several, but that customer
                // is only selected in the single-customer branch below.
                customerId = user_config.customer_list[0].customer_id
                // With a single customer it is selected straight away
                if (moreCustomers == false) {
                    // Only the four listed strings set a flag; any other string is ignored, and a
                    // repeated string just sets the same flag again.
                    for(p in permissions) {
                        when(p) {
                            "can_access_live_map" -> groupLive = true
                            "can_access_journey_history" -> groupHistory = true
                            "can_access_driver_performance" -> groupDriverP = true
                            "can_manage_kinesis_groups" -> groupManage = true
                        }
                    }
                    val item = user_config.customer_list[0]
                    SelectNewCustomer(Customer(item.customer_id,
                            item.customer_name, item.kinesis_cust_service_tel_no,
                            item.telematics_fleet_type, item.customer_services_tel_no,
                            item.eroute_app_url,
                            item.graphql_token, item.is_multi_brand_customer,
                            item.show_velos_feature, item.is_kinesis_core_customer,
                            item.country_code,
                            item.show_telematics_mpg_feature, item.features.joinToString(),
                            Date().time, has_live_map = groupLive,
                    has_journey_history = groupHistory,
                    has_driver_performance = groupDriverP,
                            has_group_manage =  groupManage,
                            is_atom_only_customer =  item.is_atom_only_customer))
                }
            }

            // Built after selection so that customerId already holds the first customer's id.
            val user = User(user_config.user_id, user_config.user_first_name,
                    user_config.user_last_name, user_config.user_distance_unit, user_config.user_email,
                    token, customerId, moreCustomers)

            // These settings writes run on the calling thread, before the background save of the
            // User starts.
            SettingHelper.instance.writeInt(SettingsConstants.SettingsKeys.User_ID,
                    user_config.user_id)
            SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.First_Name,
                    user_config.user_first_name)
            SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Surname,
                    user_config.user_last_name)
            SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Email_Address,
                    user_config.user_email)
            SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Distance_Unit,
                    user_config.user_distance_unit.toString())

            // The callable's result is discarded and errors have no handler here, so the caller
            // gets the User before the save completes.
            Single.fromCallable(UserUpdateCallable(user))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe()
            // Writes every customer, including one already selected above, with the same
            // permission flags.
            user_config.writeCustomers(permissions)
            user
        } else {
            // detail carries the response's message into the log.
            LoggingService.sharedService.LogError("No success recieved: $detail")
            Single.fromCallable(NoSuccessCallable())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe()
            // A null return is how the caller learns that the login did not succeed.
            null
        }
    }
}
