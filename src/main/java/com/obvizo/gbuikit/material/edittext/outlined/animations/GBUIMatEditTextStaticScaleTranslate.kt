/*
 * Sets the label's position and text size at once, with a zero duration. When a dimension is
 * given, the label is lifted by its height and set to the scaled hint size. Without one, it goes
 * back to translation 0 and viewTextSize.
 */
package com.obvizo.gbuikit.material.edittext.outlined.animations

import android.view.View
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.animations.GBUIBaseAnimation
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.utils.GBUIDimension
import com.obvizo.gbuikit.utils.GBUiUtils
import java.lang.ref.WeakReference

class GBUIMatEditTextStaticScaleTranslate(labelDim: GBUIDimension?): GBUIBaseAnimation(0) {

    //region CONSTRUCTORS

    constructor(): this(null)

    //endregion


    //region PROPERTIES

    private val labelDim: GBUIDimension? = labelDim

    //endregion


    //region PLAY

    override fun play(target: WeakReference<View>) {
        val view = target.get()

        if(view is GBUITextView) {

            var translate = 0.0f
            var size = view.viewTextSize

            // A null labelDim, as from the no-argument constructor, keeps the resting values. For
            // example, h = 40 gives translationY = -40.
            if(this.labelDim != null) {
                translate = -this.labelDim.h.toFloat()
                size = GBUiUtils.convertPxToSp(view.context, view.resources.getDimensionPixelSize(R.dimen.gb_matedittext_scaled_hint_textsize))
            }

            view.translationY = translate
            // The size is applied directly, with no animator.
            view.animTextSize(size)
        }
    }

    //endregion
}
