package com.ixlavio.kinesis.common

import android.content.Context
import android.view.View

/**
 * Session-recording wrapper (FullStory-style). Events are logged; views are tagged with their
 * privacy class ("fs-unmask", "fs-mask", "fs-exclude"), which only a recorder would read.
 */
object FS {

    fun event(context: Context, eventName: String, attributes: Map<String, Any?>) {
        LoggingService.getSharedService().Log("FS event $eventName $attributes")
    }

    @JvmStatic
    fun addClass(view: View?, className: String) {
    }
}
