/*
 * Groups VideoEvent entries with a serviceId; number_of_events is separate, so nothing ties it to
 * high_events.size.
 */
package com.ixlavio.kinesis.models

import java.util.ArrayList

class VideoEventsCategory {
    var number_of_events = 0

    var high_events = ArrayList<VideoEvent>()

    var serviceId = ""
}
