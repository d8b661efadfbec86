package com.obvizo.shopcompanionapp.network

import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * GBNetworkManager sends HTTP requests through HttpURLConnection and wraps the results
 * in GBHttpResponse objects.
 * Kinds of requests:
 * - GET requests, with or without parameters
 * - POST and PATCH requests with a JSON object or parameters as body
 * - DELETE requests with parameters
 */

object GBNetworkManager {

    // Tag for Logs
    private val LOGTAG = GBNetworkManager::class.simpleName

    /* ******************************************************************************* */
    /* **************************** READ TIMEOUT **************************** */
    /* ******************************************************************************* */

    // Read timeout for http requests, in milliseconds
    private const val READ_TIMEOUT = 15000

    /* ******************************************************************************* */
    /* **************************** GET REQUESTS **************************** */
    /* ******************************************************************************* */

    /**
     * Function which do GET Request to given URL and Headers
     * @param url: String, URL for request
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doGETRequest(
            url: String,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        try {
            // URL connection
            val conn: HttpURLConnection
            val obj = URL(url)
            conn = obj.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"

            conn.connectTimeout = connectTimeOut
            // The read timeout is fixed at 15000 ms for every request, while the connect timeout
            // comes from the caller and defaults to 5000 ms.
            conn.readTimeout = READ_TIMEOUT

            //Add headers
            conn.setRequestProperty("Accept-Charset", "utf-8")
            if (headers != null) {
                for (key in headers.keys) {
                    // Caller headers are applied after the defaults, and setRequestProperty
                    // replaces an existing value, so a caller can override Accept-Charset this
                    // way.
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Connect to URL
            conn.connect()

            // Status codes below 400 are read from inputStream and the rest from errorStream,
            // because HttpURLConnection throws on inputStream for 4xx and 5xx. For example, 304
            // gives error = false and 404 gives error = true. errorStream can be null when the
            // server sent no body.
            if (conn.responseCode < 400) {
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        // Reached only when an exception was caught, such as a malformed URL, a non-HTTP scheme
        // failing the cast, or a timeout. Callers see status -1 with a null stream and null
        // headers, never a thrown exception.
        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /**
     * Function which do GET Request to given URL with given params into URL and headers
     * @param url: String, URL for request
     * @param params: Map<String,String>, Parameters for GET request
     * @param multipleParams: Map<String, List<String>>? = null, Multiple parameters for GET request (there can be multiple same param name)
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doGETRequestWithParams(
            url: String,
            params: Map<String, String>,
            multipleParams: Map<String, List<String>>? = null,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        // The parameter string is built outside the try, so anything it throws reaches the caller
        // instead of becoming a -1 response.
        val parametersString = getParametersString(params, multipleParams)
        try {

            val conn: HttpURLConnection
            // The "?" is always added, so empty params and multipleParams give a URL ending in
            // "?". Keys and values are inserted as given, so they must already be URL-encoded.
            val obj = URL("$url?$parametersString")
            conn = obj.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"

            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT

            //Add headers
            conn.setRequestProperty("Accept-Charset", "utf-8")
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Connect to URL
            conn.connect()

            if (conn.responseCode < 400) {
                // The response records the base url passed in, without the query string.
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /* ******************************************************************************* */
    /* **************************** POST REQUESTS **************************** */
    /* ******************************************************************************* */

    /**
     * Function which do POST Request to given URL, with JSONParams as body and given
     * Headers
     * @param url: String, URL for request
     * @param jsonParams: JSONObject, body JSON for request
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doPOSTRequestJSON(
            url: String,
            jsonParams: JSONObject,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {

        try {

            //Open connection
            val conn: HttpURLConnection
            val obj = URL(url)
            conn = obj.openConnection() as HttpURLConnection

            // Configure connection timeout
            conn.requestMethod = "POST"
            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT
            conn.setRequestProperty("Accept-Charset", "utf-8")

            // Headers
            conn.setRequestProperty("Content-Type", "application/json")
            // Content-Type is set before the caller headers, so a caller-supplied Content-Type
            // replaces application/json.
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Write parameters as JSON Object to get response
            conn.doOutput = true
            // doOutput must be true before outputStream is requested. Requesting outputStream
            // opens the connection itself, so the later connect() has no further effect.
            // The body is complete once the writer is closed, also when writing fails. Reading
            // responseCode afterwards sends the request and waits up to READ_TIMEOUT for the reply.
            OutputStreamWriter(conn.outputStream).use { writer -> writer.write(jsonParams.toString()) }

            // Connect
            conn.connect()
            // responseCode is read only after the body is written; reading it earlier would send
            // the request without the body.
            if (conn.responseCode < 400) {
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /**
     * Function which do POST Request to given URL, with params as body and header
     * @param url: String, URL for request
     * @param params: Map<String,String>, Parameters for POST request
     * @param multipleParams: Map<String, List<String>>? = null, Multiple parameters for POST request (there can be multiple same param name)
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doPOSTRequestParams(
            url: String,
            params: Map<String, String>,
            multipleParams: Map<String, List<String>>? = null,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        try {
            //Open connection
            val conn: HttpURLConnection
            val obj = URL(url)
            conn = obj.openConnection() as HttpURLConnection

            // Configure connection timeout
            conn.requestMethod = "POST"
            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT
            conn.setRequestProperty("Accept-Charset", "utf-8")

            // Header
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Write parameters to get response
            conn.doOutput = true
            val writer = OutputStreamWriter(conn.outputStream)
            // The body uses the same key=value&key=value text as a query string, and no
            // Content-Type is set here. For example, {a=1} with {t=[x,y]} writes "a=1&t=x&t=y".
            val paramsString = getParametersString(params, multipleParams)
            writer.write(paramsString)
            writer.flush()
            writer.close()

            // Connect
            conn.connect()
            if (conn.responseCode < 400) {
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }


    /* ******************************************************************************* */
    /* **************************** PATCH REQUESTS **************************** */
    /* ******************************************************************************* */

    /**
     * Function which do PATCH Request to given URL, with requestBody as JSON body and given
     * Headers
     * @param url: String, URL for request
     * @param requestBody: JSONObject, body JSON for request
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doPATCHRequestJSON(
            url: String,
            requestBody: JSONObject,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        try {
            //Open connection
            val conn: HttpURLConnection
            val obj = URL(url)
            conn = obj.openConnection() as HttpURLConnection
            // Configure connection timeout and method
            conn.requestMethod = "PATCH"
            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT
            conn.setRequestProperty("Accept-Charset", "utf-8")

            // Add headers to PATCH Method
            conn.setRequestProperty("Content-Type", "application/json")
            // Caller headers come after application/json, so a caller-supplied Content-Type
            // replaces it.
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }
            // Add body to request
            conn.doOutput = true
            // Same order as the POST JSON request: set doOutput, write and close the body, then
            // read responseCode.
            val writer = OutputStreamWriter(conn.outputStream)
            writer.write(requestBody.toString())
            writer.flush()
            writer.close()

            // Connect
            conn.connect()
            if (conn.responseCode < 400) {
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /**
     * Function which do PATCH Request to given URL, with params as body and header
     * @param url: String, URL for request
     * @param params: Map<String,String>, Parameters for PATCH request
     * @param multipleParams: Map<String, List<String>>? = null, Multiple parameters for PATCH request (there can be multiple same param name)
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doPATCHRequestWithParams(
            url: String,
            params: Map<String, String>,
            multipleParams: Map<String, List<String>>? = null,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        try {

            //Open connection
            val conn: HttpURLConnection
            val obj = URL(url)
            conn = obj.openConnection() as HttpURLConnection

            // Configure connection timeout
            conn.requestMethod = "PATCH"
            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT
            conn.setRequestProperty("Accept-Charset", "utf-8")
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Add body to request
            conn.doOutput = true
            val writer = OutputStreamWriter(conn.outputStream)
            // Built inside the try, so unlike the GET and DELETE variants, a failure here gives
            // the -1 response.
            val paramsString = getParametersString(params, multipleParams)
            writer.write(paramsString)
            writer.flush()
            writer.close()

            // Connect
            conn.connect()
            if (conn.responseCode < 400) {
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /* ******************************************************************************* */
    /* **************************** DELETE REQUESTS **************************** */
    /* ******************************************************************************* */

    /**
     * Function which do DELETE Request to given URL, with params in the URL and header
     * @param url: String, URL for request
     * @param params: Map<String,String>, Parameters for DELETE request
     * @param multipleParams: Map<String, List<String>>? = null, Multiple parameters for DELETE request (there can be multiple same param name)
     * @param headers: Map<String,String>? = null, Headers for request
     * @param connectTimeOut: Int = 5000, connection timeout in milliseconds
     * @return GBHttpResponse for all responses
     */
    fun doDELETERequestWithParams(
            url: String,
            params: Map<String, String>,
            multipleParams: Map<String, List<String>>? = null,
            headers: Map<String, String>? = null,
            connectTimeOut: Int = 5000
    ): GBHttpResponse {
        // Built outside the try, as in doGETRequestWithParams, so a failure here reaches the
        // caller.
        val parametersString = getParametersString(params, multipleParams)
        try {
            val conn: HttpURLConnection
            // Parameters go in the query string, not a body, so doOutput stays unset. Empty params
            // still leave a trailing "?".
            val obj = URL("$url?$parametersString")
            conn = obj.openConnection() as HttpURLConnection
            conn.requestMethod = "DELETE"
            conn.connectTimeout = connectTimeOut
            conn.readTimeout = READ_TIMEOUT

            //Add headers
            conn.setRequestProperty("Accept-Charset", "utf-8")
            if (headers != null) {
                for (key in headers.keys) {
                    conn.setRequestProperty(key, headers[key])
                }
            }

            // Connect to URL
            conn.connect()

            if (conn.responseCode < 400) {
                // The recorded url is the base url without the query string.
                return GBHttpResponse(url, conn.responseCode, conn.inputStream, error = false, headerFields = conn.headerFields)
            } else {
                return GBHttpResponse(url, conn.responseCode, conn.errorStream, error = true, headerFields = conn.headerFields)
            }
        } catch (e: Exception) {
            Log.e(LOGTAG.toString(), e.toString())
        }

        return GBHttpResponse(url, -1, null, error = true, headerFields = null)
    }

    /* ******************************************************************************* */
    /* **************************** HELPER METHODS **************************** */
    /* ******************************************************************************* */

    /**
     * Return the parameter string with params and multipleParams
     * @param params: Map<String,String>, Parameters
     * @param multipleParams: Map<String, List<String>>? = null, Multiple parameters (there can be multiple same param name)
     * @return Request parameters in string
     */
    private fun getParametersString(params: Map<String, String>, multipleParams: Map<String, List<String>>? = null): String {
        val resultString = StringBuilder()
        // counter is non-zero once any pair has been written, so "&" goes only between pairs and
        // never at the start. It continues across both loops, so the multiple parameters join the
        // simple ones with one "&".
        var counter = 0
        // Add simple parameters
        for (key in params.keys) {
            if (counter != 0) {
                resultString.append("&")
            }
            resultString.append(key)
            resultString.append("=")
            // Map iteration order decides parameter order. Empty params and a null multipleParams
            // give "".
            resultString.append(params[key])
            counter++
        }

        // Add multiple parameters
        if (multipleParams != null) {
            for (key in multipleParams.keys) {
                // key comes from multipleParams.keys, so the lookup finds an entry. An empty list
                // for a key adds nothing for that key.
                val values = multipleParams[key]!!
                for (value in values) {
                    if (counter != 0) {
                        resultString.append("&")
                    }
                    // The same key is repeated once per value. For example, t=[x,y] gives
                    // "t=x&t=y".
                    resultString.append(key)
                    resultString.append("=")
                    resultString.append(value)
                    counter++
                }
            }
        }

        return resultString.toString()
    }
}
