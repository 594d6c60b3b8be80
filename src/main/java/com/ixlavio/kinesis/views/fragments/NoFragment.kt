/*
 * Shows a plain placeholder layout with no views wired up. newInstance sets the Fragments value it
 * stands in for as fragmentID and stores its ordinal under "index" in the arguments, so whichever
 * screen lacked its own page is still identified.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments

/**
 * Fallback screen for a Fragments value that has no screen of its own.
 */
class NoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_no_fragment, container, false)
    }

    companion object {
        /**
         * The index passed is the screen that was asked for, not a value of its own.
         */
        fun newInstance(index: Fragments): NoFragment {
            val fragment = NoFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
