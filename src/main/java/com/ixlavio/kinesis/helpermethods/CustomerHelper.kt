/*
 * Switches the app to a newly selected customer. It first clears stored vehicles, then writes the
 * customer's display phone number, graph token and international phone number into settings. After
 * that it clears customer data, points the vehicle/driver helper at the new customer's name and
 * id, and flags the map to zoom to the fleet.
 */
package com.ixlavio.kinesis.helpermethods

import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper

fun SelectNewCustomer(customer: Customer) {
    SettingHelper.getInstance().RemoveAllVehicles()
    var customersTelephone = customer.kinesis_cust_service_tel_no
    // A null or blank service number falls back to customer_services_tel_no.
    if (customersTelephone.isNullOrBlank()) {
        customersTelephone = customer.customer_services_tel_no
    }
    // The display value is saved before the trunk digit is stripped below, so it keeps the local
    // form, such as 01234567890.
    SettingHelper.getInstance()
            .writeString(
                    SettingsConstants.SettingsKeys.Customer_Services_Phone_Display,
                    customersTelephone)
    SettingHelper.getInstance()
            .writeString(
                    SettingsConstants.SettingsKeys.Customer_Graph_Token,
                    customer.graphql_token)
    // For these country codes the leading trunk 0 of the number is dropped
    when (customer.country_code) {
        "33", "32", "44", "49" -> customersTelephone =
                customersTelephone!!.substring(1)
    }
    // Country code "44" with "01234567890" gives "+44" + "1234567890".
    val phoneNumber = "+" + customer.country_code + customersTelephone
    SettingHelper.getInstance()
            .writeString(SettingsConstants.SettingsKeys.Customer_Services_Phone, phoneNumber)
    SettingHelper.getInstance().ClearCustomerData()
    CoreVehicleDriverHelper.getInstance().SetCurrentCustomerName(customer.customer_name)
    CoreVehicleDriverHelper.getInstance().SetCurrentCustomer(customer.customer_id)
    CoreVehicleDriverHelper.getInstance().zoomMapToFleet = true
}
