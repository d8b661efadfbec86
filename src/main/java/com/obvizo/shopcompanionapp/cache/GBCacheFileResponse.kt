/*
 * Holds the result of opening a cached file as a stream.
 */
package com.obvizo.shopcompanionapp.cache

import java.io.InputStream

data class GBCacheFileResponse(
    val filename: String,
    val readSuccess: Boolean,
    val fileContent: InputStream?
)
