/*
 * Holds the user profile with its customer list. writeCustomers turns each CustomerModel into a
 * Customer entity carrying permission flags shared by all of them, then saves the whole list in
 * one background job.
 */
package com.ixlavio.kinesis.models.usermodels

import com.ixlavio.kinesis.database.entities.Customer

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

data class UserModel(val user_id: Int, val user_first_name: String = "", val user_last_name: String = "", val user_distance_unit: Int, val user_email: String = "",  val customer_list: List<CustomerModel> = listOf()) {

    /**
     * permissions holds permission strings; the same four flags are applied to every customer, so
     * permissions are not per customer.
     */
    fun writeCustomers(permissions: ArrayList<String>) {
        // Collected first so that a single callable writes every customer in one batch.
        val customers = ArrayList<Customer>()
        var groupLive = false
        var groupDriverP = false

        var groupHistory = false
        var groupManage = false
        // An empty permission list leaves all four flags false; strings other than the four below
        // are ignored.
        for(p in permissions) {
            when(p) {
                "can_access_live_map" -> groupLive = true
                "can_access_journey_history" -> groupHistory = true
                "can_access_driver_performance" -> groupDriverP = true
                "can_manage_kinesis_groups" -> groupManage = true
            }
        }
        // An empty customer_list still leads to a write, with an empty list.
        for(item in customer_list) {
            customers.add(
                    Customer(item.customer_id, item.customer_name, item.kinesis_cust_service_tel_no,
                            item.telematics_fleet_type, item.customer_services_tel_no,
                            item.eroute_app_url,
                            item.graphql_token, item.is_multi_brand_customer,
                            item.show_velos_feature, item.is_kinesis_core_customer,
                            item.country_code,
                            item.show_telematics_mpg_feature, item.features.joinToString(),
                            Date().time, groupLive, groupHistory, groupDriverP, groupManage,
                            item.is_atom_only_customer)
            )
        }
        // Fire-and-forget: the method returns before the write ends, and the result is discarded.
        Single.fromCallable(CustomerWriteCallable(customers))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread()).subscribe()
    }
}
