/*
 * Border drawable that can erase a horizontal gap along its top edge after the normal gradient
 * drawing.
 */
package com.obvizo.gbuikit.borders

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

open class GBUICroppedBorder(borderRadius: Float) : GBUIBaseBorder(borderRadius) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    var enableBlank = false
    var startX: Int = 0
    var length: Int = 0

    open fun setBlank(enabled: Boolean, startX: Int, length: Int) {
        this.enableBlank = enabled
        this.startX = startX
        this.length = length
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (enableBlank && length > 0) {
            // Clears x from startX to startX plus length and y from 0 to twice the stroke width;
            // for example, startX 10, length 30 and stroke 2 erase x 10 to 40 and y 0 to 4.
            canvas.drawRect(startX.toFloat(),
                0f,
                (startX + length).toFloat(),
                (2 * strokeWidth).toFloat(),
                paint)
        }
    }
}
