/*
 * A text view that records its last laid-out size and position and keeps its text size in sp, so
 * callers can read them without measuring again. style() applies a GBUIFont, and animTextSize()
 * changes the drawn size while leaving the stored sp value unchanged.
 */
package com.obvizo.gbuikit.components.textview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import com.obvizo.gbuikit.styles.GBUIFont
import com.obvizo.gbuikit.styles.GBUIStylableFont
import com.obvizo.gbuikit.utils.GBUiUtils

/**
 * Custom GBUITextView material views that handle the makeup
 */
open class GBUITextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr), GBUIStylableFont {

    var viewWidth: Int = 0
        private set
    var viewHeight: Int = 0
        private set
    var viewX: Int = 0
        private set
    var viewY: Int = 0
        private set
    /**
     * Stored in sp. It is seeded from the pixel textSize at construction and updated only by
     * setTextSize with a pixel or sp unit.
     */
    var viewTextSize: Float

    init {
        viewTextSize = GBUiUtils.convertPxToSp(getContext(), textSize.toInt())
    }

    /**
     * We catch on measure layout change to retrieve the text view size
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
        viewX = left
        viewY = top
    }


    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        when (unit) {
            // The pixel size is truncated before conversion, so 42.7px is converted as 42px.
            TypedValue.COMPLEX_UNIT_PX -> viewTextSize = GBUiUtils.convertPxToSp(context, size.toInt())
            TypedValue.COMPLEX_UNIT_SP -> viewTextSize = size
        }
    }

    /**
     * Changes the displayed text size in sp without updating viewTextSize
     */
    fun animTextSize(size: Float) {
        // Calls super directly so that the override above is skipped and viewTextSize keeps the
        // base size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    override fun style(font: GBUIFont) {
        typeface = font.typeface
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size)
        setTextColor(font.color.toInt())
    }
}
