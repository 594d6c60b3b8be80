/*
 * Drives a fingerprint prompt: startListening hands this object to FingerprintManagerCompat as its
 * authentication callback, and the overridden callbacks change the icon, the status text and its
 * color. Help messages and failed matches show a warning that the shared reset runnable turns back
 * into the touch hint after 1600 ms. Success shows a check and calls Callback.onAuthenticated
 * after 1300 ms, and a hard error calls Callback.onError after 1600 ms. Calling stopListening
 * cancels the scan and sets selfCancelled, which keeps later errors from reaching the screen or
 * the callback until the next startListening.
 */
package com.ixlavio.kinesis.fingerprint

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.ixlavio.kinesis.R

class FingerprintController(private val fingerprintManager: FingerprintManagerCompat, private val callback: Callback, private val title: TextView, private val subtitle: TextView, private val errorText: TextView, private val icon: ImageView, val closeButton: Button) : FingerprintManagerCompat.AuthenticationCallback() {

    private var cancellationSignal: CancellationSignal? = null
    /**
     * Set only by stopListening and cleared by startListening, so errors that arrive in between
     * are ignored.
     */
    private var selfCancelled: Boolean = false

    private val isFingerprintAuthAvailable: Boolean
        get() = fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()

    /**
     * Shared by every path that shows a status, so it can be removed and reposted; restores the
     * hint color, the touch text and the fingerprint icon.
     */
    private val resetErrorTextRunnable = object : Runnable{
        override fun run() {
            errorText.setTextColor(ContextCompat.getColor(context,
                    R.color.hint_color))
            errorText.text = context.getString(R.string.touch_sensor)
            icon.setImageResource(R.drawable.ic_fingerprint_white_24dp)
        }
    }

    private val context: Context
        get() = errorText.context

    companion object {
        private var ERROR_TIMEOUT_MILLIS: Long = 1600
        private var SUCCESS_DELAY_MILLIS: Long = 1300
    }

    /**
     * Posted rather than run directly, so the hint is applied once the view's queue runs it.
     */
    init { errorText.post(resetErrorTextRunnable) }

    /**
     * Returns silently when there is no hardware or no enrolled fingerprint, so neither Callback
     * method is ever called in that case.
     */
    fun startListening(cryptoObject: FingerprintManagerCompat.CryptoObject) {
        if (!isFingerprintAuthAvailable) {
            return
        }
        // A new signal is made for each scan, because a cancelled signal cannot be used again.
        cancellationSignal = CancellationSignal()
        selfCancelled = false
        fingerprintManager
                .authenticate(cryptoObject, 0, cancellationSignal, this, null)
    }

    fun stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true
            cancellationSignal?.cancel()
            cancellationSignal = null
        }
    }

    /**
     * The pending reset is removed before the new one is posted, so repeated errors restart the
     * 1600 ms timer instead of clearing the newest message early.
     */
    private fun showError(error: CharSequence?) {
        icon.setImageResource(R.drawable.ic_error_white_24dp)
        errorText.text = error
        errorText.setTextColor(ContextCompat.getColor(errorText.context, R.color.warning_color))
        errorText.removeCallbacks(resetErrorTextRunnable)
        errorText.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS)
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        if (!selfCancelled) {
            showError(errString)
            // Uses the same 1600 ms delay as the reset, so the error stays visible until the
            // callback is called.
            icon.postDelayed({ callback.onError() }, ERROR_TIMEOUT_MILLIS)
        }
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        // Removes any pending reset first, or a reset posted by an earlier error would replace the
        // check icon and success text.
        errorText.removeCallbacks(resetErrorTextRunnable)
        icon.setImageResource(R.drawable.ic_check_white_24dp)
        errorText.setTextColor(ContextCompat.getColor(errorText.context, R.color.success_color))
        errorText.text = errorText.context.getString(R.string.fingerprint_recognized)
        icon.postDelayed({ callback.onAuthenticated() }, SUCCESS_DELAY_MILLIS)
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        showError(helpString)
    }

    override fun onAuthenticationFailed() {
        showError(errorText.context.getString(R.string.fingerprint_not_recognized))
    }

    fun setTitle(title: CharSequence){
        this.title.text = title
    }

    fun setSubtitle(subtitle: CharSequence){
        this.subtitle.text = subtitle
    }

    interface Callback {
        fun onAuthenticated()
        fun onError()
    }
}
