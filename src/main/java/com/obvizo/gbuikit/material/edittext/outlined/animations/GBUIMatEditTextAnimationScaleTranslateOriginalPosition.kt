/*
 * Reverses the scale-and-translate label animation. It runs the base translation, built from 1.0f,
 * together with a text size animator that goes from the scaled hint size back up to viewTextSize.
 */
package com.obvizo.gbuikit.material.edittext.outlined.animations

import android.animation.ValueAnimator
import android.view.View
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.animations.GBUIAnimationTranslate
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.utils.GBUiUtils
import java.lang.ref.WeakReference

class GBUIMatEditTextAnimationScaleTranslateOriginalPosition: GBUIAnimationTranslate {

    //region CONSTRUCTORS

    constructor(): super(1.0f)

    //endregion


    //region PLAY

    override fun play(target: WeakReference<View>) {
        val view = target.get()

        // Null targets and views other than GBUITextView are skipped without starting either
        // animator.
        if(view is GBUITextView) {

            this.translateY(view).start()

            val scaledHintTextSize = GBUiUtils.convertPxToSp(view.context, view.resources.getDimensionPixelSize(R.dimen.gb_matedittext_scaled_hint_textsize))
            // The range is the reverse of the shrink animation: it starts at the scaled hint size
            // and ends at viewTextSize.
            val animator = ValueAnimator.ofFloat(scaledHintTextSize, view.viewTextSize)
                    .setDuration(this.duration.toLong())
            // Grows the label text size back along with the translation
            animator.addUpdateListener { view.animTextSize(animator.animatedValue as Float) }
            animator.start()
        }
    }

    //endregion
}
