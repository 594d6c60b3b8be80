/*
 * Builds a vertical form field: a title TextView of fixed height above an ErrorlessEditText that
 * fills the remaining space. Each constructor calls setUpBox to create both children. Only the
 * (Context, AttributeSet) constructor then calls addAttributes, which needs those children and
 * sets the title text or visibility, the line count and the padding from XML. Text and error reads
 * and writes are passed through to the edit field.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsHide
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper

class ComboEditBox : LinearLayout {

    private var title: TextView? = null
    /**
     * Public so callers can reach the underlying field directly; it is assigned in setUpBox during
     * construction.
     */
    lateinit var edit: ErrorlessEditText

    var titleText: String? = null
    private val backgroundoff = R.drawable.edittext_unselected

    private val backgroundon = R.drawable.edittext_unselected
    private var highlightColour = Color.RED
    private var normalColour = Color.BLACK

    constructor(context: Context) : super(context) {
        setUpBox(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpBox(context)
        // Attributes are applied after setUpBox because addAttributes dereferences title and edit.
        addAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpBox(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setUpBox(context)
    }

    private fun addAttributes(context: Context, attrs: AttributeSet) {
        val attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.ComboEditBox, 0, 0)

        // With no title attribute the id falls back to app_name, so the title shows the app name;
        // setting it to the empty string resource hides the title with GONE instead.
        val titleResource = attributeArray.getResourceId(R.styleable.ComboEditBox_title, R.string.app_name)

        if (titleResource != R.string.empty) {
            title!!.setText(titleResource)
            title!!.visibility = View.VISIBLE
        } else {
            title!!.visibility = View.GONE
        }

        // A lineCount other than 1, say 3, top-aligns the text and replaces the left and right
        // padding from setUpBox with the same scaled 10 on all four sides.
        val lineCount = attributeArray.getInt(R.styleable.ComboEditBox_comboeditlines, 1)
        edit.setMaxLines(lineCount)
        if (lineCount != 1) {
            edit.setGravity(Gravity.TOP or Gravity.START)
            lineCount.apply {
                val p = DisplayHelper.instance.scaleIt(10)
                edit.setPadding(p, p, p, p)
            }
        }

        normalColour = context.resources.getColor(R.color.unhighlighted)
        highlightColour = context.resources.getColor(R.color.unhighlighted)


    }

    fun setUpBox(context: Context) {
        // Used as left and right padding of the edit field; top and bottom stay 0 unless
        // addAttributes replaces them.
        val padding = DisplayHelper.instance.scaleIt(10)
        orientation = LinearLayout.VERTICAL
        title = TextView(context)
        title!!.gravity = Gravity.TOP or Gravity.LEFT
        title!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        title!!.fsShow()

        edit = ErrorlessEditText(context)

        edit.setBackgroundResource(backgroundoff)
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        edit.setPadding(padding, 0, padding, 0)
        // ofcListener is already initialized here, because property initializers run before any
        // secondary constructor body.
        edit.onFocusChangeListener = ofcListener
        // The title gets a fixed scaled height of 25 and is added first, so it sits above the edit
        // field in the vertical layout.
        addView(title!!, ViewGroup.LayoutParams.MATCH_PARENT, DisplayHelper.instance.scaleIt(25))
        addView(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    // Focus changes leave the box's appearance unchanged
    private val ofcListener = View.OnFocusChangeListener { view, b ->
    }

    fun setInputType(type: Int) {
        edit.inputType = type
    }

    fun getText(): String {
        return edit.text.toString()
    }

    val text: String
        @JvmName("getTextValue") get() = edit.text.toString()

    /**
     * The setter forwards to setError, and the getter converts the field's current error to a
     * string, giving null when none is set.
     */
    var error: String?
        @JvmName("getErrorValue") get() = edit.error?.toString()
        @JvmName("setErrorValue") set(value) = setError(value)

    fun setText(text: String) {
        edit.setText(text)
    }

    fun setError(error: String?) {
        edit.setError(error)
    }

    /**
     * Takes a string resource id, not a literal.
     */
    fun setTitle(titleText: Int) {
        title?.setText(titleText)
    }

    /**
     * Passing true calls fsShow on the edit field, and false or no argument calls fsHide; the
     * title is not affected.
     */
    fun showDetailsInFS(shouldShow: Boolean = false) {
        if (shouldShow) {
            edit.fsShow()
        } else {
            edit.fsHide()
        }
    }
}
