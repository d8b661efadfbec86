package com.obvizo.gbuikit.utils

/**
 * An x and y pair.
 */
class GBUIPoint(val x: Int, val y: Int)
