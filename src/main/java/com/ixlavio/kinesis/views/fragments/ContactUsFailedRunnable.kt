package com.ixlavio.kinesis.views.fragments

import android.widget.Toast
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.views.activities.KinesisActivity

/** Tells the user the contact request could not be sent. */
class ContactUsFailedRunnable(val activity: KinesisActivity) : Runnable {

    /**
     * A toast needs a looper thread, so run this on the UI thread, for example through
     * runOnUiThread.
     */
    override fun run() {
        Toast.makeText(activity, R.string.contact_us_failed, Toast.LENGTH_LONG).show()
    }
}
