package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.ContactsConstants

/**
 * Singleton, reached through getInstance, that holds the current contact query type and an npsID
 * string, and maps the type to a one-letter form code.
 */
class ContactHelper{

    var currentContact: ContactsConstants.ContactQueryTypes = ContactsConstants.ContactQueryTypes.Unknown
    var npsID: String  = ""

    companion object {
        // ContactHelper singleton for all helper methods here.
        private val instance = ContactHelper()
        fun getInstance() : ContactHelper {
            return instance
        } }


    /**
     * Each listed type has its own letter; Unknown and any unlisted type fall to "P", so a fresh
     * instance gives "P".
     */
    fun formType() : String{
        return when(currentContact){
            ContactsConstants.ContactQueryTypes.Request_Devices -> "D"
            ContactsConstants.ContactQueryTypes.Suggest_Feature -> "F"
            ContactsConstants.ContactQueryTypes.Request_Training -> "T"
            ContactsConstants.ContactQueryTypes.Request_Callback -> "C"
            ContactsConstants.ContactQueryTypes.Change_Vehicle -> "V"
            ContactsConstants.ContactQueryTypes.Remove_Device ->  "R"
            ContactsConstants.ContactQueryTypes.Invoice_Query ->  "Q"
            else -> "P"
        }
    }


}
