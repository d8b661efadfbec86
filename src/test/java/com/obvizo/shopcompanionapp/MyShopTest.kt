/*
 * Signs in through AppHost against StubBackend and drives MyShopActivity: the open and closed
 * status buttons, the pending-orders sheet, the logout dialog, and a status change after the
 * access token expires. Expected values are read back from the same backend the app calls. They go
 * through get with the app's current token, so the checks hold whatever state that shared backend
 * is in. Each test starts from AppHost.reset, and every wait goes through AppHost.waitFor, which
 * runs the main looper and creates any activity the app starts.
 */
package com.obvizo.shopcompanionapp

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.myshop.activities.MyShopActivity
import com.obvizo.shopcompanionapp.myshop.fragments.LogoutFragment
import com.obvizo.shopcompanionapp.myshop.manager.MyShopManager
import com.obvizo.shopcompanionapp.orders.list.fragments.OrderListSlotsFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.PendingOrdersFragment
import com.obvizo.shopcompanionapp.utils.DateUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** MyShop, the home of a shop with delivery slots, driven through its screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyShopTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The app's preferences file and cache files, used to check what each logout choice keeps or
     * deletes.
     */
    private val prefs get() = app.getSharedPreferences("CompanionShPreferences", Context.MODE_PRIVATE)
    private fun cached(name: String) = File(app.cacheDir, name)

    /**
     * Every test starts with earlier screens ended and the signed-in state held in the managers
     * cleared.
     */
    @Before fun setUp() = AppHost.reset()

    /** A GET on the stand-in the app talks to, with the app's current access token. */
    private fun get(path: String): JSONObject {
        // The base URL is the system property that AppHost.signIn sets. The token header
        // dereferences authenticationTokens, so this only works after sign-in.
        val c = URL(System.getProperty(StubBackend.PROPERTY) + path).openConnection() as HttpURLConnection
        c.setRequestProperty("token", LoginManager.authenticationTokens!!.accessToken)
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Today's entry in the slots object is keyed by DateUtils.todayWeekDay(), and its enabled flag
     * is what the status buttons are compared with.
     */
    private fun serverOpen() = get("/commerceapi/v1/companion/shipping/101/delivery_slots/")
        .getJSONObject("slots").getJSONObject(DateUtils.todayWeekDay()).getBoolean("enabled")

    /**
     * Only the response's count field is read, so per_page=1 is enough.
     */
    private fun serverPending() = get("/commerceapi/v1/companion/order/101/order/?per_page=1&page=1&status=PENDING").getInt("count")

    /** Signs in as a greengrocer user and waits until MyShop has its status and pending count. */
    private fun signIn(): MyShopActivity {
        val shop = AppHost.signIn("greengrocer", "anna@greengrocer.test", "basil123") as MyShopActivity
        return shop.also { loaded(it) }
    }

    private fun loaded(shop: MyShopActivity) {
        // MyShop counts as loaded once the status LiveData has a value and the pending-count text
        // is non-empty. The failure message includes the loggedIn value.
        val ok = AppHost.waitFor { MyShopManager.mShopStatus.value != null && shop.text(R.id.numberPendingOrders).isNotEmpty() }
        assertTrue("MyShop not loaded: ${LoginManager.loggedIn.value}", ok)
    }

    private fun MyShopActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The highlight sits under the open button (start of closed) or the closed one (end of open); bar colour too. */
    private fun assertShows(shop: MyShopActivity, open: Boolean) {
        // Rules are read for left-to-right layout. RelativeLayout holds the anchor id for a set
        // rule and 0 for an unset one.
        val rules = (shop.findViewById<LinearLayout>(R.id.btnsLayoutColor).layoutParams as RelativeLayout.LayoutParams)
            .getRules(View.LAYOUT_DIRECTION_LTR)
        assertEquals(if (open) R.id.btnMyShopClosed else 0, rules[RelativeLayout.LEFT_OF])
        assertEquals(if (open) 0 else R.id.btnMyShopOpen, rules[RelativeLayout.RIGHT_OF])
        val bar = if (open) R.color.colorGradientEnd else R.color.colorStatusBarClosedShop
        assertEquals(ContextCompat.getColor(shop, bar), shop.window.statusBarColor)
    }

    private fun tapStatus(shop: MyShopActivity, open: Boolean) =
        shop.findViewById<GBUIButton>(if (open) R.id.btnMyShopOpen else R.id.btnMyShopClosed).performClick()

    /** Taps the other status: styled at once, sent after the 1 s debounce; then taps back (the server is shared). */
    @Test fun statusButtonsChangeTodaysStatusOnTheServerAfterTheDebounce() {
        val shop = signIn()
        // open is the server state before any tap. Both changes are made and undone here because
        // the backend is shared across tests.
        val open = serverOpen()
        tapStatus(shop, !open)
        assertShows(shop, !open)
        // Styling has changed while the server still holds the old value, since the request waits
        // out the debounce.
        assertEquals(open, serverOpen())
        // The LiveData reaching the new value marks the request as done; only then is the server
        // read again.
        assertTrue(AppHost.waitFor(10) { MyShopManager.mShopStatus.value == !open })
        assertEquals(!open, serverOpen())
        tapStatus(shop, open)
        assertTrue(AppHost.waitFor(10) { MyShopManager.mShopStatus.value == open })
        assertEquals(open, serverOpen())
        assertShows(shop, open)

        // a rotation ends the screen's pending-count poll; the re-created screen polls on its own
        AppHost.recreate()
        // The first screen's job is cancelled, and the re-created one has its own active job.
        assertTrue(shop.job!!.isCancelled)
        assertTrue((AppHost.current as MyShopActivity).job!!.isActive)
    }

    private fun logoutDialog(shop: MyShopActivity): LogoutFragment {
        shop.findViewById<View>(R.id.myshopLogout).performClick()
        var dialog: LogoutFragment? = null
        assertTrue(AppHost.waitFor {
            // The fragment is assigned inside the lambda so that it can be returned once its view
            // exists.
            dialog = shop.supportFragmentManager.findFragmentByTag(LogoutFragment.LOGOUT_FRAGMENT_TAG) as LogoutFragment?
            dialog?.view != null
        })
        return dialog!!
    }

    @Test fun slotsShopLandsOnMyShopWithNameStatusAndPendingCountThatOpensTheOrders() {
        val shop = signIn()
        assertEquals("Green Grocer SARL", shop.text(R.id.myShopName))
        assertEquals(serverPending().toString(), shop.text(R.id.numberPendingOrders))
        val open = serverOpen()
        assertEquals(open, MyShopManager.mShopStatus.value)
        assertShows(shop, open)

        shop.findViewById<View>(R.id.layoutPendingOrders).performClick()
        var sheet: OrderListSlotsFragment? = null
        assertTrue(AppHost.waitFor {
            sheet = shop.supportFragmentManager.fragments.filterIsInstance<OrderListSlotsFragment>().firstOrNull()
            sheet?.view != null
        })
        val view = sheet!!.requireView()
        // The sheet has three state tabs, and its logout button is hidden.
        assertEquals(3, view.findViewById<TabLayout>(R.id.statesTabLayout).tabCount)
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnLogOut).visibility)

        // Scrolled to its end (page 2 loads) and left to rest, the Pending list shows its last row whole on screen.
        val list = { sheet!!.childFragmentManager.findFragmentByTag("f0")?.view?.findViewById<RecyclerView>(R.id.ordersListRecycler) }
        assertTrue(AppHost.waitFor { (list()?.adapter?.itemCount ?: 0) > 0 })
        val firstPage = list()!!.adapter!!.itemCount
        // A 100 000 px scroll reaches the end and loads the next page; itemCount growing past
        // firstPage shows it arrived.
        list()!!.scrollBy(0, 100_000)
        assertTrue(AppHost.waitFor { list()!!.adapter!!.itemCount > firstPage })
        list()!!.scrollBy(0, 100_000)
        // A condition that never holds just runs the looper for about a second, so the second
        // scroll comes to rest.
        AppHost.waitFor(1) { false }
        val last = list()!!.findViewHolderForAdapterPosition(list()!!.adapter!!.itemCount - 1)?.itemView
        assertTrue("last row not laid out", last != null)
        fun View.bottomOnScreen() = IntArray(2).also { getLocationOnScreen(it) }[1] + height
        // The last row's bottom must not pass either the list's bottom or the dialog window's
        // height.
        assertTrue(last!!.bottomOnScreen() <= minOf(list()!!.bottomOnScreen(), sheet!!.dialog!!.window!!.decorView.height))

        // Closed and opened again, the sheet shows one set of pages; the closed sheet's pages are gone.
        val closed = sheet!!
        closed.dismiss()
        shop.findViewById<View>(R.id.layoutPendingOrders).performClick()
        assertTrue(AppHost.waitFor {
            // The dismissed sheet is skipped so that the lookup finds the newly opened one.
            sheet = shop.supportFragmentManager.fragments.filterIsInstance<OrderListSlotsFragment>().firstOrNull { it !== closed }
            list() != null
        })
        val pages = shop.supportFragmentManager.fragments + sheet!!.childFragmentManager.fragments
        // Pending pages are counted in both the activity's and the new sheet's fragment managers,
        // and exactly one must exist.
        assertEquals(1, pages.count { it is PendingOrdersFragment })
    }

    @Test fun logoutDialogCancelsKeepsOrDiscardsTheShop() {
        var shop = signIn()
        logoutDialog(shop).requireView().findViewById<View>(R.id.btnCancelLogin).performClick()
        assertTrue(AppHost.waitFor { shop.supportFragmentManager.findFragmentByTag(LogoutFragment.LOGOUT_FRAGMENT_TAG) == null })
        // Cancel closes the dialog and leaves MyShop current and not finishing.
        assertTrue(AppHost.current === shop && !shop.isFinishing)

        logoutDialog(shop).requireView().findViewById<View>(R.id.btnSaveLogin).performClick()
        // Save: the tokens and TokensFile are gone, but webzineId 101 and the base shop data stay,
        // and the login screen opens.
        assertTrue(AppHost.waitFor { AppHost.current is LoginScreenActivity && LoginManager.authenticationTokens == null &&
            !cached("TokensFile.txt").exists() })
        assertTrue(shop.isFinishing)
        assertEquals(101, prefs.getInt("webzineId", -1))
        assertTrue(cached("BaseShopInfoData.txt").exists())

        // With the shop kept, signing in again needs only the email and password.
        AppHost.type(R.id.emailLogin, "anna@greengrocer.test")
        AppHost.type(R.id.passwordLogin, "basil123")
        AppHost.tapArrow(R.id.passwordLogin)
        assertTrue(AppHost.waitFor { AppHost.current is MyShopActivity })
        shop = AppHost.current as MyShopActivity
        loaded(shop)
        logoutDialog(shop).requireView().findViewById<View>(R.id.btnDiscardLogin).performClick()
        // Discard returns to store registration. It deletes the base shop data, the ShopInfo cache
        // and webzineId, and leaves the tokens null.
        assertTrue(AppHost.waitFor { AppHost.current is StoreRegistrationActivity && !cached("BaseShopInfoData.txt").exists() })
        assertFalse(prefs.contains("webzineId"))
        assertFalse(cached("ShopInfo.txt").exists())
        assertNull(LoginManager.authenticationTokens)
    }

    @Test fun statusChangeSurvivesAnExpiredAccessToken() {
        // Long enough for MyShop's first two requests to go out on the first token (~2 s here under load).
        val shortLived = StubBackend.startOwn(4000)
        try {
            val shop = AppHost.signIn("greengrocer", "marc@greengrocer.test", "thyme456", shortLived) as MyShopActivity
            loaded(shop)
            val token = LoginManager.authenticationTokens!!.accessToken
            Thread.sleep(4100)
            // The status change must still reach the server, with a new access token and MyShop
            // still the current screen.
            val open = MyShopManager.mShopStatus.value!!
            tapStatus(shop, !open)
            assertTrue(AppHost.waitFor(10) { MyShopManager.mShopStatus.value == !open })
            assertNotEquals(token, LoginManager.authenticationTokens!!.accessToken)
            assertEquals(!open, serverOpen())
            assertTrue(AppHost.current === shop && !shop.isFinishing)
        } finally {
            // restore runs whether or not the checks above pass.
            StubBackend.restore()
        }
    }
}
