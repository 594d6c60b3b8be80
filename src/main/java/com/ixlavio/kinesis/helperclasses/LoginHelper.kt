package com.ixlavio.kinesis.helperclasses

import android.util.Base64

/**
 * Builds the Authorization header value for the login call: HTTP Basic with "user:pass".
 */
class LoginHelper {

    fun auth(user: String, pass: String): String {
        val credentials = "$user:$pass"
        // NO_WRAP keeps the encoded credentials on one line, as a header value needs.
        return "Basic " + Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
