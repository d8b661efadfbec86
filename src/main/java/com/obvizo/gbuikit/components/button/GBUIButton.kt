package com.obvizo.gbuikit.components.button

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor

/**
 * A LinearLayout that inflates its own title, icons and progress bar into itself; buttonStyle
 * holds the values that updateButtonStyle reapplies.
 */
open class GBUIButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val LAYOUT_ID: Int = R.layout.gb_button

    /**
     * Assigning a drawable also installs it as the background; the default instance is not shown
     * until something is assigned.
     */
    var stateListDrawable: StateListDrawable = StateListDrawable()
    set(value) {
        field = value
        background = value
    }

    /**
     * Replacing the whole style reapplies background, font and icon tints. Changing fields of the
     * current style takes effect only after updateButtonStyle is called.
     */
    var buttonStyle: GBUIButtonStyle = GBUIButtonStyle()
    set(value) {
        field = value
        updateButtonStyle()
    }

    init {
        // Children must be attached to this before any access, because each child getter looks
        // them up by id.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        val horizontalPadding: Int = resources.getDimensionPixelSize(R.dimen.gb_button_horizontal_padding)
        val verticalPadding: Int = resources.getDimensionPixelSize(R.dimen.gb_button_vertical_padding)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        isClickable = true
        gravity = Gravity.CENTER
        // The first background comes from the default style, not from stateListDrawable.
        background = buttonStyle.generateStateDrawable(context)
    }

    /**
     * Set the text of the button title
     * @param text: Text on button
     */
    var text: String?
        get() = titleView.text.toString()
        set(text) {
            titleView.text = text
        }

    /**
     * Used to change the typeface of the text in the button, it is also stored in the button style font.
     * @param typeface: Typeface
     */
    fun setTypeface(typeface: Typeface) {
        // The value goes to both the view and the style, so the style matches what is shown.
        titleView.typeface = typeface
        buttonStyle.font.typeface = typeface
    }

    /**
     * Set the text color of text in the button
     * @param color: Int color
     */
    fun setTextColor(color: Int) {
        titleView.setTextColor(color)
        buttonStyle.font.color = GBUIColor(color)
    }

    /**
     * Set the text size of the text in the button
     * @param size: Float
     */
    fun setTextSize(size: Float) {
        titleView.textSize = size
        buttonStyle.font.size = size
    }

    var isAllCaps: Boolean = false
        set(allCaps) {
            field = allCaps
            titleView.isAllCaps = allCaps
        }

    /**
     * Icon on the left of the button, will color it with the color on parameter if given,
     * call setLeftIconColor() to change it.
     * @param iconColor: GBUIColor, null by default
     * @param iconDrawable: Drawable
     */
    @JvmOverloads
    fun setLeftIcon(iconDrawable: Drawable?, iconColor: GBUIColor? = null) {
        leftIconView.setImageDrawable(iconDrawable)
        // A tint is applied only when a color is given; a null color leaves any earlier filter on
        // the icon.
        setLeftIconColor(iconColor)
        if (iconColor != null) {
            buttonStyle.leftIconColor = iconColor
        }
        // Setting an icon always makes it visible, even when the drawable is null.
        leftIconView.visibility = View.VISIBLE
    }

    /**
     * Change the color for the left icon,
     * @param iconColor: GBUIColor
     */
    fun setLeftIconColor(iconColor: GBUIColor?) {
        // Without a drawable, the color is neither applied nor stored in the style.
        if(iconColor != null && leftIconView.drawable != null) {
            // MULTIPLY scales each channel of the icon by the color, so white pixels take the
            // color and black pixels stay black.
            leftIconView.setColorFilter(iconColor.toInt(), PorterDuff.Mode.MULTIPLY)
            buttonStyle.leftIconColor = iconColor
        }
    }

    /**
     * Icon on the right of the button, will color it with the color on parameter if given,
     * call setRightIconColor() to change it.
     * @param iconColor: GBUIColor, null by default
     * @param iconDrawable: Drawable
     */
    @JvmOverloads
    fun setRightIcon(iconDrawable: Drawable?, iconColor: GBUIColor? = null) {
        rightIconView.setImageDrawable(iconDrawable)
        setRightIconColor(iconColor)
        if (iconColor != null) {
            buttonStyle.rightIconColor = iconColor
        }
        rightIconView.visibility = View.VISIBLE
    }

    /**
     * Change the color for the right icon,
     * @param iconColor: GBUIColor
     */
    fun setRightIconColor(iconColor: GBUIColor?){
        if(iconColor != null && rightIconView.drawable != null) {
            rightIconView.setColorFilter(iconColor.toInt(), PorterDuff.Mode.MULTIPLY)
            buttonStyle.rightIconColor = iconColor
        }
    }

    /**
     * Set the size for the left icon
     * @param width: can be set only width
     * @param height: can be set only height, a value <= 0 keeps the current size
     */
    fun setLeftIconSize(width: Int, height: Int) {
        val layoutParams: ViewGroup.LayoutParams = leftIconView.layoutParams

        // The existing layout params object is changed, then set again so the icon is laid out
        // anew. A value of 0 or less keeps the current size, so 0 cannot collapse the icon.
        if (width > 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        }
        leftIconView.layoutParams = layoutParams
    }

    /**
     * Set the size for the right icon
     * @param width: can be set only width
     * @param height: can be set only height, a value <= 0 keeps the current size
     */
    fun setRightIconSize(width: Int, height: Int) {
        val layoutParams: ViewGroup.LayoutParams = rightIconView.layoutParams

        if (width > 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        }
        rightIconView.layoutParams = layoutParams
    }

    /**
     * Set the size of icons (left and right)
     * @param width: can be set only width
     * @param height: can be set only height, a value <= 0 keeps the current size
     */
    fun setIconsSize(width: Int, height: Int) {
        // Both icons get the same width and height.
        setLeftIconSize(width, height)
        setRightIconSize(width, height)
    }

    /**
     * Hide or show the left icon
     * @param visibility: View - gone, visible, invisible
     */
    fun setLeftIconVisibility(visibility: Int) {
        leftIconView.visibility = visibility
    }

    /**
     * Hide or show the right icon
     * @param visibility: View - gone, visible, invisible
     */
    fun setRightIconVisibility(visibility: Int) {
        rightIconView.visibility = visibility
    }

    /**
     * @param visibility: View - gone, visible, invisible
     */
    fun setProgressBarVisibility(visibility: Int) {
        progressBar.visibility = visibility
    }

    /**
     * Resolved on every access instead of being cached.
     */
    val titleView: GBUITextView
        get() = findViewById(R.id.viewButtonTitle)

    val leftIconView: GBUIImageView
        get() = findViewById(R.id.viewButtonLeftIcon)

    val rightIconView: GBUIImageView
        get() = findViewById(R.id.viewButtonRightIcon)

    val progressBar: ProgressBar
        get() = findViewById(R.id.viewButtonProgressBar)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The alpha is read from the style at call time, so 0.5 gives a half-transparent button. A
        // later style change does not update it.
        alpha = if (enabled) 1.0f else this.buttonStyle.disabledAlpha.toFloat()
    }

    fun updateButtonStyle() {
        // The background is rebuilt first, then the font, then the icon tints. A tint is skipped
        // for an icon that has no drawable.
        background = buttonStyle.generateStateDrawable(context)
        titleView.style(buttonStyle.font)
        setLeftIconColor(buttonStyle.leftIconColor)
        setRightIconColor(buttonStyle.rightIconColor)
    }
}
