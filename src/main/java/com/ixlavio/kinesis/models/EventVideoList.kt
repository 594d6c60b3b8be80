/*
 * Holds a success flag, a VideoEventsCategory list and a detail string, all empty by default.
 */
package com.ixlavio.kinesis.models

import java.util.ArrayList

class EventVideoList {
    var success = false
    var data = ArrayList<VideoEventsCategory>()
    var detail =""
}
