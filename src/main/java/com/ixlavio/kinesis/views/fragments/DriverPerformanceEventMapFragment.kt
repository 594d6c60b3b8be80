package com.ixlavio.kinesis.views.fragments

import android.view.View
import android.view.ViewTreeObserver

// Runs f once the view has been laid out with a non-zero size
inline fun View.afterMeasured(crossinline f: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes with zero size are ignored, so the listener stays until a real size
            // appears and then fires only once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
