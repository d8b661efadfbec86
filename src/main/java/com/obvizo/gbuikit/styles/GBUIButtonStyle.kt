package com.obvizo.gbuikit.styles

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.gbuikit.utils.GBUiUtils.ShapeType.CUSTOM
import com.obvizo.gbuikit.utils.GBUiUtils.ShapeType.ROUNDED
import com.obvizo.gbuikit.utils.GBUiUtils.ShapeType.SQUARE
import com.obvizo.gbuikit.utils.GBUiUtils.ShapeType.SQUAREROUNDED

/**
 * A Button Style is a class used to theme a button
 * - normalBorderColor: the border color used for the normal state
 * - selectedBorderColor: the border color used for the selcted, pressed state
 * - normalBackgroundColor: the background color used for the normal state
 * - selectedBackgroundColor: the background color used for the selected, pressed state
 * - normalBorderStroke: the border stroke thickness used for the normal state
 * - selectedBorderStroke: the border stroke thickness used for the selected, pressed state
 * - borderRadius: the border radius of the button
 * - font: font used for the text in the button
 */
open class GBUIButtonStyle {

    var normalBorderColor: GBUIColor = GBUIColor(Color.DKGRAY)
    var selectedBorderColor: GBUIColor = GBUIColor(Color.DKGRAY)
    var normalBackgroundColor: GBUIColor = GBUIColor(Color.LTGRAY)
    var selectedBackgroundColor: GBUIColor = GBUIColor(Color.GRAY)

    var normalBorderStroke: Float = 1f
    var selectedBorderStroke: Float = 1f

    var borderRadius: Float = 0f

    /**
     * Clamped to 0..1, so 1.4 is stored as 1 and -0.2 as 0.
     */
    var disabledAlpha: Float = 0.6f
        set(value) {
            var newValue = value
            if (value < 0) {
                newValue = 0f
            } else if (value > 1) {
                newValue = 1f
            }

            field = newValue
        }

    var font = GBUIFont()

    var buttonType = ButtonType.SQUARE

    var leftIconColor: GBUIColor = GBUIColor(Color.BLACK)
    var rightIconColor: GBUIColor = GBUIColor(Color.BLACK)

    enum class ButtonType {
        SQUARE,
        ROUNDED,
        SQUAREROUNDED,
        CUSTOM
    }

    /**
     * Only CUSTOM applies borderRadius; the other types keep whatever radius generateButtonShape
     * gives them.
     */
    private fun getButtonShape(context: Context?): GradientDrawable =
            when (buttonType) {
                ButtonType.SQUARE -> GBUiUtils.generateButtonShape(context, SQUARE)
                ButtonType.ROUNDED -> GBUiUtils.generateButtonShape(context, ROUNDED)
                ButtonType.SQUAREROUNDED -> GBUiUtils.generateButtonShape(context, SQUAREROUNDED)
                ButtonType.CUSTOM -> {
                    val gradient = GBUiUtils.generateButtonShape(context, CUSTOM)
                    gradient.cornerRadius = borderRadius
                    gradient
                }
            }

    /**
     * Ripple path: one shape drawn with the normal colors, while selectedBackgroundColor becomes
     * the ripple color. Selected stroke and border color play no part here.
     */
    private fun getRippleStateDrawable(context: Context?): RippleDrawable {
        val normalButtonShape = getButtonShape(context)

        normalButtonShape.setColor(normalBackgroundColor.toInt())

        // Without a context the stroke is skipped, because dp cannot be converted to pixels.
        if (context != null) {
            normalButtonShape.setStroke(GBUiUtils.convertDpToPixel(normalBorderStroke, context), normalBorderColor.toInt())
        }

        // No mask is passed, so the ripple is masked by the shape layer itself.
        return RippleDrawable(ColorStateList.valueOf(selectedBackgroundColor.toInt()), normalButtonShape, null)
    }

    private fun getStateListDrawable(context: Context?): StateListDrawable {
        val stateListDrawable = StateListDrawable()

        // Two separate shapes, because each gets its own stroke and color. One shared instance
        // would let the selected settings overwrite the normal ones.
        val normalButtonShape = getButtonShape(context)
        val selectedButtonShape = getButtonShape(context)

        if (context != null) {
            val strokeNormal = GBUiUtils.convertDpToPixel(normalBorderStroke, context)
            val strokeSelected = GBUiUtils.convertDpToPixel(selectedBorderStroke, context)

            normalButtonShape.setStroke(strokeNormal, normalBorderColor.toInt())
            selectedButtonShape.setStroke(strokeSelected, selectedBorderColor.toInt())
        }

        normalButtonShape.setColor(normalBackgroundColor.toInt())
        selectedButtonShape.setColor(selectedBackgroundColor.toInt())

        // StateListDrawable uses the first matching entry. A focused, unpressed, enabled button
        // matches this one and shows the normal shape, not the selected one.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled), normalButtonShape)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedButtonShape)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), selectedButtonShape)
        return stateListDrawable
    }

    /**
     * Generates normal and pressed states drawables
     * @param context: needed for transforming dp to px, may be null
     */
    fun generateStateDrawable(context: Context?): Drawable =
            if (SDK_INT >= LOLLIPOP) {
                // API 21 and later get a ripple.
                getRippleStateDrawable(context)
            } else {
                // Older versions fall back to a pressed/focused state list.
                getStateListDrawable(context)
            }

}
