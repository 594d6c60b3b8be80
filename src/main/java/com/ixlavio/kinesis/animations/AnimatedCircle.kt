/*
 * Builds a square composite view: a transparent RelativeLayout stacks a dim full background ring,
 * a main ring and a smaller inset inner ring, with a centred label and an optional play image on
 * top. Callers drive it through AnimateIt, DontAnimateIt or UpdatePercentageCircle. Each sets the
 * ring colours, starts CircleAngleAnimation on the rings and updates the label, either by a value
 * animator or as plain text. The shared field `value` holds the last numeric value shown, and the
 * next count animation starts from it. The ring methods do nothing when the view was built with a
 * null context, because then no background ring exists.
 */
package com.ixlavio.kinesis.animations

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToInt

/**
 * `size` is in unscaled units and goes both to DisplayHelper.scaleIt and to each Circle;
 * `thickness` sets the ring width and the inner ring's inset.
 */
class AnimatedCircle(context: Context?, size:Int, fontScaler: Int = 6, includeButton: Boolean = false, thickness:Int = 8) : LinearLayout(context) {
    var value1 = 0
    var value2 = 0

    /**
     * Duration in milliseconds for the ring animations. DontAnimateIt also uses it for the inner
     * ring.
     */
    val animationTime =  2000L

    /**
     * The start point for the next label count animation. The string variant of AnimateIt sets it
     * to -1.
     */
    var value = 0
    var secondValue = 0

    /**
     * Stays null when context is null, and every animation method checks it before doing anything.
     */
    var backcircle:Circle? = null
    var circle:Circle
    var innerCircle: Circle
    var textView: TextView

    var hasButton = false
    var imagebutton: ImageView? = null

    init {
        orientation = HORIZONTAL

        value = 0
        secondValue = 0

        val relativeLayout = RelativeLayout(context)
        relativeLayout.setBackgroundResource(R.color.transparent)

        // The same scaled value is used for width and height, so the ring container is square.
        val scaledRelativeLayoutSize = DisplayHelper.instance.scaleIt(size)
        addView(relativeLayout, scaledRelativeLayoutSize, scaledRelativeLayoutSize)

        if(context != null) {
            // A full 360-degree ring at alpha 0.2 forms the faint track behind the main ring.
            backcircle = Circle(context, ContextCompat.getColor(context, R.color.circle_outline_background), size, thickness)
            backcircle?.angle = 360f
            backcircle?.alpha = 0.2f

            relativeLayout.addView(backcircle)
        }

        // Created with colour 0. The real colour is assigned on each animate call.
        circle = Circle(context, 0, size,thickness)
        relativeLayout.addView(circle)

        // The diameter shrinks by 4*thickness, which leaves 2*thickness on each side; the scaled
        // top and left margins below supply that offset.
        innerCircle = Circle(context, 0, size - thickness*4,thickness)

        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        layoutParams.setMargins(DisplayHelper.instance.scaleIt(thickness*2), DisplayHelper.instance.scaleIt(thickness*2), 0, 0)
        innerCircle.layoutParams = layoutParams
        relativeLayout.addView(innerCircle)


        //Add Text or an image in linear layout
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER
        // The stack fills the ring container, so CENTER gravity places the label over the middle
        // of the rings.
        relativeLayout.addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        textView = TextView(context)
        // Text size in sp is size/fontScaler. For example, size 120 with the default 6 gives 20sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size/fontScaler).toFloat());
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.BLACK)
        textView.text = ""
        textView.fsShow()

        linearLayout.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)


        hasButton = includeButton

        // The spacer is a tenth and the button a fifth of the scaled container size. For a 300 px
        // container that gives a 30 px spacer and a 60 px square button.
        if(hasButton) {
            //Spacer between the text and the play button

            val spacerHeight = scaledRelativeLayoutSize/10
            val spacer = View(context)
            linearLayout.addView(spacer, spacerHeight, spacerHeight)

            imagebutton = ImageView(context)
            imagebutton?.setImageResource(R.drawable.play_button)

            val height = scaledRelativeLayoutSize/5
            imagebutton?.scaleType = ImageView.ScaleType.FIT_XY
            linearLayout.addView(imagebutton, height, height)
        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space and the label does not move.
     * It has no effect when the view was built without a button.
     */
    fun HideButton(shouldHide:Boolean) {

        if(hasButton) {
            if(imagebutton != null) {
                if(shouldHide) {
                    imagebutton?.visibility = View.INVISIBLE
                }
                else {
                    imagebutton?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Overrides the size/fontScaler text size set in init.
     */
    fun FontSize(size:Float = 10f) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * circle1 and circle2 are target angles in degrees. A negative circle2 skips the inner ring
     * animation.
     */
    fun AnimateIt(circle1: Int, colour1: Int, newValue: Int, circle2: Int = 0, colour2: Int = 0) {

        if (backcircle != null) {

            // The background ring is faded back to 0.2 only for a positive newValue, and only if
            // its alpha has risen above 0.2.
            if (newValue > 0 && backcircle!!.alpha > 0.2f) {
                val alphaAnimation = JavaValueAnimator.AlphaAnimator(backcircle!!, 0.2f)
                alphaAnimation.start()
            }

            val anim = CircleAngleAnimation(circle, circle1)
            anim.duration = animationTime
            anim.setAnimationListener(AnimateItListener(backcircle!!,
                    this,newValue,circle1,colour1,colour2, circle2))

            this.circle.paint.color = colour1
            this.backcircle?.paint?.color = colour1
            this.innerCircle.paint.color = colour2

            // One Animation instance is started on both views. Its applyTransformation writes only
            // to `circle`'s angle, so the background ring's angle is not changed by it.
            backcircle?.startAnimation(anim)
            circle.startAnimation(anim)

            if(circle2 >= 0) {
                val animationSmallCircle = CircleAngleAnimation(innerCircle, circle2)
                animationSmallCircle.duration = animationTime
                innerCircle.startAnimation(animationSmallCircle)
            }

            // The animator is built from the old `value` before it is overwritten. Swapping these
            // two lines would make it count from newValue to newValue.
            val objVA = JavaValueAnimator.getValueAnimator(textView, value, newValue)

            value = newValue

            objVA.start()
        }
    }

    /**
     * Same as the numeric AnimateIt, but the main ring jumps at once (duration 0), with no
     * listener and no alpha fade.
     */
    fun DontAnimateIt(circle1: Int, colour1: Int, newValue: Int, circle2: Int = 0, colour2: Int = 0) {

        if (backcircle != null) {

            val anim = CircleAngleAnimation(circle, circle1)
            anim.duration = 0

            this.circle.paint.color = colour1
            backcircle!!.paint.color = colour1
            innerCircle.paint.color = colour2

            backcircle!!.startAnimation(anim)
            circle.startAnimation(anim)

            if(circle2 >= 0) {
                val animationSmallCircle = CircleAngleAnimation(innerCircle, circle2)
                animationSmallCircle.duration = animationTime
                innerCircle.startAnimation(animationSmallCircle)
            }

            val objVA = JavaValueAnimator.getValueAnimator(textView, value, newValue)

            value = newValue

            objVA.start()
        }
    }


    fun AnimateIt(circle1: Int, colour1: Int, newValue: String, circle2: Int = 0, colour2: Int = 0) {

        if (backcircle != null) {

            // Unlike the numeric variant, the fade depends on circle1 rather than on the shown
            // value.
            if (circle1 > 0 && backcircle!!.alpha > 0.2f) {
                val alphaAnimation = JavaValueAnimator.AlphaAnimator(backcircle!!, 0.2f)
                alphaAnimation.start()
            }

            val anim = CircleAngleAnimation(circle, circle1)
            anim.duration = animationTime
            anim.setAnimationListener(AnimateItStringListener(backcircle!!, this, circle1,
                    newValue, colour1, colour2, circle2))

            this.circle.paint.color = colour1
            backcircle!!.paint.color = colour1
            innerCircle.paint.color = colour2

            backcircle!!.startAnimation(anim)
            circle.startAnimation(anim)

            if(circle2 >= 0) {
                val animationSmallCircle = CircleAngleAnimation(innerCircle, circle2)
                animationSmallCircle.duration = animationTime
                innerCircle.startAnimation(animationSmallCircle)
            }

            // Marks that a string is shown, so the next numeric AnimateIt counts up from -1.
            value = -1

            // The label is set directly, with no count animation.
            textView.text = newValue
        }
    }

    /**
     * Touches only the label and leaves the rings and `value` unchanged.
     */
    fun UpdateScore(score: String) {
        val objVA = JavaValueAnimator.getValueIdleAnimator(textView, score)
        objVA.start()
    }

    fun UpdatePercentageCircle(circle1:String, colour1: Int, newValue: String, circle2: String = "", colour2: Int = 0) {

        // An empty value is shown as "-"
        val shownValue = if (newValue.length <= 0) "-" else newValue

        val circle1Int = EventScoreToInt(circle1)
        val circle2Int = EventScoreToInt(circle2)
        // Each string goes through EventScoreToInt. The ring angles are that result times 3.6, so
        // a result of 50 gives 180 degrees.
        val displayValue = EventScoreToInt(newValue)
        // Percentages are mapped onto 360 degrees
        val c1int = (circle1Int * 3.6f).toInt()


        val c2int = (circle2Int * 3.6f).toInt()

        LoggingService.sharedService.Log("circle1: " + circle1 + " newValue: " + newValue
                + " displayValue: " + displayValue + " updatedValue: " + c1int
                + " Value: " + value)

        // A negative first angle animates the main ring to 0 instead. c2int is passed through
        // unchanged, so a negative value there skips the inner ring.
        if(c1int >= 0f) {
            LoggingService.sharedService.Log("Path 1")

            // Takes the numeric count path only for a non-negative displayValue when newValue is
            // not "-". Otherwise the string path shows shownValue.
            if (displayValue >= 0 && !newValue.equals("-")) {
                LoggingService.sharedService.Log("Turn 1")
                this.AnimateIt(c1int, colour1, displayValue,c2int, colour2)
            } else {
                LoggingService.sharedService.Log("Turn 2")
                this.AnimateIt(c1int, colour1, shownValue, c2int, colour2)
            }
        }
        else {
            LoggingService.sharedService.Log("Path 2")
            if (displayValue >= 0 && !newValue.equals("-")) {
                LoggingService.sharedService.Log("Turn 1")
                this.AnimateIt(0, colour1, displayValue,c2int, colour2)
            } else {
                LoggingService.sharedService.Log("Turn 2")
                this.AnimateIt(0, colour1, shownValue, c2int, colour2)
            }
        }
    }
}
