/*
 * Robolectric tests that sign in to a shop on a server started by StubBackend, open an order's
 * details sheet from the order list, and check the sheet's contents, the status change dialog and
 * the invoice download. signIn reaches the list. open then selects the tab for a status, waits
 * until a matching order is loaded, taps its row and waits for OrderDetailsFragment to hold that
 * order. rows and detailRows walk a RecyclerView row by row, and serverOrder reads the server's
 * own JSON, so expectations such as status and creation date come from the server rather than from
 * the app.
 */
package com.obvizo.shopcompanionapp

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.myshop.activities.MyShopActivity
import com.obvizo.shopcompanionapp.orders.details.fragments.ChangeStatusFragment
import com.obvizo.shopcompanionapp.orders.details.fragments.OrderDetailsFragment
import com.obvizo.shopcompanionapp.orders.details.indicators.AcquisitionIndicator
import com.obvizo.shopcompanionapp.orders.list.fragments.CanceledOrdersFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.ConcludedOrdersFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.OrderListSlotsFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.PendingOrdersFragment
import com.obvizo.shopcompanionapp.orders.list.indicators.OrderIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.net.URL
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The order details sheet, its status change and the invoice download. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest {
    /**
     * Each of these getters is re-read on every use, so after a re-creation they follow the
     * current activity and its fragment manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The cast fails if the current activity is not a FragmentActivity.
     */
    private val act get() = AppHost.current as FragmentActivity
    private val fm get() = act.supportFragmentManager
    /**
     * Null until a sheet is added under ORDER_DETAILS_FRAGMENT_TAG, and null again once the sheet
     * is closed; the tests wait on both states.
     */
    private val details get() = fm.findFragmentByTag(OrderIndicator.ORDER_DETAILS_FRAGMENT_TAG) as OrderDetailsFragment?

    private var url = ""

    /** A stand-in of its own, so the orders have the data file's statuses whatever other tests changed. */
    @Before fun setUp() {
        AppHost.reset()
        // startOwn answers the base URL that signIn, serverOrder and the invoice assertions build
        // on.
        url = StubBackend.startOwn()
    }

    /**
     * Pairs with startOwn in setUp and runs after every test, including failed ones.
     */
    @After fun tearDown() = StubBackend.restore()

    /** Signs in; greengrocer's home (MyShop) shows the order list as a sheet from its pending count. */
    private fun signIn(shop: String, email: String, password: String) {
        // Passing url sends the sign-in to this test's own server.
        AppHost.signIn(shop, email, password, url)
        // Only MyShopActivity needs a tap to reach the list; on other home screens open looks up
        // the tab bar in the activity's window.
        if (act is MyShopActivity) {
            act.findViewById<View>(R.id.layoutPendingOrders).performClick()
            // check throws IllegalStateException when waitFor answers false, so a list that never
            // appears fails here rather than later.
            check(AppHost.waitFor { fm.findFragmentByTag(OrderListSlotsFragment.LIST_SLOTS_FRAGMENT_TAG)?.view != null })
        }
    }

    /** The stand-in's copy of an order. */
    private fun serverOrder(wid: Int, id: Int): JSONObject {
        // GET for shop wid filtered by order_id. It needs a prior sign-in, because the access
        // token is read with !!.
        val c = URL("$url/commerceapi/v1/companion/order/$wid/order/?order_id=$id").openConnection()
        c.setRequestProperty("token", LoginManager.authenticationTokens!!.accessToken)
        // Takes element 0 of results; if the server returns no order, getJSONObject(0) throws.
        return JSONObject(c.getInputStream().reader().readText()).getJSONArray("results").getJSONObject(0)
    }

    /** Opens the tab listing [status] orders, taps the row of the first order [pick] accepts; answers that order. */
    private fun open(status: String, pick: (Order) -> Boolean): Order {
        // Closes a sheet left open by an earlier call before the list underneath is used again.
        details?.view?.findViewById<View>(R.id.closeDetailsButton)?.performClick()
        // Maps the status to a tab by subtracting one and clamping at zero: PENDING 0-1 → 0,
        // FULFILLED 1-1 → 0, DELIVERED 2-1 → 1, CANCELLED 3-1 → 2, and an unknown status gives
        // -1-1 = -2 → 0. The tab bar is read from the slots fragment's view when there is one,
        // otherwise from the whole window.
        val tab = maxOf(0, listOf("PENDING", "FULFILLED", "DELIVERED", "CANCELLED").indexOf(status) - 1)
        (fm.findFragmentByTag(OrderListSlotsFragment.LIST_SLOTS_FRAGMENT_TAG)?.view ?: act.window.decorView)
            .findViewById<TabLayout>(R.id.statesTabLayout).getTabAt(tab)!!.select()
        val vm = ViewModelProvider(act).get(OrdersViewModel::class.java)
        // The three lists and the three fragment classes share the tab index, so a FULFILLED order
        // is looked for in mPendingOrders.
        val list = listOf(vm.mPendingOrders, vm.mClosedOrders, vm.mCancelledOrders)[tab]
        val type = listOf(PendingOrdersFragment::class, ConcludedOrdersFragment::class, CanceledOrdersFragment::class)[tab]
        var recycler: RecyclerView? = null
        check(AppHost.waitFor {
            // Searches the activity's fragments plus the slots fragment's children, so either home
            // layout works. Only a resumed page of the tab's fragment class is taken.
            val pages = fm.fragments + fm.findFragmentByTag(OrderListSlotsFragment.LIST_SLOTS_FRAGMENT_TAG)?.childFragmentManager?.fragments.orEmpty()
            recycler = pages.firstOrNull { type.isInstance(it) && it.isResumed }?.view?.findViewById(R.id.ordersListRecycler)
            // the list's next page loads once it is scrolled to its end
            if (list.value.orEmpty().none(pick)) recycler?.scrollBy(0, 100_000)
            // The wait ends only when the live list holds a matching order and the recycler has at
            // least one row, so rows() below has something to walk.
            list.value.orEmpty().any(pick) && (recycler?.adapter?.itemCount ?: 0) > 0
        }) { "no $status order to pick" }
        // The order is chosen from the view model, then its on-screen row is matched by the text
        // "#" plus orderNum. first throws NoSuchElementException if no row shows that number.
        val order = list.value!!.first(pick)
        val row = rows(recycler!!).first { it.findViewById<TextView>(R.id.textViewID)?.text == "#${order.orderNum}" }
        row.findViewById<View>(R.id.orderCellLayout).performClick()
        // Waits until the sheet holds this very order, compared by internalId, and has created its
        // view.
        check(AppHost.waitFor { details?.order?.internalId == order.internalId && details?.view != null })
        return order
    }

    /** Each row of a list, from the top, scrolled into view as a user would. */
    private fun rows(recycler: RecyclerView) = sequence {
        // Starts from the top. The sequence is lazy: a row is only scrolled to when the caller
        // asks for it, so first { } stops scrolling at the match.
        recycler.scrollBy(0, -1_000_000)
        var pos = 0
        // itemCount is read again on every pass, so rows added while walking are included.
        while (pos < recycler.adapter!!.itemCount) {
            // Waits until the row at pos is bound or the list can still scroll down; if neither
            // happens, check fails instead of looping forever.
            check(AppHost.waitFor(5) { recycler.findViewHolderForAdapterPosition(pos) != null || recycler.canScrollVertically(1) })
            val holder = recycler.findViewHolderForAdapterPosition(pos)
            // A bound row is yielded and pos moves on. Otherwise the list scrolls half its height
            // and the same pos is tried again.
            if (holder != null) yield(holder.itemView).also { pos++ } else recycler.scrollBy(0, recycler.height / 2)
        }
    }

    /**
     * Walks every row of the sheet. Callers destructure or index the result, with row 0 as the
     * order info.
     */
    private fun detailRows() = rows(details!!.requireView().findViewById(R.id.recyclerOrderDetails)).toList()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun startedBy(tap: View): Intent {
        tap.performClick()
        // Answers the intent the tap started, as recorded by Robolectric's application shadow.
        return shadowOf(app).nextStartedActivity
    }

    @Test fun detailsSheetShowsTheOrderAndOpensMapsAndDialler() {
        signIn("greengrocer", "anna@greengrocer.test", "basil123")
        val json = serverOrder(101, 1001)
        // Opens the tab for the status the server reports, so the test holds whichever tab order
        // 1001 sits in.
        open(json.getString("status")) { it.internalId == 1001 }
        // Destructuring needs at least five rows: info, the two products, the price summary and
        // the acquisition row, in that order.
        val (info, apples, basil, prices, acquisition) = detailRows()
        // The expected date uses the JVM's default zone, so a created_at late in the UTC day shows
        // as the next day in zones east of UTC.
        val date = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(Instant.parse(json.getString("created_at")).atZone(ZoneId.systemDefault()))
        assertEquals(listOf("#1101", date, "ANDROID", "Mobile", "Alice Martin", "Card visa ending in 4242", "+33 6 12 34 00 10", "Martin & Co", "FR40000000000"),
            listOf(R.id.orderNumberTxt, R.id.orderDateTxt, R.id.orderChannelTxt, R.id.orderDeviceTxt, R.id.orderCustomerName, R.id.orderPayment,
                R.id.orderCustomerPhone, R.id.orderCustomerCompany, R.id.orderCustomerVAT).map { info.text(it) })
        val shipping = info.text(R.id.orderShippingMethod)
        // Only the first and last lines of the shipping text are fixed.
        assertTrue(shipping, shipping.startsWith("Home delivery\n") && shipping.endsWith("\nBetween 09:00 AM and 10:00 AM"))
        assertFalse(info.shown(R.id.orderNoteLayout))
        assertEquals("3 Rue des Lilas, 69003 Lyon", info.text(R.id.orderCustomerAddress).trim())
        startedBy(info.findViewById(R.id.orderCustomerAddress)).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The address is URL-encoded into the geo query: each space becomes %20 and the comma
            // becomes %2C.
            assertEquals("geo:0,0?q=3%20Rue%20des%20Lilas%2C%2069003%20Lyon", it.data.toString())
        }
        startedBy(info.findViewById(R.id.orderCustomerPhone)).let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:+33 6 12 34 00 10", it.data.toString())
        }
        assertEquals(listOf("Organic apples", "Size: 1 kg", "Quantity: 1", "3,20€"), listOf(R.id.textViewProductName,
            R.id.textViewProductOptional, R.id.textViewProductQuantity, R.id.textViewProductPrice).map { apples.text(it) })
        assertEquals(listOf("Fresh basil", "Quantity: 2", "3,80€"),
            listOf(R.id.textViewProductName, R.id.textViewProductQuantity, R.id.textViewProductPrice).map { basil.text(it) })
        assertFalse(basil.shown(R.id.textViewProductOptional))
        // a row recycled from basil (no options) to the apples shows the apples' options
        val products = details!!.requireView().findViewById<RecyclerView>(R.id.recyclerOrderDetails)
        // Creates a fresh holder with the view type of position 2 (basil), binds basil and then
        // apples into it, so a view that hid the options field must show it again.
        val recycled = products.adapter!!.createViewHolder(products, products.adapter!!.getItemViewType(2))
        products.adapter!!.bindViewHolder(recycled, 2)
        products.adapter!!.bindViewHolder(recycled, 1)
        assertTrue(recycled.itemView.shown(R.id.textViewProductOptional))
        // Total equals subtotal because shipping is free: 3,20€ + 3,80€ = 7,00€.
        assertEquals(listOf("7,00€", "Tax included", "1,17€", "Free", "7,00€"),
            listOf(R.id.subtotalValue, R.id.taxesTitle, R.id.taxValue, R.id.shippingValue, R.id.totalValue).map { prices.text(it) })
        assertTrue(acquisition.text(R.id.firstAcquisitonContent).contains("Source: newsletter\nMedium: email\nCampaign: spring"))
        assertTrue(acquisition.text(R.id.lastAcquisitionContent).contains("Source: instagram\nMedium: social\nCampaign: promo"))

        // A pickup order with a note: no address row, the note shown, shipping priced.
        open(serverOrder(101, 1002).getString("status")) { it.internalId == 1002 }
        val rows = detailRows()
        // For this order, row 0 is still the info row, and index 1 is read as the price summary.
        assertFalse(rows[0].shown(R.id.orderCustomerAddress))
        assertEquals("Please ring twice.", rows[0].text(R.id.customerNote))
        assertEquals("4,90€", rows[1].text(R.id.shippingValue))
        // A line total is exact before the price rounds up: 3 × 3,20 is 9,60.
        open(serverOrder(101, 1009).getString("status")) { it.internalId == 1009 }
        assertEquals("9,60€", detailRows()[1].text(R.id.textViewProductPrice))
        details!!.requireView().findViewById<View>(R.id.closeDetailsButton).performClick()
        // Closing removes the fragment, so details turns null.
        assertTrue(AppHost.waitFor { details == null })
    }

    @Test fun statusChangedFromTheSheetReachesTheServerAndRestylesTheButton() {
        // The status dialog's pre-draw listener sets the OK button's layout params before every frame, asking for
        // the next frame: frames must follow the clock, or the host runs them forever in one idle.
        ShadowChoreographer.setPaused(true)
        signIn("greengrocer", "marc@greengrocer.test", "thyme456")
        // Any pending order will do. The button text is checked before and after the change.
        val order = open("PENDING") { it.currOrderStatus == OrderStatus.PENDING }
        val button = details!!.requireView().findViewById<GBUIButton>(R.id.btnChangeStatus)
        assertEquals("Pending", button.text)
        button.performClick()
        check(AppHost.waitFor { fm.findFragmentByTag(AcquisitionIndicator.CHANGE_STATUS_FRAGMENT)?.view != null })
        // a rotation while the dialog shows re-creates the screen with the sheet and the dialog for the same order
        AppHost.recreate()
        var dialog: ChangeStatusFragment? = null
        // The dialog is looked up again on each poll because re-creation replaces the fragment;
        // both the dialog and the sheet must have views again.
        check(AppHost.waitFor { dialog = fm.findFragmentByTag(AcquisitionIndicator.CHANGE_STATUS_FRAGMENT) as ChangeStatusFragment?; dialog?.view != null && details?.view != null })
        assertEquals(order.internalId, dialog!!.order.internalId)
        assertEquals(order.internalId, details!!.order.internalId)
        val view = dialog!!.requireView()
        // Opens the status list, walks it with rows() to the entry named Ready, taps it and
        // confirms.
        view.findViewById<View>(R.id.statusBoxClickableRegion).performClick()
        rows(view.findViewById(R.id.changeStatusRecycler)).first { it.text(R.id.changeStatusNameText) == "Ready" }.performClick()
        view.findViewById<View>(R.id.changeStatusOkBtn).performClick()
        // Fetched again from the re-created sheet; the button read before re-creation belongs to a
        // discarded view.
        val shown = details!!.requireView().findViewById<GBUIButton>(R.id.btnChangeStatus)
        assertTrue(AppHost.waitFor { shown.text == "Ready" && fm.findFragmentByTag(AcquisitionIndicator.CHANGE_STATUS_FRAGMENT) == null })
        // The label Ready on the button is stored as FULFILLED on the server.
        assertEquals("FULFILLED", serverOrder(101, order.internalId).getString("status"))
    }

    @Test fun invoiceButtonFollowsTheRulesAndRequestsTheInvoice() {
        signIn("greengrocer", "anna@greengrocer.test", "basil123")
        // A lambda, so each call reads the sheet currently shown; every open replaces it.
        val receiptButton = { detailRows()[0].findViewById<GBUIButton>(R.id.buttonGetReceipt) }
        val order = open("PENDING") { !it.hasReceipt && it.transactions?.paymentType != "offline" }
        val button = receiptButton()
        assertTrue(button.visibility == View.VISIBLE && button.text == "Download invoice")
        button.performClick()
        // The DownloadManager shadow records enqueued requests, so the count checks that exactly
        // one download was asked for.
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        // The invoice URL is built from this test's server, shop 101 and the order's internalId.
        assertEquals("$url/commerceapi/v1/companion/order/101/order/${order.internalId}/invoice/", request.uri.toString())
        assertEquals("orderN${order.orderNum}.pdf", request.destination.lastPathSegment)
        // The request carries the same access token the app holds, in a header named token.
        assertTrue(request.requestHeaders.any { it.first == "token" && it.second == LoginManager.authenticationTokens!!.accessToken })

        open("PENDING") { it.hasReceipt && it.transactions?.paymentType != "offline" }
        assertEquals("Download receipt", receiptButton().text)
        // An offline payment hides the button.
        open("PENDING") { it.transactions?.paymentType == "offline" }
        assertFalse(detailRows()[0].shown(R.id.buttonGetReceipt))
        // A cancelled order shows no button either, even when it was not paid offline.
        open("CANCELLED") { it.transactions?.paymentType != "offline" }
        assertFalse(detailRows()[0].shown(R.id.buttonGetReceipt))
    }

    @Test fun noInvoiceButtonWhereTheShopDisablesInvoices() {
        // bookcorner is signed in here, and its orders offer no invoice button.
        signIn("bookcorner", "ben@bookcorner.test", "pages789")
        open("PENDING") { it.transactions?.paymentType != "offline" }
        assertFalse(detailRows()[0].shown(R.id.buttonGetReceipt))
    }
}
