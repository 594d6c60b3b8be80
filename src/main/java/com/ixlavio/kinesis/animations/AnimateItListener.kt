package com.ixlavio.kinesis.animations

import android.view.animation.Animation

/**
 * Ends a numeric dial animation: the ring colours are set again, and a dial with no score
 * (newValue 0 or less) shows its faint background ring more strongly, coloured as the score.
 * AnimateIt fades it back when a score arrives.
 */
class AnimateItListener(private val backcircle: Circle, private val animatedCircle: AnimatedCircle,
                        private val newValue: Int, private val circle1: Int, private val colour1: Int,
                        private val colour2: Int, private val circle2: Int) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        animatedCircle.circle.paint.color = colour1
        backcircle.paint.color = colour1
        animatedCircle.innerCircle.paint.color = colour2
        // The back ring fades to 0.6 alpha over a second only when newValue and circle1 are both 0
        // or less.
        if (newValue <= 0 && circle1 <= 0) {
            JavaValueAnimator.AlphaAnimator(backcircle, 0.6f).start()
        }
        // Changing a Paint colour does not redraw the view, so the redraw is asked for here.
        animatedCircle.invalidate()
    }
}
