package com.obvizo.gbuikit.styles

/**
 * A Gradient is a way of expressing a color transition through multiple colors and locations.
 * Pour le moment, ne fait rien
 */
open class GBUIGradient {

}
