/*
 * Holds the four side paddings as integers, each zero unless given.
 */
package com.obvizo.gbuikit.styles

/**
 * Being a data class, equality and copy() cover all four sides.
 */
data class GBUIPadding(val left: Int = 0, var top: Int = 0, var right: Int = 0, var bottom: Int = 0)
