package com.obvizo.shopcompanionapp

import android.content.Context
import android.os.Looper
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.cache.GBCacheManager
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.myshop.manager.MyShopManager
import com.obvizo.shopcompanionapp.orders.managers.OrdersManager
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderActions
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.ShopInfo
import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.AuthStatus
import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.ProjectType
import com.obvizo.shopcompanionapp.stubs.StubServer
import com.obvizo.shopcompanionapp.utils.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app's managers and view model against the stand-in backend (stubs/). */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val app get() = GBApplication.applicationObj
    private val prefs get() = app.getSharedPreferences("CompanionShPreferences", Context.MODE_PRIVATE)
    private val pending = arrayListOf("PENDING", "FULFILLED")

    @Before fun setUp() {
        StubBackend.start()
        GBCacheManager.setupCache(app.cacheDir.path)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs app code on IO as the screens do, idling the main looper (toasts, postValue) until it ends. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> io(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        idle()
        return job.getCompleted()
    }

    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) { idle(); value()?.let { return it }; Thread.sleep(5) }
        throw AssertionError("timed out")
    }

    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())

    private fun login(shop: String, user: String, password: String) =
        io { LoginManager.findWebzineID(shop); LoginManager.validateLogin(user, password) }

    @Test fun findShopAndLogIn() {
        io { LoginManager.findWebzineID("nowhere") }
        assertNull(LoginManager.shopInfoBaseData)
        toast(R.string.COMPANION_ERROR_SHOP_NOT_FOUND)
        io { LoginManager.findWebzineID("PhotoBlog") }
        assertEquals(ProjectType.CLASSIC, LoginManager.shopInfoBaseData!!.type)
        io { LoginManager.findWebzineID("bookcorner") }
        assertEquals(ProjectType.COMMERCE, LoginManager.shopInfoBaseData!!.type)
        assertEquals(102, LoginManager.shopInfoBaseData!!.webzineId)

        LoginManager.authenticationTokens = null
        io { LoginManager.validateLogin("ben@bookcorner.test", "pages000") }
        assertNull(LoginManager.authenticationTokens)
        toast(R.string.COMPANION_ERROR_LOGIN)

        prefs.edit().putString("push_token", "push-ben").commit()
        io { LoginManager.validateLogin("ben@bookcorner.test", "pages789"); LoginManager.sendPushToken() }
        assertTrue(LoginManager.authenticationTokens!!.accessToken.isNotEmpty())
        assertTrue("push-ben" in StubBackend.server.pushTokens["ben@bookcorner.test"]!!)
        assertEquals(AuthStatus.OK, io { LoginManager.checkCurrentLoginStatus() })
    }

    @Test fun shopInfoLoadsAndIsStored() {
        login("greengrocer", "anna@greengrocer.test", "basil123")
        val info = ShopInfoManager.mShopInfo.value!!
        assertEquals("Green Grocer SARL", info.legalName)
        assertTrue(info.deliverySlots)
        assertEquals("1 234,50€", info.treatPrice(1234.5))
        assertEquals(101, (GBCacheManager.getObject("ShopInfo.txt") as ShopInfo).webzineId)
        assertEquals(101, prefs.getInt("webzineId", -1))
        // A CLASSIC shop has no commerce app info: error 1997.
        io { ShopInfoManager.loadShopInfo(103) }
        toast(R.string.COMPANION_LOGIN_WRONG_ACCOUNT_TYPE)
    }

    @Test fun ordersLoadPerStatusKeywordAndPage() {
        login("greengrocer", "anna@greengrocer.test", "basil123")
        val vm = OrdersViewModel()
        vm.refreshList(pending)
        val list = await { vm.mPendingOrders.value }
        assertTrue(list.isNotEmpty() && list.all { it.currOrderStatus.name in pending })
        // Slots are on for this shop: today's slots come first.
        assertEquals(DateUtils.todayDate("yyyy-MM-dd"), list[0].shippingMethod!!.deliverySlot!!.date)
        vm.refreshList(arrayListOf("DELIVERED"))
        assertTrue(await { vm.mClosedOrders.value }.all { it.currOrderStatus == OrderStatus.DELIVERED && it.lastOrderStatus != null })

        fun count(vararg s: String) = io { OrdersManager.loadOrdersInfo(1, arrayListOf(*s), "", 1) }!!.count
        assertEquals(count(), count("PENDING", "FULFILLED") + count("DELIVERED") + count("CANCELLED") + count("EXPIRED"))
        assertEquals(22, count())

        val martins = io { OrdersManager.loadOrdersInfo(1, arrayListOf(), "MARTIN") }!!.ordersList
        assertEquals(listOf("Martin", "Martin"), martins.map { it.lastName })
        assertEquals(listOf(1105), io { OrdersManager.loadOrdersInfo(1, arrayListOf(), "1105") }!!.ordersList.map { it.orderNum })

        val total = count("PENDING", "FULFILLED")
        val first = io { OrdersManager.loadOrdersInfo(1, pending, "", 5) }!!
        assertEquals(5, first.ordersList.size)
        assertNotEquals("null", first.nextPage)
        val lastPage = (total + 4) / 5
        val last = io { OrdersManager.loadOrdersInfo(lastPage, pending, "", 5) }!!
        assertEquals(total - 5 * (lastPage - 1), last.ordersList.size)
        assertEquals("null", last.nextPage)
    }

    @Test fun statusChangeLandsAndListsUpdate() {
        login("bookcorner", "ben@bookcorner.test", "pages789")
        val vm = OrdersViewModel()
        vm.refreshList(pending)
        val list = await { vm.mPendingOrders.value }
        val toFulfil = list.first { it.currOrderStatus == OrderStatus.PENDING }
        vm.updateOrderStatus(toFulfil, OrderStatus.FULFILLED)
        assertEquals(OrderActions.ORDER_FULFILLED, await { vm.mOrderAction.value?.takeIf { it.orderId == toFulfil.internalId } }.action)
        assertEquals(OrderStatus.FULFILLED, vm.mPendingOrders.value!!.first { it.internalId == toFulfil.internalId }.currOrderStatus)

        val toDeliver = vm.mPendingOrders.value!!.first { it.currOrderStatus == OrderStatus.PENDING }
        vm.updateOrderStatus(toDeliver, OrderStatus.DELIVERED)
        await { vm.mOrderAction.value?.takeIf { it.orderId == toDeliver.internalId } }
        assertTrue(vm.mPendingOrders.value!!.none { it.internalId == toDeliver.internalId })
        val stored = io { OrdersManager.loadSingleOrder(toDeliver.internalId) }!!
        assertEquals(OrderStatus.DELIVERED, stored.currOrderStatus)
        assertEquals(OrderStatus.PENDING, stored.lastOrderStatus)
    }

    @Test fun shopDeliveryStatusIsReadAndChanged() {
        login("greengrocer", "marc@greengrocer.test", "thyme456")
        MyShopManager.mShopStatus.value = null
        io { MyShopManager.getShopStatusInfo() }
        val open = MyShopManager.mShopStatus.value!!
        io { MyShopManager.changeShopStatus(!open) }
        assertEquals(!open, MyShopManager.mShopStatus.value)
        MyShopManager.mShopStatus.value = null
        io { MyShopManager.getShopStatusInfo() }
        assertEquals(!open, MyShopManager.mShopStatus.value)
        io { MyShopManager.changeShopStatus(open) }
        assertEquals(open, MyShopManager.mShopStatus.value)
    }

    @Test fun expiredAccessTokenIsRefreshedAndOrdersRetried() {
        val shortLived = StubServer(StubBackend.dataFile, 1000)
        System.setProperty(StubBackend.PROPERTY, shortLived.start())
        try {
            login("greengrocer", "anna@greengrocer.test", "basil123")
            val old = LoginManager.authenticationTokens!!.accessToken
            Thread.sleep(1200)
            val orders = io { OrdersManager.loadOrdersInfo(1, arrayListOf("CANCELLED")) }!!
            assertTrue(orders.ordersList.isNotEmpty())
            assertNotEquals(old, LoginManager.authenticationTokens!!.accessToken)
        } finally {
            shortLived.stop()
            StubBackend.start()
        }
    }

    @Test fun loggedOutTokensFailToRefreshAndPostError() {
        login("bookcorner", "ben@bookcorner.test", "pages789")
        val tokens = LoginManager.authenticationTokens
        io { LoginManager.deleteLoginInfo() }
        assertEquals(AuthStatus.NO_LOGIN, io { LoginManager.checkCurrentLoginStatus() })
        LoginManager.authenticationTokens = tokens
        LoginManager.loggedIn.value = LoginStatus.LOGGEDIN
        assertNull(io { OrdersManager.loadOrdersInfo(1, pending) })
        assertEquals(LoginStatus.ERROR, LoginManager.loggedIn.value)
    }
}
