/*
 * Robolectric tests of where the app goes at launch, of the store registration and login screens,
 * and of the push message service. Each test resets AppHost and starts StubBackend's shared
 * server; launchHome waits until the splash screen has handed over and answers the next activity.
 * Offline cases point the app at a closed loopback port through a system property, then restore
 * the server with StubBackend.start() in a finally block so later steps still reach it. uncaught
 * wraps a step to collect exceptions thrown on background threads, which would otherwise not fail
 * the test.
 */
package com.obvizo.shopcompanionapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.firebase.messaging.RemoteMessage
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.myshop.activities.MyShopActivity
import com.obvizo.shopcompanionapp.notifications.NotificationManager
import com.obvizo.shopcompanionapp.orders.details.fragments.OrderDetailsFragment
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.splashscreen.activities.SplashScreenActivity
import com.obvizo.shopcompanionapp.views.CompanionEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/** Start-up routing, store registration, login and push messages, driven through the screens. */
@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preferences file where the tests seed push_token before launch and read webzineId and
     * push_token afterwards.
     */
    private val prefs get() = app.getSharedPreferences("CompanionShPreferences", Context.MODE_PRIVATE)
    private val ben = "ben@bookcorner.test"

    @Before fun setUp() {
        AppHost.reset()
        // start rather than startOwn, so StubBackend.server is the instance whose pushTokens the
        // tests read.
        StubBackend.start()
    }

    /**
     * True only when the field's right-hand arrow is VISIBLE; GONE and INVISIBLE both count as
     * hidden.
     */
    private fun arrowShown(field: Int) = AppHost.current.findViewById<CompanionEditText>(field).rightIndicator.visibility == View.VISIBLE
    /**
     * Waits until the newest toast's text equals the given string resource.
     */
    private fun toastShows(id: Int) = AppHost.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(id) }

    /** Launches the app and answers the first screen after the splash. */
    private fun launchHome(intent: Intent? = null): Activity {
        // Without an intent AppHost.launch is used; with one, the intent is started as given, as a
        // notification tap would be.
        if (intent == null) AppHost.launch() else AppHost.start(intent)
        // Fails if the splash screen never hands over to another activity.
        assertTrue(AppHost.waitFor { AppHost.current !is SplashScreenActivity })
        return AppHost.current
    }

    private fun toStoreRegistration() = assertTrue(launchHome() is StoreRegistrationActivity)

    /**
     * The cast means this only suits shops without slots. The wait's result is ignored: if no
     * sheet appears, the method answers null and the caller's assertEquals reports it.
     */
    private fun sheetOrderId(activity: Activity): Int? {
        AppHost.waitFor { (activity as OrderListNoSlotsActivity).supportFragmentManager.fragments.any { it is OrderDetailsFragment } }
        return (activity as OrderListNoSlotsActivity).supportFragmentManager.fragments
            .filterIsInstance<OrderDetailsFragment>().firstOrNull()?.order?.internalId
    }

    /** Runs [block] and a few seconds more; answers what failed uncaught in the background meanwhile. */
    private fun uncaught(block: () -> Unit): List<Throwable> {
        val failures = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the process-wide default handler, which receives exceptions left uncaught on
        // any thread.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            block()
            // Returns early once a failure arrives; otherwise the full wait gives background work
            // time to fail.
            AppHost.waitFor(3) { failures.isNotEmpty() }
        } finally {
            // Restored in finally, so the previous handler is back even when block throws.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        return failures
    }

    /** Points the app at a loopback port nobody listens on, as with no connection; StubBackend.start() points it back. */
    private fun pointAtAClosedPort() =
        System.setProperty(StubBackend.PROPERTY, "http://${InetAddress.getLoopbackAddress().hostAddress}:${ServerSocket(0).use { it.localPort }}")

    /**
     * Robolectric builds the service and runs its onCreate, so each call gives a fresh instance.
     */
    private fun service() = Robolectric.setupService(NotificationManager::class.java)

    @Test fun startRoutesByStoredShopAndTokens() {
        // A fresh app with nothing stored starts at store registration.
        toStoreRegistration()
        AppHost.reset()
        // Signing in stores the shop and the tokens, so after a reset the launch goes straight to
        // bookcorner's order list.
        AppHost.signIn("bookcorner", ben, "pages789")
        AppHost.reset()
        assertTrue(launchHome() is OrderListNoSlotsActivity)
        AppHost.reset()
        // From a notification: the order list opens with that order's details sheet.
        val home = launchHome(Intent(app, SplashScreenActivity::class.java).putExtra("order_id", "5003"))
        assertEquals(5003, sheetOrderId(home))
        // an order id that is not a number opens the list alone, and nothing fails in the background
        AppHost.reset()
        assertEquals(emptyList<Throwable>(), uncaught {
            // "5003a" is not a number: only the list opens, with no sheet.
            val list = launchHome(Intent(app, SplashScreenActivity::class.java).putExtra("order_id", "5003a"))
            assertTrue(list is OrderListNoSlotsActivity && list.supportFragmentManager.fragments.none { it is OrderDetailsFragment })
        })
        // with no connection, the stored shop still opens its list
        AppHost.reset()
        // With a push token stored and the port closed, the launch must still reach the order list
        // and nothing may fail in the background.
        prefs.edit().putString("push_token", "push-offline").commit()
        pointAtAClosedPort()
        try {
            assertEquals(emptyList<Throwable>(), uncaught {
                assertTrue(launchHome(Intent(app, SplashScreenActivity::class.java)) is OrderListNoSlotsActivity)
            })
        } finally {
            // Points the app back at the server before the next steps.
            StubBackend.start()
        }

        AppHost.reset()
        // Clearing preferences forgets the stored shop so greengrocer can be signed in from
        // scratch.
        prefs.edit().clear().commit()
        AppHost.signIn("greengrocer", "anna@greengrocer.test", "basil123")
        AppHost.reset()
        // greengrocer's home is MyShopActivity.
        assertTrue(launchHome() is MyShopActivity)
        AppHost.reset()
        // The shop is still stored but TokensFile.txt is deleted, so the launch lands on the login
        // screen. delete answering true confirms the file existed.
        assertTrue(File(app.cacheDir, "TokensFile.txt").delete())
        assertTrue(launchHome() is LoginScreenActivity)
    }

    @Test fun storeRegistrationFindsOnlyCommerceShops() {
        toStoreRegistration()
        // The arrow follows the text: hidden when empty, shown after "b", hidden again once
        // cleared.
        assertFalse(arrowShown(R.id.shopNameEditText))
        AppHost.type(R.id.shopNameEditText, "b")
        assertTrue(arrowShown(R.id.shopNameEditText))
        AppHost.type(R.id.shopNameEditText, "")
        assertFalse(arrowShown(R.id.shopNameEditText))

        // photoblog is found but is not a commerce shop, so it gets the wrong-account-type toast.
        AppHost.type(R.id.shopNameEditText, "photoblog")
        AppHost.tapArrow(R.id.shopNameEditText)
        assertTrue(toastShows(R.string.COMPANION_LOGIN_WRONG_ACCOUNT_TYPE))
        AppHost.type(R.id.shopNameEditText, "nowhere")
        AppHost.tapArrow(R.id.shopNameEditText)
        assertTrue(toastShows(R.string.COMPANION_ERROR_SHOP_NOT_FOUND))
        // The field still holds "nowhere"; with the port closed the same tap gives the connection
        // error and the screen stays.
        pointAtAClosedPort()
        try {
            AppHost.tapArrow(R.id.shopNameEditText)
            assertTrue(toastShows(R.string.COMPANION_ERROR_CONNECTION))
        } finally {
            StubBackend.start()
        }
        assertTrue(AppHost.current is StoreRegistrationActivity)

        AppHost.type(R.id.shopNameEditText, "bookcorner")
        // The keyboard's Done action advances like the arrow.
        AppHost.current.findViewById<CompanionEditText>(R.id.shopNameEditText).editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(AppHost.waitFor { AppHost.current is LoginScreenActivity })
    }

    @Test fun loginStoresTokensAndSendsPushToken() {
        prefs.edit().putString("push_token", "push-a3").commit()
        toStoreRegistration()
        AppHost.type(R.id.shopNameEditText, "bookcorner")
        AppHost.tapArrow(R.id.shopNameEditText)
        assertTrue(AppHost.waitFor { AppHost.current is LoginScreenActivity })
        // On the login screen the password arrow stays hidden until the password has text; an
        // email alone does not show it.
        assertFalse(arrowShown(R.id.passwordLogin))
        AppHost.type(R.id.emailLogin, ben)
        assertFalse(arrowShown(R.id.passwordLogin))
        AppHost.type(R.id.passwordLogin, "wrong")
        assertTrue(arrowShown(R.id.passwordLogin))
        AppHost.tapArrow(R.id.passwordLogin)
        // A wrong password shows the login error and keeps the login screen.
        assertTrue(toastShows(R.string.COMPANION_ERROR_LOGIN))
        assertTrue(AppHost.current is LoginScreenActivity)

        // Going back to registration also clears shopInfoBaseData.
        AppHost.current.findViewById<View>(R.id.backlayoutbutton).performClick()
        assertTrue(AppHost.waitFor { AppHost.current is StoreRegistrationActivity })
        assertNull(LoginManager.shopInfoBaseData)

        AppHost.type(R.id.shopNameEditText, "bookcorner")
        AppHost.tapArrow(R.id.shopNameEditText)
        assertTrue(AppHost.waitFor { AppHost.current is LoginScreenActivity })
        AppHost.type(R.id.emailLogin, ben)
        AppHost.type(R.id.passwordLogin, "pages789")
        AppHost.tapArrow(R.id.passwordLogin)
        assertTrue(AppHost.waitFor { AppHost.current is OrderListNoSlotsActivity })
        // A successful login stores the shop id, the token file and the base shop data.
        assertEquals(102, prefs.getInt("webzineId", -1))
        assertTrue(File(app.cacheDir, "TokensFile.txt").exists() && File(app.cacheDir, "BaseShopInfoData.txt").exists())
        // The server recorded the stored push token under ben's email.
        assertTrue("push-a3" in StubBackend.server.pushTokens[ben].orEmpty())
    }

    @Test fun aShopWithoutAppInfoIsTheWrongAccountType() {
        AppHost.signIn("bookcorner", ben, "pages789")
        // the stand-in has no commerce app info for the CLASSIC photoblog (103): error 1997
        CoroutineScope(Dispatchers.IO).launch { ShopInfoManager.loadShopInfo(103) }
        assertTrue(toastShows(R.string.COMPANION_LOGIN_WRONG_ACCOUNT_TYPE))
    }

    @Test fun pushMessagePostsNotificationOpeningTheOrder() {
        // Builds a data-only message and hands it to a fresh service; the notification id is the
        // order id, as getNotification(5018) shows.
        fun push(id: String) = service().onMessageReceived(RemoteMessage.Builder("shop@push").setData(mapOf(
            "internal_notification_type" to "New order", "order_id" to id,
            "message_title" to "Order $id", "message_body" to "A new order")).build())
        val system = app.getSystemService(android.app.NotificationManager::class.java)
        val notifications = shadowOf(system)

        push("5018")
        val first = notifications.getNotification(5018)
        assertEquals("new_order", first.channelId)
        assertEquals("New order", system.getNotificationChannel("new_order").name)
        // Before any sign-in, tapping the notification goes through the splash screen with
        // order_id as a String extra.
        val viaSplash = shadowOf(first.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, viaSplash.component!!.className)
        assertEquals("5018", viaSplash.getStringExtra("order_id"))

        AppHost.signIn("bookcorner", ben, "pages789")
        // Once signed in, the notification intent targets the order list directly.
        push("5008")
        // a later push for another order leaves the earlier notification on its own order
        push("5012")
        val direct = shadowOf(notifications.getNotification(5008).contentIntent).savedIntent
        assertEquals(OrderListNoSlotsActivity::class.java.name, direct.component!!.className)
        // Starting that saved intent opens the sheet for 5008.
        assertEquals(5008, sheetOrderId(AppHost.start(direct)))
    }

    @Test fun newPushTokenIsStoredAndSentWhenLoggedIn() {
        // Before login the new token is only stored locally and is not sent.
        service().onNewToken("push-out")
        assertEquals("push-out", prefs.getString("push_token", null))
        assertFalse("push-out" in StubBackend.server.pushTokens[ben].orEmpty())
        AppHost.signIn("bookcorner", ben, "pages789")
        // After login a new token is both stored and sent to the server under ben.
        service().onNewToken("push-a14")
        assertEquals("push-a14", prefs.getString("push_token", null))
        assertTrue("push-a14" in StubBackend.server.pushTokens[ben].orEmpty())
    }
}
