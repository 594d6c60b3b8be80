/*
 * Holds one customer's account details and feature switches as a single value; every property has
 * a default, so an instance can be built with no arguments, and only the fields that are passed
 * override them.
 */
package com.ixlavio.kinesis.models.usermodels

/**
 * The four has_ flags are var and features is a mutable list, so these can change after
 * construction; equals and hashCode include them, and copy() shares the same features list.
 */
data class CustomerModel(
    val customer_name: String = "",
    val customer_id: String = "",
    val kinesis_cust_service_tel_no: String = "",
    val telematics_fleet_type: Int  = 0,
    val customer_services_tel_no: String = "",
    val eroute_app_url: String = "",
    val graphql_token: String = "",
    val is_multi_brand_customer: Boolean = false,
    val show_velos_feature: Boolean = false,
    val is_kinesis_core_customer: Boolean = false,
    val country_code: String = "44",
    val show_telematics_mpg_feature: Boolean = false,
    val features: MutableList<String> = mutableListOf(),
    var has_live_map : Boolean = false,
    var has_journey_history : Boolean = false,
    var has_driver_performance : Boolean = false,
    var has_group_manage : Boolean = false,
    val is_atom_only_customer: Boolean = false
)
