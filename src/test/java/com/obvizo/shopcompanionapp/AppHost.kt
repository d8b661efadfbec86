package com.obvizo.shopcompanionapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the app's screens under Robolectric the way a device would: the stand-in backend serves it, the app is
 * started through the manifest's launcher intent, every activity the app starts is created in turn, and the main
 * looper's clock moves on with real time while background work runs.
 */
object AppHost {
    private val app get() = RuntimeEnvironment.getApplication()
    lateinit var current: Activity
        private set

    /** Starts the stand-in backend and the launcher activity the manifest names. */
    fun launch(): Activity {
        StubBackend.start()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        current = Robolectric.buildActivity(type, intent).setup().get()
        return current
    }

    /** Runs the main looper with the clock in step with real time, starting what the app starts, until [done]. */
    fun waitFor(seconds: Long = 15, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(app).nextStartedActivity?.let { start(it) }
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Saves a PNG of the activity's screen (needs native graphics). */
    fun shot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
