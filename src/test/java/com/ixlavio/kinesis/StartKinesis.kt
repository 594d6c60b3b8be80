/*
 * Runs KinesisActivity in Robolectric against a Backend listening on port 8089 and prints the
 * screen twice: once after create and start, and again after resume, visible and five seconds of
 * main-looper time. The second dump shows whatever fragment and text the activity moved to while
 * queued main-thread work ran. The backend is stopped at the end.
 */
package com.ixlavio.kinesis

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: the host's part only. Starts the backend stand-in on the port that
 * R.string.server_live names, launches KinesisActivity under Robolectric and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartKinesis {
    @Test
    fun start() {
        val backend = Backend(8089)
        backend.start()
        val controller = Robolectric.buildActivity(KinesisActivity::class.java).create().start()
        val activity = controller.get()
        show(activity)
        controller.resume().visible()
        // Advances the paused main looper by five seconds of simulated time, so posted and delayed
        // work runs before the second dump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        show(activity)
        backend.stop()
    }

    private fun show(activity: KinesisActivity) {
        // The header names the fragment class in R.id.content, or prints null when no fragment is
        // there.
        println("---- " + activity.supportFragmentManager.findFragmentById(R.id.content)?.javaClass?.simpleName + " ----")
        fun walk(v: View) {
            // Hidden views and all of their children are skipped, so only visible text is printed,
            // in depth-first child order.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) println(v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
