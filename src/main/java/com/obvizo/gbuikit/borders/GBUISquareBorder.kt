package com.obvizo.gbuikit.borders

/**
 * Border without rounded corners.
 */
class GBUISquareBorder : GBUIBaseBorder(0f)
