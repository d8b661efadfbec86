package com.obvizo.shopcompanionapp

import com.obvizo.shopcompanionapp.stubs.StubServer
import java.io.File
import java.net.HttpURLConnection

/**
 * Starts the stand-in backend once (per class loader) for tests and the start command, and points the app at it.
 * Token lifetime in seconds comes from the system property `companion.tokenLifetime` (default 3600).
 */
object StubBackend {
    const val PROPERTY = "companion.server"
    val dataFile = File(System.getProperty("basedir", "."), "stubs/shop-data.json")
    lateinit var server: StubServer
        private set
    var url = ""
        private set

    /** Enables PATCH, starts the server on a free loopback port, sets `companion.server`; answers its URL. */
    @Synchronized
    fun start(): String {
        if (url.isEmpty()) {
            enablePatch()
            server = StubServer(dataFile, System.getProperty("companion.tokenLifetime", "3600").toLong() * 1000)
            url = server.start()
        }
        System.setProperty(PROPERTY, url)
        return url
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
