/*
 * Lenient accessors over org.json that return a fallback instead of throwing when a key or index
 * is missing or holds the wrong type. Most numeric getters return -1, Booleans false, strings an
 * empty string, arrays a new empty JSONArray and objects null. Callers must treat these values as
 * meaning absent.
 */
package com.ixlavio.kinesis.communications

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An index out of range or a non-numeric entry yields -1f.
 */
fun JFloat(theJO: JSONArray, thefield: Int): Float {
    try {
        return theJO.getDouble(thefield).toFloat()
    } catch (e: JSONException) {
    }

    return (-1.0).toFloat()
}

/**
 * A stored -1.0 cannot be told apart from a missing or unreadable field.
 */
fun JDouble(theJO: JSONObject, thefield: String): Double {
    var ret = -1.0
    if (theJO.has(thefield)) {
        try {
            ret = theJO.getDouble(thefield)
        } catch (e: JSONException) {
        }

    }
    return ret

}


fun JFloat(theJO: JSONObject, thefield: String): Float {
    var ret = -1.0f
    if (theJO.has(thefield)) {
        try {
            ret = theJO.getDouble(thefield).toFloat()
        } catch (e: JSONException) {
        }

    }
    return ret
}


fun JLong(theJO: JSONObject, thefield: String): Long {
    var ret: Long = -1
    if (theJO.has(thefield)) {
        try {
            ret = theJO.getLong(thefield)
        } catch (e: JSONException) {
        }

    }
    return ret
}

/**
 * Any value getBoolean cannot read as a Boolean leaves the result false.
 */
fun JBool(theJO: JSONObject, thefield: String): Boolean {
    var ret = false
    if (theJO.has(thefield)) {
        try {
            ret = theJO.getBoolean(thefield)
        } catch (e: JSONException) {
        }
    }

    return ret
}

/**
 * Only an integer value of 1 gives true; 0, 2 or an unreadable value give false.
 */
fun JBoolFromInt(theJO: JSONObject, thefield: String): Boolean {
    var ret = false
    if (theJO.has(thefield)) {
        try {
            ret = if (theJO.getInt(thefield) == 1) true else false
        } catch (e: JSONException) {
        }

    }
    return ret
}

/**
 * Null covers both a missing key and a value that is not an object.
 */
fun JObject(theJO: JSONObject, thefield: String): JSONObject? {
    var theObject: JSONObject? = null
    if (theJO.has(thefield)) {
        try {
            theObject = theJO.getJSONObject(thefield)
        } catch (e: JSONException) {
        }

    }
    return theObject
}

fun JObject(theJO: JSONArray, theKey: Int): JSONObject? {
    var theObject: JSONObject? = null
    try {
        theObject = theJO.getJSONObject(theKey)
    } catch (e: JSONException) {
    }

    return theObject
}

/**
 * A missing or non-array field yields a fresh empty array, so callers can iterate without a null
 * check.
 */
fun JArray(theJO: JSONObject, thefield: String): JSONArray {
    var theArray = JSONArray()
    if (theJO.has(thefield)) {
        try {
            theArray = theJO.getJSONArray(thefield)
        } catch (e: JSONException) {
        }
    }

    return theArray
}


fun JArray(theJO: JSONArray, thefield: Int): JSONArray {
    var theArray = JSONArray()
    try {
        theArray = theJO.getJSONArray(thefield)
    } catch (e: JSONException) {
    }

    return theArray
}

fun JInt(theJO: JSONArray, thefield: Int): Int {
    try {
        return theJO.getInt(thefield)
    } catch (e: JSONException) {
    }

    return -1
}


/**
 * Unlike the other numeric getters, a missing key gives 0 while a present but unreadable value
 * gives -1.
 */
fun JInt(theJO: JSONObject, thefield: String): Int {
    var ret = 0
    if (theJO.has(thefield)) {
        // Set before the read so that a failed getInt leaves -1 rather than 0.
        ret = -1
        try {
            ret = theJO.getInt(thefield)
        } catch (e: JSONException) {
        }

    }
    return ret

}

fun JString(theJO: JSONObject, thefield: String): String {
    var s = ""
    if (theJO.has(thefield)) {
        try {
            s = theJO.getString(thefield)
        } catch (e: JSONException) {
            // This is the only accessor that prints a stack trace on failure; it still returns an
            // empty string.
            e.printStackTrace()
        }

    }
    return s
}


fun JString(theJO: JSONArray, thefield: Int): String {
    var s = ""
    try {
        s = theJO.getString(thefield)
    } catch (e: JSONException) {
    }

    return s
}
