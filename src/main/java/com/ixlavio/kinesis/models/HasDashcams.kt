/*
 * Success flag plus a DashcamResponse that stays null until assigned.
 */
package com.ixlavio.kinesis.models

class HasDashcams {
    var data: DashcamResponse? = null
    var success = false
}
