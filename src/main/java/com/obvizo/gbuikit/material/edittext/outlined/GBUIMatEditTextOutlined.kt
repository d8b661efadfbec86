/*
 * Styles a material edit text in the outlined form. `init` turns off clipping so the hint label
 * can sit over the border. The style properties give a rounded border, no background and a
 * `GBUIMatEditTextBorder` drawable. `gbStates` builds three state objects: normal, selected and
 * disabled. Each one opens or closes a gap in the border under the label, sets the border color
 * and width, and moves the hint between its resting and scaled positions, either through
 * animations queued on one `GBAnimationHandler` or statically. The `isLabelScaled` flag is shared
 * by all three states, so a state only moves the label when it is in the other position.
 */
package com.obvizo.gbuikit.material.edittext.outlined

import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseArray
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.animations.GBAnimationHandler
import com.obvizo.gbuikit.animations.GBUIAnimationTint
import com.obvizo.gbuikit.borders.GBUIBaseBorder
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.material.edittext.GBUIMatEditTextBorder
import com.obvizo.gbuikit.material.edittext.GBUIMatEditTextStyle
import com.obvizo.gbuikit.material.edittext.outlined.animations.GBUIMatEditTextAnimationScaleTranslate
import com.obvizo.gbuikit.material.edittext.outlined.animations.GBUIMatEditTextAnimationScaleTranslateOriginalPosition
import com.obvizo.gbuikit.material.edittext.outlined.animations.GBUIMatEditTextStaticScaleTranslate
import com.obvizo.gbuikit.states.GBUIState
import com.obvizo.gbuikit.states.GBUIStateHandler
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIBorderStyle
import com.obvizo.gbuikit.utils.GBUIDimension
import com.obvizo.gbuikit.utils.GBUiUtils

internal class GBUIMatEditTextOutlined(editText: GBUIMatEditText): GBUIMatEditTextStyle(editText) {

    /**
     * Text size used by getHintDimensions to measure the label as it looks once scaled, whatever
     * size the hint view has now.
     */
    private val scaledTextSize: Float =                 editText.resources.getDimensionPixelSize(R.dimen.gb_matedittext_scaled_hint_textsize).toFloat()
    private val minHintHeight: Int =                    editText.resources.getDimensionPixelSize(R.dimen.gb_edittext_hint_height)
    /**
     * Shared by all three state objects; false means the label is at its resting position. Each
     * state queues a scale or return move only when this flag says the label is elsewhere, then
     * flips it.
     */
    private var isLabelScaled: Boolean =                false
    
    /**
     * Clipping is turned off on the edit text and on every parent of the hint view, so the label
     * is not cut off once it moves onto the border line.
     */
    override fun init() {
        matEditText.get()?.clipChildren = false
        matEditText.get()?.clipToPadding = false
        matEditText.get()?.hintView?.let {
            GBUiUtils.setAllParentsClips(it, false)
        }
    }

    /**
     * Built from resources on every read, and throws NullPointerException once the weak reference
     * to the edit text is cleared.
     */
    override val gbBorderStyle: GBUIBorderStyle get() =
        matEditText.get()?.resources?.let {
            GBUIBorderStyle(it.getDimensionPixelSize(R.dimen.gb_border_normal_width),
                    it.getDimensionPixelSize(R.dimen.gb_border_corner_radius_rounded))
        } ?: throw NullPointerException()

    /**
     * With no background, the outline border alone draws the field.
     */
    override val gbBackground: GBUIBackground get() =
        GBUIBackground(GBUIBackground.BackgroundType.NONE)

    override val gbBorder: GBUIBaseBorder get() =
        matEditText.get()?.context?.let { GBUIMatEditTextBorder(it) } ?: throw NullPointerException()

    /**
     * Every read builds a new SparseArray, new state objects and a new GBAnimationHandler for the
     * hint view; the three states from one read share that handler.
     */
    override val gbStates: SparseArray<GBUIState> get() {
            val states = SparseArray<GBUIState>()

            val editText = matEditText.get()
            val animator = editText?.hintView?.let { GBAnimationHandler(it) }

            // No Focus
            states.put(GBUIStateHandler.NORMAL, object : GBUIState() {
                override fun applyStateStyle(isUpdate: Boolean) {
                    // The cast throws if the edit text is gone or the border is another drawable
                    // type; once it passes, editText is smart-cast to non-null for the rest of the
                    // method.
                    val border = editText?.backgroundView?.borderView?.background as GBUIMatEditTextBorder
                    // The gap is opened only when there is text, since an empty unfocused field
                    // keeps its label inside the box. When right-aligned, the gap starts at the
                    // right anchor minus the label width; for example, anchor 300 and width 80
                    // give a start of 220.
                    border.setBlank(editText.text.isNotEmpty(),
                            if (editText.fieldAlignment == FieldAlignment.LEFT)
                                editText.hintPositionLeft.x else editText.hintPositionRight.x - getHintDimensions(editText.hintView).w,
                            getHintDimensions(editText.hintView).w)

                    val borderColor = if (editText.errorEnabled) editText.errorColor else editText.normalColor
                    val hintColor = if (editText.errorEnabled) editText.errorColor else editText.normalColor.getSecondaryColor()
                    editText.backgroundView.setBorderColor(borderColor)
                    editText.backgroundView.setBorderWidth(editText.resources.getDimensionPixelSize(R.dimen.gb_border_normal_width))
                    // With text present, the label must be in the scaled position above the
                    // border.
                    if(editText.text.isNotEmpty()) {
                        if (shouldAnimate) {
                            // Both the move and the tint are queued before the single play call.
                            // When the label is already scaled, only the tint is queued.
                            if (!isLabelScaled) {
                                animator?.addAnimation(GBUIMatEditTextAnimationScaleTranslate(this@GBUIMatEditTextOutlined.getHintDimensions(editText.hintView)))
                                animator?.addAnimation(GBUIAnimationTint(if (editText.errorEnabled) editText.errorColor else editText.normalColor, hintColor))
                                isLabelScaled = true
                            } else
                                animator?.addAnimation(GBUIAnimationTint(if (editText.errorEnabled) editText.errorColor else editText.normalColor, hintColor))
                            animator?.play()
                        } else {
                            // Without animation the label jumps to the scaled position at once,
                            // and the color is set directly instead of tinted.
                            if (!isLabelScaled) {
                                animator?.addAnimation(GBUIMatEditTextStaticScaleTranslate(this@GBUIMatEditTextOutlined.getHintDimensions(editText.hintView)))
                                animator?.play()
                                isLabelScaled = true
                            }
                            editText.hintView.setTextColor(hintColor.toInt())
                        }
                    } else {
                        // An empty field sends the label back to its resting position inside the
                        // box.
                        if (shouldAnimate) {
                            if (isLabelScaled) {
                                animator?.addAnimation(GBUIMatEditTextAnimationScaleTranslateOriginalPosition())
                                isLabelScaled = false
                            }
                            // On an update the tint starts from the current hint color
                            val startColor = if (isUpdate) hintColor else if (editText.errorEnabled) editText.errorColor else editText.selectedColor
                            animator?.addAnimation(GBUIAnimationTint(startColor, hintColor))
                            animator?.play()
                        } else {
                            if (isLabelScaled) {
                                // The no-argument form is the one used to return the label to its
                                // resting position.
                                animator?.addAnimation(GBUIMatEditTextStaticScaleTranslate())
                                animator?.play()
                                isLabelScaled = false
                            }
                            editText.hintView.setTextColor(hintColor.toInt())
                        }
                    }
                    /*Update the helper text state*/
                    editText.helperView.setTextColor(hintColor.toInt())

                    // Turned back on here because the disabled state turns it off.
                    editText.editText.isEnabled = true
                }
            })

            // Focus
            states.put(GBUIStateHandler.SELECTED, object : GBUIState() {
                override fun applyStateStyle(isUpdate: Boolean) {
                    // When focused, the gap is always open, because the label is always scaled in
                    // this state.
                    val border = editText?.backgroundView?.borderView?.background as GBUIMatEditTextBorder
                    border.setBlank(true,
                            if (editText.fieldAlignment == FieldAlignment.LEFT)
                                editText.hintPositionLeft.x else editText.hintPositionRight.x - getHintDimensions(editText.hintView).w,
                            getHintDimensions(editText.hintView).w)

                    val borderColor = if (editText.errorEnabled) editText.errorColor else editText.selectedColor
                    val hintColor = if (editText.errorEnabled) editText.errorColor else editText.selectedColor.getSecondaryColor()
                    editText.backgroundView.setBorderColor(borderColor)
                    // Focus uses the large border width, while the other states use the normal
                    // width.
                    editText.backgroundView.setBorderWidth(editText.resources.getDimensionPixelSize(R.dimen.gb_border_large_width))
                    // An empty field may still have its label at rest, so it is scaled here. With
                    // text, the normal state has already scaled it, so only the tint runs.
                    if(editText.text.isEmpty()) {
                        if (shouldAnimate) {
                            if (!isLabelScaled) {
                                animator?.addAnimation(GBUIMatEditTextAnimationScaleTranslate(this@GBUIMatEditTextOutlined.getHintDimensions(editText.hintView)))
                                isLabelScaled = true
                            }
                            animator?.addAnimation(GBUIAnimationTint(if (editText.errorEnabled) editText.errorColor else editText.normalColor, hintColor))
                            animator?.play()
                        } else {
                            if (!isLabelScaled) {
                                animator?.addAnimation(GBUIMatEditTextStaticScaleTranslate(this@GBUIMatEditTextOutlined.getHintDimensions(editText.hintView)))
                                animator?.play()
                                isLabelScaled = true
                            }
                            editText.hintView.setTextColor(hintColor.toInt())
                        }
                    }
                    else {
                        animator?.addAnimation(GBUIAnimationTint(if (editText.errorEnabled) editText.errorColor else editText.selectedColor, hintColor))
                        animator?.play()
                    }
                    /*Update the helper text state*/
                    editText.helperView.setTextColor((if(editText.errorEnabled) editText.errorColor else editText.normalColor).toInt())

                    editText.editText.isEnabled = true
                }
            })

            // Disabled
            states.put(GBUIStateHandler.DISABLED, object : GBUIState() {
                override fun applyStateStyle(isUpdate: Boolean) {
                    val border = editText?.backgroundView?.borderView?.background as GBUIMatEditTextBorder
                    // No gap while disabled; only the label width is reused here.
                    border.setBlank(false,
                            editText.x.toInt(),
                            getHintDimensions(editText.hintView).w)

                    editText.backgroundView.setBorderColor(editText.disabledColor)
                    editText.backgroundView.setBorderWidth(editText.resources.getDimensionPixelSize(R.dimen.gb_border_normal_width))
                    // The label goes back to rest whether or not there is text, and it is tinted
                    // from the normal color to the disabled color.
                    if (shouldAnimate) {
                        if (isLabelScaled) {
                            animator?.addAnimation(GBUIMatEditTextAnimationScaleTranslateOriginalPosition())
                            isLabelScaled = false
                        }
                        animator?.addAnimation(GBUIAnimationTint(editText.normalColor, editText.disabledColor))
                        animator?.play()
                    } else {
                        if (isLabelScaled) {
                            animator?.addAnimation(GBUIMatEditTextStaticScaleTranslate())
                            animator?.play()
                            isLabelScaled = false
                        }
                        editText.hintView.setTextColor(editText.disabledColor.toInt())
                    }
                    /*Update the helper text state*/
                    editText.helperView.setTextColor(editText.disabledColor.toInt())

                    // Blocks input on the inner field until the normal or selected state enables
                    // it again.
                    editText.editText.isEnabled = false
                }
            })

            return states
        }
    
    /**
     * Measures the hint text with the hint's typeface at the scaled size. The result gives the
     * border gap width and the target for the scale animation.
     */
    private fun getHintDimensions(hint: GBUITextView): GBUIDimension {
        val hintWidth = hint.viewWidth
        val hintText = hint.text.toString()
        // A fresh Paint is made on each call, and each state apply calls this method up to four
        // times.
        val paint = Paint()
        val bounds = Rect()

        paint.textSize = scaledTextSize
        paint.typeface = hint.typeface
        paint.getTextBounds(hintText, 0, hintText.length, bounds)

        // Width is capped at the hint view's width. For example, text bounds of 120 in a 100-wide
        // view give 100.
        val width = if (bounds.width() < hintWidth) bounds.width() else hintWidth
        with(paint.fontMetrics) {
            // Height is half the font's ascent-to-descent span plus the hint's top padding. For
            // example, ascent -15 and descent 5 give 10, and a padding of 4 makes 14.
            var height = (descent - ascent)/2
            height += hint.paddingTop.toFloat()

            return GBUIDimension(width, height.toInt())
        }
    }
}
