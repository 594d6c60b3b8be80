/*
 * Shows a server-address editor. On creation, the text field is filled with the current server
 * string from URLConstructor, and the four buttons are wired to their actions. The live and dev
 * buttons only overwrite the field with preset string resources. Update saves the field to
 * URLConstructor and then returns to the login fragment, while cancel returns without saving.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments

class ServerFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     * The button handlers are only attached after it is assigned.
     */
    lateinit var serverFreetext: EditText
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView: View?

        contentView = inflater.inflate(R.layout.fragment_server, container, false)
        contentView?.let {
            serverFreetext = contentView.findViewById(R.id.freetext_server)
            // Prefills the field with the server currently in use, so an untouched update saves
            // the same value back.
            serverFreetext.setText(URLConstructor.constructor.ServerString())
            contentView.findViewById<TextView>(R.id.button_cancel_server)?.setOnClickListener { cancel() }
            contentView.findViewById<TextView>(R.id.button_dev_server)?.setOnClickListener { setDevServer() }
            contentView.findViewById<TextView>(R.id.button_live_server)?.setOnClickListener { setLiveServer() }
            contentView.findViewById<TextView>(R.id.button_update_server)?.setOnClickListener { update() }
        }
        return contentView
    }

    fun setLiveServer() {
        serverFreetext.setText(R.string.server_live)
    }

    fun setDevServer() {
        serverFreetext.setText(R.string.server_development)
    }

    fun cancel() {
        NavigateTo(Fragments.Login_Fragment)
    }

    fun update() {
        // Sends the field's text as typed, whether it was edited by hand or set by a preset
        // button.
        URLConstructor.constructor.updateServer(serverFreetext.text.toString())
        NavigateTo(Fragments.Login_Fragment)
    }

    companion object {

        /**
         * Stores the enum's ordinal under "index" and sets the fragment ID. For example, a
         * constant at ordinal 3 is stored as 3.
         */
        fun newInstance(index: Fragments): ServerFragment {
            val f = ServerFragment()
            val args = Bundle()
            f.setFragmentID(index)
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }


}
