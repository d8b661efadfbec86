package com.obvizo.shopcompanionapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.myshop.manager.MyShopManager
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.views.CompanionEditText
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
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
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Starts the stand-in backend and the launcher activity the manifest names. */
    fun launch(): Activity {
        StubBackend.start()
        return launcher()
    }

    private fun launcher() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        controllers += controller
        current = controller.setup().get()
        return current
    }

    /** Re-creates the current screen from its saved state, as after a rotation or a restore. */
    fun recreate() {
        val state = Bundle().also { controllers.first { c -> c.get() === current }.pause().saveInstanceState(it).stop().destroy() }
        val controller = Robolectric.buildActivity(current.javaClass, current.intent)
        controllers += controller
        current = controller.setup(state).get()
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

    /** Types into a field of the current screen, as a user would. */
    fun type(field: Int, text: String) = current.findViewById<CompanionEditText>(field).editText.setText(text)

    /** Taps a field's right-hand arrow. */
    fun tapArrow(field: Int) = current.findViewById<CompanionEditText>(field).rightIndicator.performClick()

    /**
     * From a fresh start against the backend at [server] (the shared stand-in by default): types the shop name,
     * then the email and password, and lands on the shop's home.
     */
    fun signIn(shop: String, email: String, password: String, server: String = StubBackend.start()): Activity {
        System.setProperty(StubBackend.PROPERTY, server)
        launcher()
        waitFor { current is StoreRegistrationActivity }
        type(R.id.shopNameEditText, shop)
        tapArrow(R.id.shopNameEditText)
        check(waitFor { current is LoginScreenActivity }) { "no login screen for $shop" }
        type(R.id.emailLogin, email)
        type(R.id.passwordLogin, password)
        tapArrow(R.id.passwordLogin)
        check(waitFor { current !is LoginScreenActivity }) { "login of $email failed" }
        return current
    }

    /** Ends the screens of an earlier test and forgets the signed-in shop held in the app's objects. */
    fun reset() {
        controllers.forEach { c -> runCatching { c.pause().stop().destroy() } }
        controllers.clear()
        LoginManager.authenticationTokens = null
        LoginManager.shopInfoBaseData = null
        ShopInfoManager.mShopInfo.value = null
        MyShopManager.mShopStatus = MutableLiveData()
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
