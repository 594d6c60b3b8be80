/*
 * Shows the data-rights screen. onCreateView inflates the layout and passes the title and text
 * views to fsShow. newInstance records the screen's Fragments value both in fragmentID and as its
 * ordinal under "index" in the arguments bundle.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow

/**
 * Explains the user's data rights (GDPR); reached from the login screen, and the nav bar's close
 * button returns to login.
 */
class GDPRFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_gdpr, container, false)
        // The safe calls skip fsShow when the layout has no view with that id.
        rootView.findViewById<TextView>(R.id.gdpr_title)?.fsShow()
        rootView.findViewById<TextView>(R.id.gdpr_text)?.fsShow()
        return rootView
    }

    companion object {
        /**
         * Every screen is built this way, so the fragment's identity is available both as a field
         * and from its arguments.
         */
        fun newInstance(index: Fragments): GDPRFragment {
            val fragment = GDPRFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
