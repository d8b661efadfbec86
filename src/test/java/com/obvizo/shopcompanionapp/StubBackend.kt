package com.obvizo.shopcompanionapp

import com.obvizo.shopcompanionapp.stubs.StubServer
import java.io.File
import java.net.HttpURLConnection

/**
 * Starts the stand-in backend once (per class loader) for tests and the start command, and points the app at it.
 * Tokens live an hour. A test that changes order statuses or needs short-lived tokens takes a stand-in of its own.
 */
object StubBackend {
    const val PROPERTY = "companion.server"
    private const val HOUR_MS = 3_600_000L
    private val dataFile = File(System.getProperty("basedir", "."), "stubs/shop-data.json")
    lateinit var server: StubServer
        private set
    var url = ""
        private set
    private var own: StubServer? = null

    /** Enables PATCH, starts the server on a free loopback port, sets `companion.server`; answers its URL. */
    @Synchronized
    fun start(): String {
        if (url.isEmpty()) {
            enablePatch()
            server = StubServer(dataFile, HOUR_MS)
            url = server.start()
        }
        System.setProperty(PROPERTY, url)
        return url
    }

    /** Points the app at a stand-in of the test's own (the data file's statuses, tokens living [tokenLifetimeMs]). */
    fun startOwn(tokenLifetimeMs: Long = HOUR_MS): String {
        start()
        own = StubServer(dataFile, tokenLifetimeMs)
        return own!!.start().also { System.setProperty(PROPERTY, it) }
    }

    /** Stops the test's own stand-in, if any, and points the app back at the shared one. */
    fun restore() {
        own?.stop()
        own = null
        start()
    }

    /**
     * The JVM's HttpURLConnection accepts only the methods in its private static final `methods` array, which
     * lacks PATCH (Android's accepts it). The final field can't be swapped, so its unused TRACE entry becomes PATCH.
     */
    fun enablePatch() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val methods = field.get(null) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }
}
