package com.ixlavio.kinesis.animations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

import com.ixlavio.kinesis.helperclasses.DisplayHelper

/**
 * A ring of the given size and thickness (both scaled for the screen) drawn clockwise from the
 * top over angle degrees, 360 being a full ring.
 */
class Circle(context: Context?, colour: Int, size: Int, thickness: Int) : View(context) {

    private val scaledSize = DisplayHelper.instance.scaleIt(size)
    private val strokeWidth = DisplayHelper.instance.scaleIt(thickness).toFloat()
    /**
     * A stroke is centred on its path, so the arc is inset by half the stroke on each side or the
     * outer half would be clipped. Example: size 100 px and stroke 10 px give a rect from 5 to 95.
     */
    private val rect = RectF(strokeWidth / 2, strokeWidth / 2, scaledSize - strokeWidth / 2, scaledSize - strokeWidth / 2)

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@Circle.strokeWidth
        color = colour
    }

    var angle: Float = 0f
        set(value) {
            field = value
            // Setting angle redraws at once, so an animator driving angle animates the ring.
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored, so the view is always scaledSize square.
        setMeasuredDimension(scaledSize, scaledSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // -90 starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(rect, -90f, angle, false, paint)
    }
}
