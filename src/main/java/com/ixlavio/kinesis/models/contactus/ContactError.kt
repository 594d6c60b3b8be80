package com.ixlavio.kinesis.models.contactus

/**
 * Field errors of a rejected contact request, keyed by the request field; a field without an
 * error is null.
 */
class ContactError {
    var contact_number: List<String>? = null
    var user_id: List<String>? = null
    var comments: List<String>? = null
    var invoice: List<String>? = null

    /**
     * Fields without an error print as null, so all four always appear.
     */
    override fun toString(): String {
        return "ContactError(contact_number=$contact_number, user_id=$user_id, comments=$comments, invoice=$invoice)"
    }
}
