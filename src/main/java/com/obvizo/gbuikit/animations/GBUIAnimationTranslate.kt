/*
 * Slides a view by animating translationX and translationY to fixed end offsets with two
 * ObjectAnimators started together and sharing one duration. Offsets are relative to the view's
 * layout position, and motion starts from whatever translation it currently has.
 */
package com.obvizo.gbuikit.animations

import android.animation.ObjectAnimator
import android.view.View

import java.lang.ref.WeakReference

open class GBUIAnimationTranslate(val translateX : Float, val translateY : Float, duration : Int) : GBUIBaseAnimation(duration) {
    /**
     * One value sets both axes, so (30f, 500) moves 30 pixels right and down over 500 ms.
     */
    constructor(translate : Float, duration: Int) : this(translate, translate, duration)
    constructor(translate : Float) : this(translate, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)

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

    override fun play(target: WeakReference<View>) {
        if(target.get() != null) {
            this.translateX(target.get()!!).start()
            this.translateY(target.get()!!).start()
        }
    }
}
