/*
 * Moves and scales a view at once by starting four independent ObjectAnimators, one per property,
 * each with the same duration so they run in parallel and finish together. Every factor and offset
 * is an end value, so motion begins from the view's current scale and translation.
 */
package com.obvizo.gbuikit.animations

import android.animation.ObjectAnimator
import android.view.View

import java.lang.ref.WeakReference

open class GBUIAnimationScaleTranslate(val scaleX : Float, val scaleY : Float, val translateX : Float, val translateY : Float, duration : Int) : GBUIBaseAnimation(duration) {
    constructor(scale : Float, translateX: Float, translateY: Float, duration: Int) : this(scale, scale, translateX, translateY, duration)
    constructor(scale : Float, translateX: Float, translateY: Float) : this(scale, scale, translateX, translateY, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)
    /**
     * One translate value drives both axes, e.g. (1.5f, 20f) scales to 1.5 and shifts 20 pixels
     * right and down over the default 200 ms.
     */
    constructor(scale : Float, translate : Float, duration: Int) : this(scale, scale, translate, translate, duration)
    constructor(scale : Float, translate : Float) : this(scale, translate, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)

    protected open fun translateX(target : View) : ObjectAnimator
    {
        val anim = ObjectAnimator.ofFloat(target, "translationX", translateX)
        anim.duration = duration.toLong()

        return anim
    }

    protected open fun translateY(target : View) : ObjectAnimator
    {
        val anim = ObjectAnimator.ofFloat(target, "translationY", translateY)
        anim.duration = duration.toLong()

        return anim
    }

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
        // Nothing is started once the view has been garbage collected.
        if(target.get() != null) {
            this.translateX(target.get()!!).start()
            this.translateY(target.get()!!).start()
            this.scaleX(target.get()!!).start()
            this.scaleY(target.get()!!).start()
        }
    }
}
