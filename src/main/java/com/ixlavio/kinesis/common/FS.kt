package com.ixlavio.kinesis.common

import android.content.Context
import android.view.View

/**
 * Session-recording wrapper. Events are logged; a view's privacy class ("fs-unmask", "fs-mask",
 * "fs-exclude") is for a recorder, and there is none here, so addClass keeps nothing.
 */
object FS {

    fun event(context: Context, eventName: String, attributes: Map<String, Any?>) {
        // The attributes go to logcat as the map's string form.
        LoggingService.getSharedService().Log("FS event $eventName $attributes")
    }

    /**
     * JvmStatic lets Java call FS.addClass(view, name) without INSTANCE.
     */
    @JvmStatic
    fun addClass(view: View?, className: String) {
    }
}
