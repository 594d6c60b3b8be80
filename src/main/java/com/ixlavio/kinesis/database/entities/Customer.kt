package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.models.usermodels.CustomerModel
import java.util.Date

/**
 * Every field has a default, so a Customer can be built with no arguments. last_updated then takes
 * the creation time in epoch milliseconds, and country_code starts as "44" rather than empty.
 */
data class Customer(
        // ID of customer
        var customer_id: String = "",

        // Name of the Customer
        var customer_name: String = "",

        // Customer Service number (Customer Service Desk)
        var kinesis_cust_service_tel_no: String = "",

        // Type of telematics fleet the customer uses
        var telematics_fleet_type: Int = 0,

        // Customer Services Phone Number
        var customer_services_tel_no: String = "",

        // Url for the application of customer
        var eroute_app_url: String = "",

        // Token to be used with graphql api end point
        var graphql_token: String = "",

        // Whether the customer is a multi brand customer
        var multi_brand_customer: Boolean = false,

        // Whether to show the velos feature
        var show_velos_feature: Boolean = false,

        // Whether the customer is a kinesis core customer
        var kinesis_core_customer: Boolean = false,

        // Country code of the customer
        var country_code: String = "44",

        // Whether to show the telematics mpg feature
        var show_telematics_mpg_feature: Boolean = false,

        // Features of the customer, separated by ", "
        var features: String = "",

        // Timestamp for when the data was last updated
        var last_updated: Long = Date().time,

        // Boolean to allow live map functionality
        var has_live_map: Boolean = false,

        // Boolean to allow journey history functionality
        var has_journey_history: Boolean = false,

        // Boolean to allow driver performance functionality
        var has_driver_performance: Boolean = false,

        // Boolean to allow group manage functionality
        var has_group_manage: Boolean = false,

        // Boolean to indicate if the customer is ATOM_ONLY
        var is_atom_only_customer: Boolean = false

) {
        /**
         * Maps this entity onto a CustomerModel field by field. last_updated is the only field
         * left out, so the model carries no timestamp.
         */
        fun CreateCustomerModel(): CustomerModel {
                // features is split on exactly ", " (comma plus space), so the stored string must
                // use that separator. An empty features string gives a one-element list holding
                // "", not an empty list, and entries joined by a bare "," stay as one element,
                // e.g. "a,b" -> ["a,b"] while "a, b" -> ["a", "b"].
                return CustomerModel(
                        customer_name = customer_name,
                        customer_id = customer_id,
                        kinesis_cust_service_tel_no = kinesis_cust_service_tel_no,
                        telematics_fleet_type = telematics_fleet_type,
                        customer_services_tel_no = customer_services_tel_no,
                        eroute_app_url = eroute_app_url,
                        graphql_token = graphql_token,
                        is_multi_brand_customer = multi_brand_customer,
                        show_velos_feature = show_velos_feature,
                        is_kinesis_core_customer = kinesis_core_customer,
                        country_code = country_code,
                        show_telematics_mpg_feature = show_telematics_mpg_feature,
                        features = features.split(", ").toMutableList(),
                        has_live_map = has_live_map,
                        has_journey_history = has_journey_history,
                        has_driver_performance = has_driver_performance,
                        has_group_manage = has_group_manage,
                        is_atom_only_customer = is_atom_only_customer
                )
        }
}
