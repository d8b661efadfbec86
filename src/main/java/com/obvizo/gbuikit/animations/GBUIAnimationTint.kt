/*
 * Animates a TextView's text color from a start color to an end color over the duration; any other
 * view, or a cleared reference, is ignored.
 */
package com.obvizo.gbuikit.animations

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

import com.obvizo.gbuikit.styles.GBUIColor

import java.lang.ref.WeakReference

open class GBUIAnimationTint(val startColor : GBUIColor, val endColor : GBUIColor, duration : Int) : GBUIBaseAnimation(duration) {
    constructor(startColor :GBUIColor, endColor: GBUIColor) : this(startColor, endColor, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)

    override fun play(target: WeakReference<View>) {
        if(target.get() is TextView) {
            val textView = target.get() as TextView
            // ArgbEvaluator blends alpha, red, green and blue separately, so the int colors are
            // interpolated channel by channel rather than as one number.
            val anim = ValueAnimator.ofObject(ArgbEvaluator(), startColor.toInt(), endColor.toInt())
            anim.duration = duration.toLong()
            // Applies the interpolated color to the text on each frame
            anim.addUpdateListener { animator -> textView.setTextColor(animator.animatedValue as Int) }
            anim.start()
        }
    }
}
