package com.obvizo.gbuikit.styles

import android.content.Context
import com.obvizo.gbuikit.R

/**
 * Class to describe the border of a view
 * @property borderWidth, used for how thick the border aroud the view will be
 * @property cornerRadius, used for the radius of the corners of the border aroud the view
 * @property color, used for the border aroud the view color
 */
open class GBUIBorderStyle(var borderWidth: Int, var cornerRadius: Int, var color: GBUIColor) {
    constructor(borderWidth: Int, cornerRadius: Int) : this(borderWidth, cornerRadius, GBUIColor())
    constructor(borderWidth: Int, color: GBUIColor) : this(borderWidth, 0, color)
    constructor(borderWidth: Int) : this(borderWidth, GBUIColor())
    /**
     * getDimension returns pixels as a float; toInt truncates it, so 2.75 becomes a 2 px width.
     */
    constructor(context: Context) : this(context.resources.getDimension(R.dimen.gb_border_normal_width).toInt())
    /**
     * One unit wide, no corner radius, opaque black color.
     */
    constructor() : this(1)
}
