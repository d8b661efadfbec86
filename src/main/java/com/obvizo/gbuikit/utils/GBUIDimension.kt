package com.obvizo.gbuikit.utils

/**
 * A width and height pair.
 */
class GBUIDimension(val w: Int, val h: Int)
