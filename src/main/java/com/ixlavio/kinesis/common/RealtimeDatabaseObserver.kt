/*
 * Callback through which RealtimeDatabaseHelper reports that stored notification data changed.
 */
package com.ixlavio.kinesis.common

interface RealtimeDatabaseObserver {
    fun refreshTotals()
}
