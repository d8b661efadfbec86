/*
 * Holds the result of one HTTP exchange: URL, status code, optional body stream, headers, and an
 * error flag exposed as isBadRequest.
 */
package com.obvizo.shopcompanionapp.network

import java.io.InputStream

data class GBHttpResponse(val url: String, val responseCode: Int, val responseContent: InputStream?,
                          val error : Boolean, val headerFields: Map<String, List<String>>?
) {
    val isBadRequest get() = error
    val responseHeaders get() = headerFields
}
