/*
 * Scales a view to fixed target factors on both axes, using two ObjectAnimators that share this
 * animation's duration. The factors are end values, so the animation starts from the view's
 * current scale; the single-factor constructors apply one factor to both X and Y.
 */
package com.obvizo.gbuikit.animations

import android.animation.ObjectAnimator
import android.view.View

import java.lang.ref.WeakReference

open class GBUIAnimationScale(val scaleX : Float, val scaleY : Float, duration : Int) : GBUIBaseAnimation(duration) {
    constructor(scale : Float, duration: Int) : this(scale, scale, duration)
    constructor(scale : Float) : this(scale, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)

    protected open fun scaleX(target : View) : ObjectAnimator
    {
        val anim = ObjectAnimator.ofFloat(target, "scaleX", scaleX)
        anim.duration = duration.toLong()

        return anim
    }

    protected open fun scaleY(target : View) : ObjectAnimator
    {
        val anim = ObjectAnimator.ofFloat(target, "scaleY", scaleY)
        anim.duration = duration.toLong()

        return anim
    }

    override fun play(target: WeakReference<View>) {
        // Both animators start together and run in parallel; nothing happens once the view has
        // been collected.
        if(target.get() != null) {
            this.scaleX(target.get()!!).start()
            this.scaleY(target.get()!!).start()
        }
    }
}
