/*
 * Gradient drawable base that sets its corner radius on construction and remembers each stroke
 * width and color given to setStroke, so subclasses can read them.
 */
package com.obvizo.gbuikit.borders

import android.graphics.drawable.GradientDrawable

import com.obvizo.gbuikit.styles.GBUIColor

abstract class GBUIBaseBorder(borderRadius: Float) : GradientDrawable() {
    protected var strokeWidth = 1
    protected var color : GBUIColor

    init {
        color = GBUIColor()
        this.cornerRadius = borderRadius
    }

    override fun setStroke(width: Int, color: Int) {
        this.strokeWidth = width
        this.color = GBUIColor(color)
        super.setStroke(width, color)
    }
}
