package com.obvizo.shopcompanionapp.network

import java.io.InputStream

/**
 * isBadRequest selects the error path; responseContent may be null.
 */
data class GBHttpResponse(val url: String, val responseCode: Int, val responseContent: InputStream?,
                          val isBadRequest : Boolean, val responseHeaders: Map<String, List<String>>?
)
