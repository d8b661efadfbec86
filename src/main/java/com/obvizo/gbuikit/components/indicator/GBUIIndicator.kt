/*
 * Shows either a text label or an icon from the inflated gb_indicator layout, never both at once.
 * setText and setIcon first store the content and then assign currentIndicatorType. That
 * property's setter toggles the two child views' visibility, and assigning NONE hides both.
 */
package com.obvizo.gbuikit.components.indicator

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.gbuikit.components.textview.GBUITextView

import kotlinx.android.synthetic.main.gb_indicator.view.*

/**
 * A simple UIView composed of a label or an imageview.
 */
open class GBUIIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val LAYOUT_ID = R.layout.gb_indicator

    // The initial NONE is stored without running the setter, so until the first assignment both
    // children keep whatever visibility the layout gives them.
    var currentIndicatorType: IndicatorType = IndicatorType.NONE
        set(value) {
            field = value

            when (value) {
                IndicatorType.TEXT  -> showText()
                IndicatorType.ICON  -> showIcon()
                IndicatorType.NONE  -> hide()
            }
        }

    // Inflating with attachToRoot true adds the layout's children to this frame, and the
    // viewTextIndicator and viewIconIndicator lookups depend on that; LAYOUT_ID is declared above,
    // so it is already set here.
    init {
        LayoutInflater.from(context)
            .inflate(LAYOUT_ID, this, true)

    }

    // The text is stored before the type switch, so the label already holds it when it becomes
    // visible.
    fun setText(text : String) {
        viewTextIndicator.text = text
        currentIndicatorType = IndicatorType.TEXT
    }

    fun setIcon(icon: Drawable) {
        viewIconIndicator.setImageDrawable(icon)
        currentIndicatorType = IndicatorType.ICON
    }


    val imageView: GBUIImageView
        get() = viewIconIndicator

    val textView: GBUITextView
        get() = viewTextIndicator


    private fun showText() {
        viewTextIndicator.visibility = View.VISIBLE
        viewIconIndicator.visibility = View.GONE
    }

    private fun showIcon() {
        viewTextIndicator.visibility = View.GONE
        viewIconIndicator.visibility = View.VISIBLE
    }

    private fun hide() {
        viewTextIndicator.visibility = View.GONE
        viewIconIndicator.visibility = View.GONE
    }


    enum class IndicatorType {
        TEXT, ICON, NONE
    }
}
