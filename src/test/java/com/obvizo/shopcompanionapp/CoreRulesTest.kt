/*
 * Checks app rules that need no screen: price formatting in ShopInfo, order sorting in
 * OrdersManager, and what Order reads from its JSON and keeps through a Parcel. It also checks
 * DateUtils' English day suffixes. Shops and orders are built from inline JSON by two helpers, so
 * each test states only the fields it varies. Sorting reads the shop held in
 * ShopInfoManager.mShopInfo, which the test sets before each call to choose the slot or slotless
 * ordering.
 */
package com.obvizo.shopcompanionapp

import android.os.Parcel
import androidx.core.os.bundleOf
import com.obvizo.shopcompanionapp.orders.managers.OrdersManager
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.ShopInfo
import com.obvizo.shopcompanionapp.utils.DateUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    /**
     * Builds a ShopInfo from JSON. price_format carries the separators, currency position and
     * precision that treatPrice is checked against, and the symbol is inserted exactly as given.
     */
    private fun shop(slots: Boolean, dec: String, thousand: String, position: String, precision: Int, symbol: String) =
        ShopInfo(JSONObject("""{"webzine_id":7,"delivery_slots":$slots,"tax_mode":"INCL_TAXES","currency_display_symbol":"$symbol",
            "price_format":{"decimal_sep":"$dec","thousand_sep":"$thousand","currency_position":"$position","decimal_precision":$precision}}"""))

    /**
     * Builds a minimal Order, with order_num set to id + 100. A non-null slot adds
     * shipping_method.selected_delivery_subslot. extra is raw JSON appended inside the object, so
     * it must begin with a comma.
     */
    private fun order(id: Int, slot: String? = null, extra: String = "") = Order(JSONObject("""{"id":$id,"order_num":${id + 100},
        "status":"PENDING","tax_mode":"EXCL_TAXES","created_at":"2026-01-02T10:00:00.000Z","history":[],"shipping_address":{},
        "acquisition_channels":{"crumbs":[]}${if (slot != null) ""","shipping_method":{"selected_delivery_subslot":$slot}""" else ""}$extra}"""))

    @Test
    fun treatPriceGroupsRoundsAndPlacesTheCurrency() {
        // 1234567.5 at precision 2, with ',' as the decimal mark and '.' for grouping, and the
        // symbol on the right with no space, gives 1.234.567,50€.
        assertEquals("1.234.567,50€", shop(false, ",", ".", "RIGHT", 2, "€").treatPrice(1234567.5))
        assertEquals("$2.35", shop(false, ".", ",", "LEFT", 2, "$").treatPrice(2.341))
        // Position NONE drops the symbol. Precision 3 pads 999.0 to 999.000, and precision 0 turns
        // 1234567.5 into 1 234 568.
        assertEquals("999.000", shop(false, ".", " ", "NONE", 3, "$").treatPrice(999.0))
        assertEquals("1 234 568", shop(false, ".", " ", "NONE", 0, "$").treatPrice(1234567.5))
        // The symbol's leading space is kept, so 12345.66 at one decimal reads "12 345.7 kr".
        assertEquals("12 345.7 kr", shop(false, ".", " ", "RIGHT", 1, " kr").treatPrice(12345.66))
    }

    @Test
    fun sortListPutsTodayLaterAndAsapInTheShopsOrder() {
        // Orders 3 and 6 use this string so that they fall on the current day.
        val today = DateUtils.todayDate("yyyy-MM-dd")
        fun orders() = arrayListOf(order(1), order(2, """{"date":"2999-01-02","info_start":"09:00"}"""),
            order(3, """{"date":"$today","info_start":"18:00"}"""), order(4),
            order(5, """{"date":"2999-01-01","info_start":"12:00"}"""), order(6, """{"date":"$today","info_start":"08:30"}"""),
            order(7, """{"date":"2999-01-01","info_start":"10:00"}"""))
        ShopInfoManager.mShopInfo.value = shop(true, ".", ",", "LEFT", 2, "$")
        // With delivery slots, today's slots come first by start time (6 at 08:30, then 3 at
        // 18:00). Later slots follow by date and time (7, 5, then 2), and the slotless orders 4
        // and 1 come last.
        assertEquals(listOf(6, 3, 7, 5, 2, 4, 1), OrdersManager.sortList(orders()).map { it.internalId })
        ShopInfoManager.mShopInfo.value = shop(false, ".", ",", "LEFT", 2, "$")
        // Without delivery slots, the slotless 4 and 1 come first and the rest keep their relative
        // order.
        assertEquals(listOf(4, 1, 6, 3, 7, 5, 2), OrdersManager.sortList(orders()).map { it.internalId })
    }

    @Test
    fun orderReadsHistoryTransactionsAndAcquisition() {
        val o = order(9, """{"date":"2026-01-02"}""", ""","history":[{"prev_status":"PENDING"},{"prev_status":"FULFILLED"},{"prev_status":"EXPIRED"},{}],
            "items":[{"product":{"title":"Tea"}}], "transactions":[{"status":"failed","payment_type":"paypal"},{"status":"success","payment_type":"stripe_cb"},
            {"status":"success","payment_type":"offline"}],
            "acquisition_channels":{"crumbs":[{"created_at":"a","utm_source":"first"},{"utm_source":"middle"},{"utm_source":"last"}]}""")
        assertEquals(OrderStatus.FULFILLED, o.lastOrderStatus)
        // Of the three transactions, the expected payment type is that of the first with status
        // success; the failed one comes before it.
        assertEquals("stripe_cb", o.transactions!!.paymentType)
        // First and last channels come from the two ends of the crumbs array; the middle crumb is
        // read by neither.
        assertEquals("first", o.channelAcquisitionFirst!!.interactionSource)
        assertEquals("last", o.channelAcquisitionLast!!.interactionSource)
        val plain = order(10)
        assertNull(plain.lastOrderStatus)
        assertNull(plain.transactions)
        assertNull(plain.channelAcquisitionFirst)
        // An acquisition_channels object without crumbs yields no last channel.
        assertNull(order(11, null, ""","acquisition_channels":{}""").channelAcquisitionLast)
        // the details sheet and the status dialog keep their order in the saved state that a restore reads back
        val saved = Parcel.obtain().apply { writeBundle(bundleOf("order" to o)); setDataPosition(0) }.readBundle(Order::class.java.classLoader)!!
        val back = saved.getSerializable("order") as Order
        assertEquals(listOf("Tea", "2026-01-02", "last"), listOf(back.products[0].productName,
            back.shippingMethod!!.deliverySlot!!.date, back.channelAcquisitionLast!!.interactionSource))
    }

    @Test
    fun englishDateSuffix() {
        // 11, 12 and 13 take "th" although they end in 1, 2 and 3, while 21 to 23 and 31 do not.
        // The day is passed as the assertion's message.
        mapOf("01" to "st", "02" to "nd", "03" to "rd", "04" to "th", "11" to "th", "12" to "th", "13" to "th",
            "21" to "st", "22" to "nd", "23" to "rd", "30" to "th", "31" to "st")
            .forEach { (day, suffix) -> assertEquals(day, suffix, DateUtils.englishDateSuffix(day)) }
    }
}
