package com.obvizo.gbuikit.styles

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.utils.GBUiUtils

/**
 * Style used to draw the spinner
 * - primaryColor of the spinner that will be used for the str, bg, arrow...
 * - secondaryColor can hold a different color
 * - borderType determines the border shape
 * - valueTextSize contains the text size
 * - valueMaxEms set the max lengths of the texts excedding will be hidden
 * - contentPadding determines the padding inside the spinner
 * - centerContent centers the text in the spinner
 */
open class GBUISpinnerStyle(context: Context) {

    /**
     * Both colors are read from the context's resources once, at construction.
     */
    var primaryColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_primary))
    var secondaryColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_secondary))

    var borderType = BorderType.SQUARE

    enum class BorderType {
        SQUARE,
        ROUNDED,
        SQUAREROUNDED
    }

    /**
     * The dimension is read in pixels, truncated to Int, then converted to sp.
     */
    var valueTextSize = GBUiUtils.convertPxToSp(context, context.resources.getDimension(R.dimen.gb_dropdown_text_size).toInt())

    var valueMaxEms = -1

    /**
     * Horizontal padding only: left and right use gb_dropdown_padding in pixels, top and bottom
     * stay 0.
     */
    var contentPadding = GBUIPadding(context.resources.getDimensionPixelOffset(R.dimen.gb_dropdown_padding), 0,
            context.resources.getDimensionPixelOffset(R.dimen.gb_dropdown_padding), 0)

    var centerContent = false

    var updateArrowStateEnabled = false

}
