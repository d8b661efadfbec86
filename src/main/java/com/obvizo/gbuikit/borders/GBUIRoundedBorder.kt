/*
 * Border taking its corner radius in pixels from the rounded dimension resource.
 */
package com.obvizo.gbuikit.borders

import android.content.Context

import com.obvizo.gbuikit.R

class GBUIRoundedBorder(context: Context)
    : GBUIBaseBorder(context.resources.getDimension(R.dimen.gb_border_corner_radius_rounded))
