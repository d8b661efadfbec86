package com.obvizo.gbuikit.components.background

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvizo.gbuikit.borders.GBUIBaseBorder
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIBorderStyle
import com.obvizo.gbuikit.styles.GBUIColor

/**
 * Stacks a background view under a border view, both filling this layout; every method forwards to
 * one of the two.
 */
open class GBUIBorderBackgroundView : FrameLayout {
    val borderView: GBUIBorderView
    val backgroundView: GBUIBackgroundView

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
        borderView = GBUIBorderView(context)
        backgroundView = GBUIBackgroundView(context)
        // One LayoutParams instance is shared by both children.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        borderView.layoutParams = params
        backgroundView.layoutParams = params
        // Children draw in the order they are added, so the border is drawn over the background.
        addView(backgroundView)
        addView(borderView)
    }

    /**
     * Init the border `View` using specified type of border and a style.
     *
     * @param borderType the type of border
     * @param borderStyle used to initialize border's
     * - [GBUIColor]
     * - width ( [GBUIBorderStyle.getBorderWidth]
     * - radius ( [GBUIBorderStyle.getCornerRadius]
     */
    fun initBorderByType(borderType: GBUIBorderView.BorderType, borderStyle: GBUIBorderStyle) {
        borderView.initBorderByType(borderType, borderStyle)
    }

    /**
     * Set the border `View` using a specified [GBUIBaseBorder] and default border style.
     *
     * @param border is a [GBUIBaseBorder] instance.
     */
    fun setBorder(border: GBUIBaseBorder) {
        // Reuses the border view's current style, so the padding follows that style's width.
        borderView.setBorder(border)
    }

    /**
     * Set the border `View` border and corresponding border style.
     *
     * @param border is [GBUIBaseBorder] instance.
     * @param borderStyle is used to customize the border of current view, including the border's color, corner radius, etc.
     */
    fun setBorder(border: GBUIBaseBorder, borderStyle: GBUIBorderStyle) {
        borderView.setBorder(border, borderStyle)
    }

    /**
     * Set the border style of current border view. This is used to customize the border of current view,
     * including the border's color, corner radius, etc.
     *
     * @param borderStyle indicate the styles of border.
     */
    fun setBorderStyle(borderStyle: GBUIBorderStyle) {
        // Only changes the drawable when the border is a built-in border; padding is not updated.
        borderView.setBorderStyle(borderStyle)
    }

    /**
     * Set the border color of current view.
     *
     * @param color of the border.
     * @see .setBorderWidth
     */
    fun setBorderColor(color: GBUIColor) {
        borderView.setBorderColor(color)
    }

    /**
     * Set the border width of current view.
     *  
     * _(Notes: the border width must be greater than 0)_
     *
     * @param width in pixels of the border
     * @see .setBorderColor
     */
    fun setBorderWidth(width: Int) {
        // A width of zero or less is ignored by the border view.
        borderView.setBorderWidth(width)
    }

    /**
     * Set the radius of the border corners.
     *
     * @param radius in pixels of the corners of the border view
     */
    fun setBorderRadius(radius: Int) {
        borderView.setBorderRadius(radius)
    }

    /**
     * Get the result of whether the current border drawable `View` is null.
     *
     * @return `true` if it is null or `false` if it is not null.
     * @see .setBorder
     */
    fun isBorderNull(): Boolean {
        // Checks the border view's drawable, not this layout's own background.
        return borderView.background == null
    }

    /**
     * Sets the drawable used for background.
     *
     * @param background as a GBUIBackground instance.
     * @see .setBackground
     * @see .isBackgroundNull
     */
    fun setBackground(background: GBUIBackground) {
        backgroundView.setBackground(background)
    }

    /**
     * Sets the drawable used for background.
     *
     * @param background as a GBUIBackground instance.
     * @param custom custom drawable used in the view. This will only be applied when the
     * @see .setBackground
     */
    fun setBackground(background: GBUIBackground, custom: Drawable?) {
        backgroundView.setBackground(background, custom)
    }

    /**
     * Set the radius of the background, which is only used when the background's type is `CUSTOM`
     * and indicated by [GBUIBackground.BackgroundType]
     *
     *
     * _(Notes: the corner radius must be greater than 0)_
     *
     * @param radius The radius in pixels of the corners of the background
     */
    fun setBackgroundRadius(radius: Int) {
        // Ignored unless the background type is CUSTOM and the radius is positive.
        backgroundView.setBackgroundRadius(radius)
    }

    /**
     * Get the result of whether the current background drawable `View` is null.
     *
     * @return `true` if it is null or `false` if it is not null.
     * @see .setBackground
     */
    fun isBackgroundNull(): Boolean {
        // Checks the inner background view, not this layout's own background.
        return backgroundView.background == null
    }
}
