package com.obvizo.shopcompanionapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * The start command (README), not part of the test run: starts the app as a device would against the stand-in
 * backend, prints each activity it reaches and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Frames wait for the looper's clock as on a device: the store registration screen redraws its border before
        // every frame, which an unpaused host choreographer would run back to back without end.
        ShadowChoreographer.setPaused(true)
        println("Stand-in backend at ${StubBackend.start()}")
        var screen = AppHost.launch()
        var count = 0
        while (true) {
            AppHost.waitFor(1) { AppHost.current !== screen }
            println("Screen ${++count}: ${screen.javaClass.name}")
            AppHost.shot(screen, File("target/screens/$count-${screen.javaClass.simpleName}.png"))
            if (AppHost.current === screen && !AppHost.waitFor(8) { AppHost.current !== screen }) break
            screen = AppHost.current
        }
    }
}
