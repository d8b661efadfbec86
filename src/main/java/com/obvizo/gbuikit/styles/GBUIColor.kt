package com.obvizo.gbuikit.styles

import android.graphics.Color

/**
 * A GBUIColor is a way of expressing color through its RGBA components. It may also hold a secondary color.
 */
open class GBUIColor(val r: Double, val g: Double, val b: Double, val a: Double) {

    /**
     * Channels are stored as 0..1 fractions, so 128 becomes about 0.502.
     */
    constructor(r: Int, g: Int, b: Int, a: Int = 255) : this(r / 255.0, g / 255.0, b / 255.0, a / 255.0)
    constructor(color: Int) : this(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color))
    constructor() : this(0, 0, 0)

    /**
     * Computed at construction, so by default it equals this color's packed value.
     */
    private var secondaryColor = this.toInt()

    fun setSecondaryColor(color: GBUIColor) {
        secondaryColor = color.toInt()
    }

    fun getSecondaryColor() = GBUIColor(secondaryColor)

    fun toInt(): Int {
        // Any fully transparent color packs to 0, dropping its RGB.
        if (a == 0.0) {
            return 0
        }

        // Truncation maps 0.502 * 255 back to 128.
        return Color.argb((a * 255.0).toInt(),
                (r * 255.0).toInt(),
                (g * 255.0).toInt(),
                (b * 255.0).toInt())
    }

}
