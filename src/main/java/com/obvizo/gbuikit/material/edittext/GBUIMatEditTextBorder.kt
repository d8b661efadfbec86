/*
 * A cropped border whose blank gap is widened by a fixed padding on each side.
 */
package com.obvizo.gbuikit.material.edittext

import android.content.Context

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.borders.GBUICroppedBorder

open class GBUIMatEditTextBorder(context: Context) : GBUICroppedBorder(context.getResources().getDimension(R.dimen.gb_border_corner_radius_squarerounded)) {

    private val borderPadding: Int

    init {
        borderPadding = context.getResources().getDimensionPixelSize(R.dimen.gb_matedittext_bordercut_padding)
    }

    override fun setBlank(enabled: Boolean, startX: Int, length: Int) {
        // Zero or negative lengths are ignored. Otherwise, startX 100, length 50 and padding 8
        // give a gap starting at 92 with a length of 66.
        if (length > 0) {
            super.setBlank(enabled, startX - borderPadding, length + borderPadding * 2)
        }
    }

}
