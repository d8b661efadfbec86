package com.obvizo.shopcompanionapp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.swipe.SwipeLayout
import com.google.android.material.tabs.TabLayout
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.views.CompanionEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The order list of bookcorner (no delivery slots), driven like a user. Each test has a stand-in of its own, so the
 * 22 orders start with the statuses of stubs/shop-data.json (pending tab 5101-5112, closed 5113-5117, cancelled
 * 5118-5120; 5102, 5107, 5112 and 5117 have a slot today).
 */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var url = ""
    private val list get() = AppHost.current as OrderListNoSlotsActivity

    @Before fun setUp() = AppHost.reset()

    @After fun tearDown() = StubBackend.restore()

    /** Store registration and login of ben on a fresh stand-in, up to a pending tab loaded page by page. */
    private fun open(tokenLifetimeMs: Long = 3_600_000): OrderListNoSlotsActivity {
        url = StubBackend.startOwn(tokenLifetimeMs)
        AppHost.signIn("bookcorner", "ben@bookcorner.test", "pages789", url)
        assertTrue(AppHost.waitFor { AppHost.current is OrderListNoSlotsActivity && orders(0).size == 10 })
        // the stand-in pages at 10: scrolled to its end, the pending tab loads the second page
        recycler(0)!!.scrollBy(0, 100_000)
        assertTrue(AppHost.waitFor { orders(0).size == 12 })
        return list
    }

    private fun page(tab: Int) = list.supportFragmentManager.findFragmentByTag("f$tab")?.view
    private fun recycler(tab: Int) = page(tab)?.findViewById<RecyclerView>(R.id.ordersListRecycler)
    private fun tab(i: Int) = list.findViewById<TabLayout>(R.id.statesTabLayout).getTabAt(i)!!
    private val search get() = list.findViewById<CompanionEditText>(R.id.searchBox)
    private fun text(id: Int) = app.getString(id)
    private fun title(id: Int) = text(id).uppercase()
    private fun nums(vararg n: Int) = n.map { "#$it" }.toSet()

    /** What each row of a tab's list shows: the order number, or the header's title. */
    private fun rows(tab: Int): List<String> {
        val r = recycler(tab) ?: return emptyList()
        val a = r.adapter as? GBBaseRecyclerAdapter<*> ?: return emptyList()
        return (0 until a.itemCount).map { i ->
            val h = a.createViewHolder(r, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }
            (h.itemView.findViewById<TextView>(R.id.textViewID) ?: h.itemView.findViewById<TextView>(R.id.txtViewOrdersTitle)).text.toString()
        }
    }

    private fun orders(tab: Int) = rows(tab).filter { it.startsWith("#") }.toSet()

    /** Selects a tab and waits until its page shows [expected]. */
    private fun showTab(i: Int, expected: Set<String>) {
        tab(i).view.performClick()
        assertTrue("tab $i", AppHost.waitFor { orders(i) == expected })
    }

    /** A request to the stand-in as another device (or the server itself) would send it; answers the status. */
    private fun call(method: String, path: String, body: String, token: String? = null): Int =
        (URL(url + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            token?.let { setRequestProperty("token", it) }
            if (body.isNotEmpty()) doOutput = true
            if (body.isNotEmpty()) outputStream.use { it.write(body.toByteArray()) }
            responseCode
        }

    @Test fun tabsShowTheServersOrdersPagedGroupedWithRefreshAndScrollToTop() {
        open()
        val pending = rows(0)
        assertEquals(title(R.string.COMPANION_ORDER_NO_SLOT), pending[0])
        assertEquals(nums(5101, 5103, 5104, 5105, 5106, 5108, 5109, 5110, 5111), pending.subList(1, 10).toSet())
        assertEquals(listOf(title(R.string.COMPANION_ORDER_DELIVERY_SLOTS), title(R.string.COMPANION_ORDER_TODAY_ORDERS)), pending.subList(10, 12))
        assertEquals(nums(5102, 5107, 5112), pending.subList(12, 15).toSet())

        // scrolled to its end, the pending list offers the scroll-to-top button, which brings it back up
        val top = page(0)!!.findViewById<View>(R.id.floatingButton)
        assertEquals(View.VISIBLE, top.visibility)
        top.performClick()
        assertTrue(AppHost.waitFor { !recycler(0)!!.canScrollVertically(-1) && top.visibility == View.GONE })

        showTab(1, nums(5113, 5114, 5115, 5116, 5117))
        showTab(2, nums(5118, 5119, 5120))

        // another device closes 5120: pulling the cancelled list down reloads it
        assertEquals(200, call("PATCH", "/commerceapi/v1/companion/order/102/order/5020/", """{"status":"DELIVERED"}""",
            LoginManager.authenticationTokens!!.accessToken))
        list.supportFragmentManager.findFragmentByTag("f2").let { it as SwipeRefreshLayout.OnRefreshListener }.onRefresh()
        assertTrue(AppHost.waitFor { orders(2) == nums(5118, 5119) && !page(2)!!.findViewById<SwipeRefreshLayout>(R.id.newOrdersSwipe).isRefreshing })

        // closed after being cancelled, 5120 offers one button; a row recycled from it to 5113 offers both again
        showTab(1, nums(5113, 5114, 5115, 5116, 5117, 5120))
        val closed = recycler(1)!!.adapter!!
        val row = closed.createViewHolder(recycler(1)!!, closed.getItemViewType(rows(1).indexOf("#5120")))
        val right = { at: String -> closed.bindViewHolder(row, rows(1).indexOf(at)); row.itemView.findViewById<View>(R.id.rightStateButton).visibility }
        assertEquals(View.GONE, right("#5120"))
        assertEquals(View.VISIBLE, right("#5113"))
    }

    @Test fun searchReloadsTheTabWithTheKeywordAndClosingRestoresIt() {
        val a = open()
        a.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(View.VISIBLE, search.visibility)
        search.editText.setText("martin")
        assertTrue(AppHost.waitFor { orders(0) == nums(5101, 5108) })
        search.editText.setText("nobody")
        val empty = page(0)!!.findViewById<LinearLayout>(R.id.noResultsLayout)
        assertTrue(AppHost.waitFor { empty.visibility == View.VISIBLE })
        assertEquals(text(R.string.COMPANION_ORDER_NOTHING_FOUND_SEARCH), page(0)!!.findViewById<TextView>(R.id.noResultsBottomTextView).text)
        a.onBackPressed()
        assertTrue(AppHost.waitFor { orders(0).size == 10 && empty.visibility == View.GONE && search.visibility == View.GONE })
        // the reload was page 1, so paging starts over: the end of the list brings page 2 back
        recycler(0)!!.scrollBy(0, 100_000)
        assertTrue(AppHost.waitFor { orders(0).size == 12 })

        // in the closed tab, an order number; the close button restores the tab's list
        showTab(1, nums(5113, 5114, 5115, 5116, 5117))
        a.findViewById<View>(R.id.btnSearch).performClick()
        search.editText.setText("5114")
        assertTrue(AppHost.waitFor { orders(1) == nums(5114) })
        search.rightIndicator.performClick()
        assertTrue(AppHost.waitFor { orders(1).size == 5 && search.visibility == View.GONE })
    }

    /** Opens the swipe actions of an order's row and taps one of them. */
    private fun swipe(order: String, button: Int) {
        val position = rows(0).indexOf(order)
        recycler(0)!!.scrollToPosition(position)
        assertTrue(AppHost.waitFor { recycler(0)!!.findViewHolderForAdapterPosition(position) != null })
        val row = recycler(0)!!.findViewHolderForAdapterPosition(position)!!.itemView
        row.findViewById<SwipeLayout>(R.id.swipeLayout).open(false, SwipeLayout.DragEdge.Right)
        row.findViewById<View>(button).performClick()
        assertTrue(AppHost.waitFor { order !in orders(0) })
    }

    @Test fun swipingPendingOrdersMovesThemToTheirTabs() {
        val a = open()
        swipe("#5106", R.id.leftStateButton)
        val toast = a.findViewById<View>(R.id.companionToast)
        assertEquals(text(R.string.COMPANION_COMMON_CLOSED), toast.findViewById<TextView>(R.id.companionToastTextView).text)
        assertEquals(ContextCompat.getColor(a, R.color.colorClosedOrder),
            (toast.findViewById<View>(R.id.companion_toast_background).background as GradientDrawable).color!!.defaultColor)
        assertEquals(View.VISIBLE, tab(1).view.findViewById<ImageView>(R.id.imgViewTabBadge).visibility)
        swipe("#5105", R.id.rightStateButton)
        assertTrue(AppHost.waitFor { toast.findViewById<TextView>(R.id.companionToastTextView).text == text(R.string.COMPANION_COMMON_CANCELLED) })
        assertEquals(View.VISIBLE, tab(2).view.findViewById<ImageView>(R.id.imgViewTabBadge).visibility)
        assertEquals(10, orders(0).size)
        // the server recorded both: the other tabs, loaded from the server, now hold the orders
        showTab(1, nums(5106, 5113, 5114, 5115, 5116, 5117))
        showTab(2, nums(5105, 5118, 5119, 5120))
    }

    @Test fun logOutClearsLoginAndShopAndReturnsToStoreRegistration() {
        val a = open()
        val token = LoginManager.authenticationTokens!!.accessToken
        val files = listOf("TokensFile.txt", "BaseShopInfoData.txt", "ShopInfo.txt").map { File(app.cacheDir, it) }
        val prefs = app.getSharedPreferences("CompanionShPreferences", Context.MODE_PRIVATE)
        assertTrue(files.all { it.exists() } && prefs.contains("webzineId"))
        a.findViewById<View>(R.id.btnLogOut).performClick()
        assertTrue(AppHost.waitFor {
            AppHost.current is StoreRegistrationActivity && files.none { it.exists() } && !prefs.contains("webzineId")
        })
        assertTrue(a.isFinishing)
        assertNull(LoginManager.authenticationTokens)
        assertNull(ShopInfoManager.mShopInfo.value)
        // the session was ended on the server too
        assertEquals(401, call("GET", "/commerceapi/v1/companion/order/102/order/", "", token))
    }

    @Test fun anExpiredTokenIsRefreshedAndAFailedRefreshLogsOut() {
        val a = open(tokenLifetimeMs = 1500)
        val first = LoginManager.authenticationTokens!!.accessToken
        AppHost.waitFor(2) { false }
        showTab(1, nums(5113, 5114, 5115, 5116, 5117))
        assertNotEquals(first, LoginManager.authenticationTokens!!.accessToken)

        // the session is ended on the server: the refresh fails and the app goes back to the login screen
        assertEquals(200, call("POST", "/v1/bridged_auth/logout/", "token=" + LoginManager.authenticationTokens!!.accessToken))
        tab(2).view.performClick()
        assertTrue(AppHost.waitFor { AppHost.current is LoginScreenActivity })
        assertEquals(text(R.string.COMPANION_INTERNAL_ERROR), ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }
}
