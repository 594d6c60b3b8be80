/*
 * Shows the splash logo, an optional Lottie spinner and the app version, then decides where to go
 * once the logo animation ends. onCreateView wires the views and starts the logo animation, and
 * the animation's end callback calls logIn. logIn either replays stored credentials through
 * AttemptLogin or opens the login screen. The shows_splash_spinner boolean resource decides
 * whether the spinner stays visible.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseLoginFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.LoginHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper

class SplashFragment : BaseLoginFragment(){
    private var logoView: ImageView? = null
    private var animationView: LottieAnimationView? = null
    /**
     * Holds the value from LoginHelper().auth when logIn takes the stored-credentials path, and
     * stays empty until then.
     */
    var auth= ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        logoView = rootView?.findViewById(R.id.splash_screen_logo)
        animationView = rootView?.findViewById<LottieAnimationView>(R.id.splash_view) as LottieAnimationView
        logoView?.fsShow()
        animationView?.fsShow()
        // Lottie loads the images its animation references from this assets folder.
        animationView?.setImageAssetsFolder("images/velsplash/")

        val versionText=rootView.findViewById(R.id.version) as TextView
        versionText.fsShow()
        versionText.text=versionInfo

        // Started before the spinner check, so the logo animation, and the logIn call it leads to,
        // runs whether or not the spinner is shown.
        CreateLogoAnimation()

        // When the resource is false, the Lottie animation is cancelled and GONE removes its view
        // from the layout.
        if (!this.getResources().getBoolean(R.bool.shows_splash_spinner)) {
            animationView?.cancelAnimation()
            animationView?.visibility = View.GONE
        }
        return rootView
    }

    fun logIn(){
        val login = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Login)
        val pass = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Pass)
        // All three must hold: the Logged_In flag is set and both the stored login and the stored
        // password are non-blank. Any miss sends the user to the login screen.
        if (SettingHelper.instance.readBoolean(SettingsConstants.SettingsKeys.Logged_In) && !login.isBlank() && !pass.isBlank()){
            auth = LoginHelper().auth(login, pass)
            AttemptLogin(auth)
            // The spinner is stopped only on this path; the else branch leaves through NavigateTo.
            stopSpinner()
        } else {
            NavigateTo(Fragments.Login_Fragment)
        }
    }


    fun CreateLogoAnimation(){
        logoView?.visibility=View.VISIBLE
        val anim = AnimationUtils.loadAnimation(context, R.anim.logo)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            // Login starts only when the logo animation finishes, so the animation's duration sets
            // how long the splash lasts.
            override fun onAnimationEnd(animation: Animation) {
                logIn()
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        logoView?.startAnimation(anim)
    }

    /**
     * Builds "Version:" followed directly by the package versionName. Any lookup failure appends
     * "Unknown", and with no activity attached only "Version:" is returned.
     */
    val versionInfo: String
        get() {
            var info = "Version:"
            activity?.let {
                try {
                    info += it.applicationContext.packageManager
                        .getPackageInfo(it.applicationContext.packageName, 0).versionName
                } catch (e: Exception) {
                    info += "Unknown"
                }
            }
            return info
        }


    companion object {
        /**
         * Stores the fragment id on the instance and its ordinal in the arguments under key
         * "index".
         */
        fun newInstance(index :Fragments): SplashFragment {
            val fragment = SplashFragment()
            fragment.fragmentID=index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

}
