/*
 * Drives a Circle's angle linearly from the angle it held at construction to newAngle, requesting
 * layout on each frame.
 */
package com.ixlavio.kinesis.animations

import android.view.animation.Animation
import android.view.animation.Transformation

import com.ixlavio.kinesis.common.LoggingService

class CircleAngleAnimation(private val circle: Circle, newAngle: Int) : Animation() {
    private val oldAngle: Float
    private val newAngle: Float

    init {

        this.oldAngle = circle.angle
        this.newAngle = newAngle.toFloat()

        LoggingService.sharedService.Log("Old: " + this.oldAngle + " - New: " + newAngle)
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // For example, oldAngle 90 and newAngle 270 at interpolatedTime 0.5 give 180.
        val angle = oldAngle + (newAngle - oldAngle) * interpolatedTime


        circle.angle = (angle)
        circle.requestLayout()

    }
}
