package com.ixlavio.kinesis.baseclasses

import android.widget.Toast

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.views.activities.KinesisActivity

/** Rejected token: stop the spinner and send the user back to the login screen. */
class InvalidTokenRunnable(private val activity: KinesisActivity, private val iface: BaseNetworkInterface) : Runnable {
    override fun run() {
        iface.stopSpinner()
        activity.NavigateToFragment(Fragments.Login_Fragment)
    }
}

class NavigateToRunnable(private val activity: KinesisActivity, private val fragment: Fragments) : Runnable {
    override fun run() {
        activity.NavigateToFragment(fragment)
    }
}

/** A request that got no answer: stop the spinner and show the message. */
class ParseFailureRunnable(private val activity: KinesisActivity, private val iface: BaseNetworkInterface, private val error: String) : Runnable {
    /**
     * Toast and fragment navigation need the main thread, so post these runnables there, not into
     * a network callback.
     */
    override fun run() {
        iface.stopSpinner()
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }
}

/** The login answer came back without success: the credentials were refused. */
class LoginRefusedRunnable(private val activity: KinesisActivity) : Runnable {
    override fun run() {
        // This stops the activity's spinner, because the login refusal has no fragment interface
        // to stop.
        activity.stopSpinner()
        showAlert(activity, R.string.app_name, R.string.error_username_password_incorrect)
    }
}
