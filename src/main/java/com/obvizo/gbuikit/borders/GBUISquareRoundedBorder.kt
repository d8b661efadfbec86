/*
 * Border taking its corner radius in pixels from the square-rounded dimension resource.
 */
package com.obvizo.gbuikit.borders

import android.content.Context

import com.obvizo.gbuikit.R

class GBUISquareRoundedBorder(context: Context)
    : GBUIBaseBorder(context.resources.getDimension(R.dimen.gb_border_corner_radius_squarerounded))
