/*
 * Inflates the menu_button layout into a tappable menu tile whose title, image, badge and lock
 * state come from a MenuModel. setUpView wires up the views, applies the model and installs a
 * click listener. That listener logs an FS event on every tap but forwards menuType.buttonType to
 * the delegate only while the button is unlocked. lockButton and unlockButton change that state at
 * runtime, and subclasses can add views through setUpExtraViews.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

open class KinesisMenuButton : LinearLayout {
    /**
     * The two-argument-plus-delegate constructor replaces this before setUpView runs; the
     * single-argument constructor keeps this default model.
     */
    var menuType: MenuModel = MenuModel()

    lateinit var buttonBack: ImageView
    lateinit var buttonImage: ImageView
    lateinit var buttonText: TextView

    lateinit var badge: TextView
    lateinit var lock: ImageView
    /**
     * Set only through lockButton and unlockButton; the click listener checks it when the tap
     * happens.
     */
    var isLocked = false
    var delegate: MenuItemInterface? = null

    constructor(context: Context) : super(context) {
        setUpView(context)
    }

    constructor(context: Context, tag: MenuModel,
                menuDelegate: MenuItemInterface) : super(context) {
        menuType = tag
        this.delegate = menuDelegate
        setUpView(context)
    }

    internal open fun setUpView(context: Context) {
        val inflater = LayoutInflater.from(context)
        val button = inflater.inflate(R.layout.menu_button, this, false)

        buttonBack = button.findViewById(R.id.button_background)
        buttonText = button.findViewById(R.id.button_text)
        buttonImage = button.findViewById(R.id.button_image)
        badge = button.findViewById(R.id.button_badge)
        lock = button.findViewById(R.id.button_lock)

        FS.addClass(buttonText, "fs-unmask")

        buttonBack.fsShow()
        buttonImage.fsShow()

        if (menuType.badged) {
            badge.visibility = View.VISIBLE
        } else {
            badge.visibility = View.GONE
        }

        if (menuType.locked) {
            lockButton(true)
        } else {
            unlockButton()
        }

        // A value of 0 means unset, so the title and image from the layout are kept.
        if (menuType.menuTitle != 0) {
            buttonText.setText(menuType.menuTitle)
        }
        if (menuType.menuImage != 0) {
            buttonImage.setImageResource(menuType.menuImage)
        }



        addView(button)

        // The listener is on this whole layout, not on the inflated child; the screen name falls
        // back to Main_Menu when there is no delegate.
        setOnClickListener { view ->
            FS.event(context, ("Button"), mapOf(
                    "ScreenName" to AnalyticsHelper.instance.ScreenName(delegate?.fragmentName() ?: Fragments.Main_Menu),
                    "Text" to buttonText.text
            ))
            if (!isLocked) {
                delegate?.buttonPressed(menuType.buttonType)
            }
        }
        setUpExtraViews(button, context)
    }

    /**
     * showLock only controls the lock icon; in either case the button is dimmed to half opacity
     * and stops forwarding taps.
     */
    fun lockButton(showLock: Boolean) {
        if (showLock) {
            lock.visibility = View.VISIBLE
        } else {
            lock.visibility = View.GONE
        }
        buttonBack.alpha = 0.5f
        buttonText.alpha = 0.5f
        buttonImage.alpha = 0.5f
        isLocked = true
    }

    fun unlockButton() {
        lock.visibility = View.GONE
        buttonBack.alpha = 1.0f
        buttonText.alpha = 1.0f
        buttonImage.alpha = 1.0f
        isLocked = false
    }

    /**
     * Called last in setUpView with the inflated view. Because it runs from the base constructor,
     * an override runs before the subclass's own property initializers.
     */
    open fun setUpExtraViews(view : View?, context : Context) {}

}
