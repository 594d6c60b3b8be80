/*
 * Builds the what's-new page. The title and text views are passed to fsShow. The close image both
 * reports the tap through fsSend, labelled "Close" and tagged with this screen's fragmentID, and
 * navigates to the main menu. newInstance sets fragmentID and the "index" argument the same way
 * the other screens do.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow

/**
 * What's new page. The nav bar is hidden on this screen, so it carries its own close button,
 * which returns to the main menu.
 */
class OnboardingFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_onboarding, container, false)
        rootView.findViewById<TextView>(R.id.onboarding_title)?.fsShow()
        rootView.findViewById<TextView>(R.id.onboarding_text)?.fsShow()
        // The safe call leaves the page without a working close control if the layout lacks
        // onboarding_close.
        rootView.findViewById<ImageView>(R.id.onboarding_close)?.setOnClickListener { v ->
            v?.fsSend(fragmentID, "Close")
            NavigateTo(Fragments.Main_Menu)
        }
        return rootView
    }

    companion object {
        fun newInstance(index: Fragments): OnboardingFragment {
            val fragment = OnboardingFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
