/*
 * Builds request bodies: a form-urlencoded string from a map, a JSON object string from a map, and
 * a JSON search body holding the stored customer id.
 */
package com.ixlavio.kinesis.helpermethods

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.SettingHelper

import java.net.URLEncoder

import org.json.JSONObject

/** Converts a map of parameters into a URL encoded string */
fun getPostDataString(params: HashMap<String, String>): String {
    val result = StringBuilder()
    try {
        var first = true
        for ((key, value) in params) {
            // A pair whose encoded value is empty is skipped entirely, so {"a":"x y","b":""} gives
            // "a=x+y"; HashMap iteration order decides the pair order.
            val encodedValue: String? = URLEncoder.encode(value)
            if ((encodedValue != null) && encodedValue.isNotEmpty()) {
                if (first) first = false else result.append("&")
                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                result.append(encodedValue)
            }
        }
        LoggingService.getSharedService().Log(result.toString())
    } catch (e: Exception) {
        e.message?.let { LoggingService.getSharedService().LogError(it) }
    } finally {
        // Returning from finally yields whatever was appended so far, even if encoding threw
        // partway.
        return result.toString()
    }
}

/** Converts a hash map of params to a JSON string */
fun getPostJSONString(
        params: HashMap<String, String>
): String {
    val json = JSONObject(params)
    return json.toString()
}

/** Compose a JSON search request body */
fun parametersToBody(search: String): String {
    // JSONObject.quote escapes the search text and adds its surrounding quotes; the customer id is
    // read from settings on each call.
    return "{\"customer\":\"${SettingHelper.getInstance().readString(
            SettingsConstants.SettingsKeys.Customer_ID
    )}\",\"search_string\":${JSONObject.quote(search)}}"
}
