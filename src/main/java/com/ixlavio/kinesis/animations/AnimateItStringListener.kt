package com.ixlavio.kinesis.animations

import android.view.animation.Animation

/**
 * Ends a text dial animation (a label such as "-"): the ring colours and label are set again, and
 * when the ring is empty the faint background ring is shown more strongly in colour1.
 */
class AnimateItStringListener(private val backcircle: Circle, private val animatedCircle: AnimatedCircle,
                              private val circle1: Int, private val newValue: String, private val colour1: Int,
                              private val colour2: Int, private val circle2: Int) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        animatedCircle.circle.paint.color = colour1
        backcircle.paint.color = colour1
        animatedCircle.innerCircle.paint.color = colour2
        // The label is set at the end so it replaces whatever text the animation last showed.
        animatedCircle.textView.text = newValue
        // Unlike the numeric listener, only circle1 decides the fade here, because the label is
        // not a number.
        if (circle1 <= 0) {
            JavaValueAnimator.AlphaAnimator(backcircle, 0.6f).start()
        }
        animatedCircle.invalidate()
    }
}
