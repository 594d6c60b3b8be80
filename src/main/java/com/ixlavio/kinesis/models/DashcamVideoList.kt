/*
 * Pairs a success flag with a list of Dashcam records.
 */
package com.ixlavio.kinesis.models

import java.util.ArrayList

class DashcamVideoList {
    var success = false
    var data = ArrayList<Dashcam>()
}
