/*
 * Moves a label up by its own height while shrinking its text size to the scaled hint dimension.
 * The translation comes from GBUIAnimationTranslate, which is built here from 0 and the negated
 * label height. play starts that translation and a separate text size ValueAnimator together, and
 * both use the same duration.
 */
package com.obvizo.gbuikit.material.edittext.outlined.animations

import android.animation.ValueAnimator
import android.view.View
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.animations.GBUIAnimationTranslate
import com.obvizo.gbuikit.animations.GBUIBaseAnimation
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.utils.GBUIDimension
import com.obvizo.gbuikit.utils.GBUiUtils
import java.lang.ref.WeakReference

class GBUIMatEditTextAnimationScaleTranslate: GBUIAnimationTranslate {

    //region CONSTRUCTORS

    constructor(labelDim: GBUIDimension, duration: Int) : super(0.0f, -labelDim.h.toFloat(), duration)
    /**
     * Uses the library's default duration.
     */
    constructor(labelDim: GBUIDimension) : this(labelDim, GBUIBaseAnimation.DEFAULT_ANIMATION_DURATION)

    //endregion


    //region PLAY

    override fun play(target: WeakReference<View>) {
        val view = target.get()

        // A cleared reference gives null, which fails the type check, so nothing plays.
        if(view is GBUITextView) {

            this.translateY(view).start()

            // The dimension is read in pixels and converted to sp before it becomes the animator's
            // end value.
            val scaledHintTextSize = GBUiUtils.convertPxToSp(view.context, view.resources.getDimensionPixelSize(R.dimen.gb_matedittext_scaled_hint_textsize))
            val animator = ValueAnimator.ofFloat(view.viewTextSize, scaledHintTextSize)
                    .setDuration(this.duration.toLong())
            // Shrinks the label text size along with the translation
            animator.addUpdateListener { view.animTextSize(animator.animatedValue as Float) }
            animator.start()
        }
    }

    //endregion
}
