package com.obvizo.gbuikit.styles

import android.graphics.Typeface

/**
 * Contains a font and a color, ready to be used in a text field for example
 * @property typeface, the typeface that will be set to a text view font
 * @property color, the color o the text
 * @property size, the size of the text
 * @constructor GBUIFont, construct a font with the given parameters
 */
open class GBUIFont(var typeface: Typeface?, var color: GBUIColor, var size: Float) {

    /**
     * Typeface stays null and color defaults to opaque black.
     */
    constructor(size: Float) : this(null, GBUIColor(), size)
    constructor() : this(null, GBUIColor(), DEFAULT_SIZE)

    companion object {
        // Size used when none is given.
        const val DEFAULT_SIZE = 12f
    }

}
