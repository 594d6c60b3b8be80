package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.EditText
import com.ixlavio.kinesis.R

/**
 * EditText that marks an error by tinting its background instead of showing the error popup and
 * icon, so forms can flag a field with an empty message.
 */
class ErrorlessEditText : EditText {

    private var errorText: CharSequence? = null
    private var normalBackground: Drawable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Both overloads are overridden so no call path reaches the base popup.
     */
    override fun setError(error: CharSequence?) {
        setError(error, null)
    }

    override fun setError(error: CharSequence?, icon: Drawable?) {
        // The background is saved only on the first error. Saving it again while flagged would
        // store the red one and lose the original. Clearing when nothing is flagged does nothing.
        if (error != null && errorText == null) {
            normalBackground = background
            setBackgroundColor(context.resources.getColor(R.color.light_red))
        } else if (error == null && errorText != null) {
            background = normalBackground
        }
        // Only null clears the error, so an empty message still flags the field.
        errorText = error
    }

    /**
     * The stored text is returned because the base's own error is never set.
     */
    override fun getError(): CharSequence? {
        return errorText
    }
}
