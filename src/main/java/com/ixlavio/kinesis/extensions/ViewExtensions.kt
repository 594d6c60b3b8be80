/*
 * Extension functions that tag a view by passing it and a class name to FS.addClass, or record a
 * "Button" event through FS.event with a fragment's screen name and a label. Each has a @JvmName
 * top-level twin that takes the view as a parameter, for Java callers.
 */
package com.ixlavio.kinesis.extensions

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper

fun View.fsShow() {
    FS.addClass(this,  "fs-unmask")
}

@JvmName("fsShowView")
fun fsShow(view: View) = view.fsShow()

fun View.fsHide() {
    FS.addClass(this, "fs-mask")
}

fun View.fsExclude() {
    FS.addClass(this, "fs-exclude")
}

/**
 * The label is the given text, else the view's own text when it is a TextView or Button, else
 * "TEXT_NEEDED"; other views never use their own contents.
 */
fun View.fsSend(fragment: Fragments, text: String? = null) {

    if(this is TextView) {
        FS.event(this.context, "Button", mapOf(
            "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
            "Text" to (text ?: this.text ?: "TEXT_NEEDED")))
    } else if(this is Button) {
        FS.event(this.context, "Button", mapOf(
            "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
            "Text" to (text ?: this.text ?: "TEXT_NEEDED")))
    } else {
        FS.event(this.context, "Button", mapOf(
            "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragment),
            "Text" to (text ?: "TEXT_NEEDED")))
    }
}

@JvmName("fsSendView")
fun fsSend(view: View, fragment: Fragments, text: String? = null) = view.fsSend(fragment, text)
