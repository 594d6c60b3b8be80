package com.ixlavio.kinesis.models.directions

import com.google.gson.annotations.SerializedName

/**
 * The answer of the geocode endpoint (Gson model): the address lines, and the parts used when
 * the lines read "Not Available".
 */
class Address {
    var address: ArrayList<String> = ArrayList()
    var street: String = ""
    var town: String = ""
    /**
     * The JSON key stays "post_code" if the property is renamed.
     */
    @SerializedName("post_code")
    var postCode: String = ""
    var country: String = ""
}
