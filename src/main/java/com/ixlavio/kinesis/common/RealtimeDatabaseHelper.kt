/*
 * Keeps a per-user, per-customer map of notification keys to UTC timestamps in Firebase Realtime
 * Database, mirrors it in currentNode, and pings a weakly held observer after each change.
 * Construction starts getLatestNode, which signs in anonymously and loads the node once. add signs
 * in, writes one key plus modified_date, patches the in-memory copy, then notifies. Both build the
 * same path, so every session without a current customer shares the node for id 0.
 */
package com.ixlavio.kinesis.common

import android.content.ContentValues
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class RealtimeDatabaseHelper(observer: RealtimeDatabaseObserver) {
    val ref: DatabaseReference = FirebaseDatabase.getInstance().getReference()
    val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Held weakly so this helper does not keep the observer alive; once it is collected, refresh
     * calls are silently skipped.
     */
    var mObserver: WeakReference<RealtimeDatabaseObserver> = WeakReference<RealtimeDatabaseObserver>(observer)
    /**
     * Mirror of the node's children, keys such as notification_key_5 mapped to formatted UTC
     * times; empty until the first load finishes.
     */
    var currentNode = mapOf<String,String>()

    init {
        // The load is asynchronous, so currentNode is still empty right after construction and
        // callers learn of the result through refreshTotals.
        getLatestNode()
    }

    fun add(notificationKey: Int) {
        auth.signInAnonymously().addOnCompleteListener({ task ->
            val customer = CoreVehicleDriverHelper.getInstance()?.GetCurrentCustomer()
            // With no current customer the path falls back to id 0, giving /notifications/<user
            // id>/0/.
            val customerId = customer?.customer_id ?: 0

            val node = "/notifications/" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID) + "/" + customerId + "/"
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Formatting in UTC keeps the stored strings comparable across devices in different
            // time zones.
            df.timeZone = TimeZone.getTimeZone("UTC")
            val modified_date = df.format(Date())
            // Only these two keys are written, so keys stored but not yet loaded by getLatestNode
            // are kept.
            val current = mutableMapOf<String, Any>()
            current["modified_date"] = modified_date
            current["notification_key_${notificationKey}"] = modified_date
            // The write is asynchronous; the local copy below is updated without waiting for the
            // server to confirm it.
            ref.child(node).updateChildren(current)

            val currentInMemory = currentNode.toMutableMap()
            currentInMemory["notification_key_${notificationKey}"] = modified_date
            // currentNode is swapped for a new map rather than changed in place, so anyone holding
            // the previous map sees it unchanged.
            currentNode = currentInMemory

            refreshTotals()
        })
    }

    private fun refreshTotals() {
        // Tell the observer to refresh its totals
        val observer = mObserver.get()
        observer?.refreshTotals()
    }

    fun getLatestNode() {
        auth.signInAnonymously().addOnCompleteListener({ task ->
            val customer = CoreVehicleDriverHelper.getInstance()?.GetCurrentCustomer()
            val customerId = customer?.customer_id ?: 0

            val node = "/notifications/" + SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID) + "/" + customerId + "/"
            // The observer is resolved here, before the read starts, and this reference is the one
            // notified in onDataChange.
            val observer = mObserver.get()
            ref.child(node).addListenerForSingleValueEvent(
                    object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // When the node does not exist, currentNode keeps its previous value
                            // but the observer is still told to refresh.
                            if (dataSnapshot.exists())
                                // Every value is read as a string, which matches the timestamp
                                // strings add writes.
                                currentNode = dataSnapshot.getValue() as Map<String,String>
                            observer?.refreshTotals()
                        }

                        override fun onCancelled(error: DatabaseError) {
                            // A cancelled read only logs; the observer is not notified.
                            Log.e(ContentValues.TAG, "onCancelled: Failed to read user!")
                        }
                    })
        })
    }
}
