package com.obvizo.gbuikit.components.background

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.GBUISingleChildView
import com.obvizo.gbuikit.styles.GBUIBackground

open class GBUIBackgroundView : GBUISingleChildView {
    private var backgroundStyle: GBUIBackground? = null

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
        // Starts from the default drawable so that built-in background types have a drawable to
        // modify.
        super.setBackground(ContextCompat.getDrawable(context, R.drawable.gb_background_default)?.mutate())
    }

    /**
     * Using this method to customize background of the view.
     *
     * @param background background UI style of the view
     */
    fun setBackground(background: GBUIBackground) {
        setBackground(background, null)
    }

    /**
     * Using this method to customize background of the view.
     *
     * @param background background UI style of the view
     * @param custom     custom drawable used in the view. This will only be applied when the
     * @see GBUIBackground.BackgroundType is `CUSTOM`.
     */
    fun setBackground(background: GBUIBackground, custom: Drawable?) {
        // Stored so setBackgroundRadius can check the type later.
        this.backgroundStyle = background

        // Checks for the background type.
        if (background.backgroundType === GBUIBackground.BackgroundType.CUSTOM) {
            // Supports CUSTOM background type only here. Try to apply a drawable (`custom` background)
            // to the view. Built-in background types will be handled later.

            // Sets custom background if specified.
            if (custom != null) {
                // A null custom drawable leaves the previous background in place.
                setBackground(custom)
            }
            return
        } else if (background.backgroundType === GBUIBackground.BackgroundType.NONE) {
            // Clears the background.
            setBackground(null)
            // After NONE the view has no drawable, so a later built-in type falls back to a fresh
            // default one.
            return
        }

        // Gets background from the view. If no background is instantiated, use the default one.
        var currentDrawable = this.background ?: ContextCompat.getDrawable(
            context,
            R.drawable.gb_background_default
        )?.mutate()

        // Applies background based on the built-in background's type.
        if (currentDrawable is GradientDrawable) {
            // The drawable is modified in place; SQUARE keeps whatever radius it already had.
            if (background.backgroundType === GBUIBackground.BackgroundType.SQUAREROUNDED) {
                currentDrawable.cornerRadius =
                    resources.getDimension(R.dimen.gb_border_corner_radius_squarerounded)
            } else if (background.backgroundType === GBUIBackground.BackgroundType.ROUNDED) {
                currentDrawable.cornerRadius =
                    resources.getDimension(R.dimen.gb_border_corner_radius_rounded)
            }

            // Applies the UI color of the drawable.
            currentDrawable.setColor(background.color.toInt())
            // If the current drawable is not a GradientDrawable, for example a custom one,
            // built-in types change nothing.
            setBackground(currentDrawable)
        }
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
        // Only applies to CUSTOM with a positive radius; the current background must then be a
        // non-null GradientDrawable or the cast throws.
        if (backgroundStyle?.backgroundType === GBUIBackground.BackgroundType.CUSTOM && radius > 0) {
            backgroundStyle?.backgroundRadius = radius
            (this.background as GradientDrawable).cornerRadius = radius.toFloat()
        }
    }
}
