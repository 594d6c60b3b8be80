/*
 * Inflates the contact_customer_services layout into this LinearLayout and shows the customer
 * services phone number, read from settings, as the csbutton text; both text views are marked with
 * fsShow. Tapping the number first calls fsSend with Contact_Us_Menu and then reports Call_Us to
 * the delegate, if one was given.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface

class KinesisCallButton : LinearLayout {
    /**
     * Null when the single-argument constructor is used; a tap then still reaches fsSend but
     * notifies no one.
     */
    var delegate: MenuItemInterface? = null
    lateinit var buttonText: TextView

    constructor(context: Context) : super(context) {
        setUpView(context)
    }

    constructor(context: Context, menuDelegate: MenuItemInterface) : super(context) {
        this.delegate = menuDelegate
        setUpView(context)
    }

    private fun setUpView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false, so the inflated view itself is returned rather than this layout;
        // it is added explicitly at the end.
        val button = inflater.inflate(R.layout.contact_customer_services, this, false)
        buttonText = button.findViewById(R.id.csbutton)
        // The number is read once during setup, so a later change to the stored setting does not
        // reach this view.
        buttonText.text = getPhoneNumber()
        buttonText.fsShow()

        val textCall = button.findViewById<TextView>(R.id.call_text)
        textCall.fsShow()

        buttonText.setOnClickListener({
            buttonText.fsSend(Fragments.Contact_Us_Menu)
            delegate?.buttonPressed(MenuItem.Call_Us)
        })
        addView(button)
    }

    private fun getPhoneNumber(): String {
        return SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_Services_Phone_Display)
    }

}
