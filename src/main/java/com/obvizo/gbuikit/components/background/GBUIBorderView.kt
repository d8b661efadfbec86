package com.obvizo.gbuikit.components.background

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View

import com.obvizo.gbuikit.borders.GBUIBaseBorder
import com.obvizo.gbuikit.borders.GBUIRoundedBorder
import com.obvizo.gbuikit.borders.GBUISquareBorder
import com.obvizo.gbuikit.borders.GBUISquareRoundedBorder
import com.obvizo.gbuikit.components.GBUISingleChildView
import com.obvizo.gbuikit.styles.GBUIBorderStyle
import com.obvizo.gbuikit.styles.GBUIColor

/**
 * Uses the border as its own background and pads its single child by the border width so content
 * sits inside the stroke.
 */
open class GBUIBorderView : GBUISingleChildView {
    /**
     * The setters change this object in place, so a style passed in by a caller is modified too.
     */
    private var borderStyle = GBUIBorderStyle()

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Software layer above KitKat, hardware layer otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * Init the border `View` using specified type of border and a style.
     *
     * @param borderType border's type.
     * @param borderStyle used to initialize border. It is applied to a `GradientDrawable` by
     *                    - [GBUIColor]
     *                    - width ( [GBUIBorderStyle.getBorderWidth]
     * @see BorderType.SQUARE
     *
     * @see BorderType.ROUNDED
     *
     * @see BorderType.SQUAREROUNDED
     */
    fun initBorderByType(
        borderType: BorderType,
        borderStyle: GBUIBorderStyle
    ) {
        this.borderStyle = borderStyle
        // The when is exhaustive over BorderType, so a new enum value needs a case here.
        val border: GradientDrawable = when (borderType) {
            BorderType.ROUNDED -> GBUIRoundedBorder(context)
            BorderType.SQUARE -> GBUISquareBorder()
            BorderType.SQUAREROUNDED -> GBUISquareRoundedBorder(context)

        }

        // The style's corner radius is not applied here; the radius comes from the border type. No
        // padding is set either, unlike setBorder.
        border.setStroke(borderStyle.borderWidth, borderStyle.color.toInt())
        background = border
    }

    /**
     * Set the border drawable to the border `View`.
     *
     * @param border is an [GBUIBaseBorder] instance.
     */

    fun setBorder(border: GBUIBaseBorder) {
        // Reuses the current style, whose width drives the padding.
        setBorder(border, borderStyle)
    }


    /**
     * Set the border `View` background and corresponding border style.
     *
     * @param border is an `Drawable` instance.
     * @param borderStyle is used to customize the border of current view, including the border's color, corner radius, etc.
     */
    fun setBorder(border: GBUIBaseBorder, borderStyle: GBUIBorderStyle) {
        this.borderStyle = borderStyle
        // The style is not applied to the drawable; the border keeps its own stroke and radius,
        // and only the padding uses the style's width.
        background = border
        val borderWidth = borderStyle.borderWidth
        // Example: a width of 3 insets the child by 3 px on each side.
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth)
    }

    /**
     * Set the border style of current border box view. This is used to customize the border of
     * current view, including the border's color, corner radius, etc.
     *
     *
     * @param borderStyle used to customize the border.
     */

    fun setBorderStyle(borderStyle: GBUIBorderStyle) {
        this.borderStyle = borderStyle

        // The operation is only applicable to the built-in border. If current background's not
        // a `GBUIBaseBorder`, e.g., a `Drawable` or `ColorDrawable`, no color/radius/border width
        // customization is valid. Therefore we ignore the request in that case.
        val border = background
        if (border is GBUIBaseBorder) {
            // Sets the color/radius of the border with the specified `borderStyle`.
            border.setStroke(borderStyle.borderWidth, borderStyle.color.toInt())
            // This radius replaces the one chosen by the border type. Padding is not updated here.
            border.cornerRadius = borderStyle.cornerRadius.toFloat()
        }
    }

    /**
     * Set the border color of current view.
     *
     *
     * Only applied when the view's background is a built-in [GBUIBaseBorder].
     *
     *
     * @param color of the border.
     * @see .setBorderWidth
     */

    fun setBorderColor(color: GBUIColor) {
        // The style is updated even when the drawable is not a built-in border.
        borderStyle.color = color

        // The operation is only applicable to the built-in border. If current background's not
        // a `GBUIBaseBorder`, e.g., a `Drawable` or `ColorDrawable`, no color customization
        // is valid. Therefore we ignore the request in that case.
        val border = background
        if (border is GBUIBaseBorder) {
            // Sets the color of the border with the specified `borderStyle`.
            border.setStroke(borderStyle.borderWidth, color.toInt())
        }
    }

    /**
     * Set the border width of current view.
     *
     *
     * _(Notes: the border width must be greater than 0)_
     *
     * @param width in pixels of the border
     * @see .setBorderColor
     */

    fun setBorderWidth(width: Int) {
        // Only positive widths are applied.
        if (width > 0) {
            // Sets width of the new border.
            borderStyle.borderWidth = width

            // The operation is only applicable to the built-in border. If current background's not
            // a `GBUIBaseBorder`, e.g., a `Drawable` or `ColorDrawable`, we ignore the request.
            val border = background
            // The stored width changes regardless, but stroke and padding only change for a
            // built-in border.
            if (border is GBUIBaseBorder) {
                // Sets the width of the border with the specified `borderStyle`.
                border.setStroke(width, borderStyle.color.toInt())

                // Pads the view by the border width in all directions.
                setPadding(width, width, width, width)
            }
        }
    }

    /**
     * Set the radius of the border corners.
     *
     * @param radius in pixels of the corners of the border view
     */
    fun setBorderRadius(radius: Int) {

        // Unlike the width, zero and negative radii are accepted.
        borderStyle.cornerRadius = radius

        val border = background
        if (border is GBUIBaseBorder) {
            border.cornerRadius = radius.toFloat()
        }
    }

    /**
     * This represents the current border's type.
     */

    enum class BorderType {
        /**
         * `SQUARE` type of border.
         */
        SQUARE,
        /**
         * `ROUNDED` type of border.
         */
        ROUNDED,
        /**
         * `SQUAREROUNDED` type of border.
         */
        SQUAREROUNDED
    }

}
