/*
 * Builds an order from one JSON object in a single constructor pass. The pass reads flat customer
 * and payment fields and the current status, then the previous status from the history. It then
 * takes the first successful transaction, the nested shipping, pricing and address objects, the
 * first and last acquisition crumbs, and one Product per item. Construction throws unless
 * "history" and "shipping_address" are present and "status" names an OrderStatus. Afterwards,
 * getOrigin turns the raw origin string into a platform label and a localized mobile or desktop
 * text for display.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import android.view.View
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.shopinfo.models.classes.TaxMode
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

class Order(jsonObject: JSONObject) : Serializable {

    val internalId : Int
    val orderNum: Int
    var origin = ""
    var firstName = ""
    var lastName = ""
    var phone = ""
    var purchaseDate = ""
    var paymentMode = ""
    var clientNote = ""
    var clientCompany = ""
    var clientVAT = ""
    val products = arrayListOf<Product>()
    /**
     * This is set through OrderStatus.valueOf. A missing or unknown "status" throws
     * IllegalArgumentException, so the order is never created.
     */
    var currOrderStatus: OrderStatus
    var hasReceipt : Boolean
    /**
     * This is set through TaxMode.valueOf on the "tax_mode" string. An absent key passes an empty
     * string to it.
     */
    var taxMode: TaxMode?
    var lastOrderStatus: OrderStatus?
    var transactions: Transactions?
    var shippingMethod: ShippingMethod?
    var pricingDetails: PricingDetails?
    var shippingInformation: ShippingInformation?
    var channelAcquisitionFirst : ChannelAcquisition?
    var channelAcquisitionLast : ChannelAcquisition?

    init {
        //Unique ID of the Order
        internalId = jsonObject.optInt(ORDER_INTERNAL_ID)
        //  Number of the Order
        orderNum = jsonObject.optInt(ORDER_NUM)
        //Origin (iPhone, Android, PWA Mobile ...)
        origin = jsonObject.optString(ORDER_ORIGIN)
        // Customer
        firstName = jsonObject.optString(ORDER_CLIENT_FIRST_NAME)
        lastName = jsonObject.optString(ORDER_CLIENT_LAST_NAME)
        phone = jsonObject.optString(ORDER_CLIENT_PHONE)

        //Order payment's mode
        paymentMode = jsonObject.optString(ORDER_PAYMENT_MODE)
        // Customer note
        clientNote = jsonObject.optString(ORDER_CLIENT_NOTE)
        // Customer company
        clientCompany = jsonObject.optString(ORDER_CLIENT_COMPANY)
        // Customer VAT
        clientVAT = jsonObject.optString(ORDER_CLIENT_VAT)

        // Date of the Order
        purchaseDate = jsonObject.optString(ORDER_CREATE)

        // Order Status
        currOrderStatus = OrderStatus.valueOf(jsonObject.optString(ORDER_STATUS))

        // Receipt
        hasReceipt = jsonObject.optBoolean(ORDER_HAS_RECEIPT)

        // TaxMode
        taxMode = TaxMode.valueOf(jsonObject.optString(TAX_MODE))

        // Previous Status of this Order
        lastOrderStatus = null
        //We iterate on this order the history array : bottom -> up and we stop at the first found
        val historyArray = jsonObject.getJSONArray(ORDER_HISTORY_ARRAY)
        // "history" is required, because getJSONArray throws when it is missing. The loop walks
        // from the last entry down, and the first non-empty prev_status that names an OrderStatus
        // wins. For example, with prev_status values [X, "", junk], index 2 fails valueOf and is
        // swallowed, index 1 is skipped, and index 0 sets X. With no match the value stays null.
        for(index in historyArray.length()-1 downTo 0){
            val previousString = historyArray.getJSONObject(index).optString(ORDER_PREVIOUS_STATUS)

            if(previousString != ""){
                try {
                    lastOrderStatus = OrderStatus.valueOf(previousString)
                    // The loop stops at the newest valid entry so older history cannot overwrite
                    // it.
                    break
                } catch (_: Exception) {}
            }
        }

        // Transactions List of the Order

        // Get the First transaction in array which have status "success"
        var transaction: JSONObject

        // This stays null when "transactions" is absent or no entry has status "success".
        // Otherwise it keeps the earliest success in array order, so statuses [failed, success,
        // success] keep index 1.
        transactions = null
        val transactionsArray = jsonObject.optJSONArray(ORDER_TRANSACTIONS)
        if(transactionsArray != null) {

            for (index in 0 until transactionsArray.length()) {
                val status = transactionsArray.getJSONObject(index).optString(ORDER_TRANSACTIONS_STATUS)
                if (status == ORDER_TRANSACTIONS_SUCCESS) {
                    transaction = transactionsArray.getJSONObject(index)
                    transactions = Transactions(transaction)
                    break
                }
            }
        }


        // ShippingMethod Object
        val shippingMethodObj = jsonObject.optJSONObject(ORDER_SHIPPING_METHOD)
        // optJSONObject gives null for an absent key, and that null is passed on as is. This field
        // is still always assigned a constructed object.
        shippingMethod = ShippingMethod(shippingMethodObj)

        // PricingDetails Object
        val pricingDetailsObj = jsonObject.optJSONObject((ORDER_PRICING_DETAILS))
        // As with shippingMethod, a missing "pricing_details" still yields a PricingDetails built
        // from null.
        pricingDetails = PricingDetails(pricingDetailsObj)

        // ShippingInformation Object
        val shipAddrObj = jsonObject.optJSONObject(ORDER_SHIP_ADDR)
        // "shipping_address" is required. Without it, the !! throws NullPointerException and
        // construction fails.
        shippingInformation = ShippingInformation(shipAddrObj!!)

        //Channel Acquisition
        channelAcquisitionFirst = null
        channelAcquisitionLast = null
        val acquisitionCrumbs = jsonObject.optJSONObject(ORDER_ACQUISITION_CHANNEL)?.optJSONArray(
            ORDER_ACQUISITION_CRUMBS)
        // Without "acquisition_channels" or its "crumbs" array both stay null. First and last are
        // crumbs 0 and length-1; with 3 crumbs they are indexes 0 and 2, and with one crumb both
        // are the same entry.
        if(acquisitionCrumbs != null && acquisitionCrumbs.length() > 0) {
            channelAcquisitionFirst = ChannelAcquisition(acquisitionCrumbs.optJSONObject(0))
            channelAcquisitionLast = ChannelAcquisition(acquisitionCrumbs.optJSONObject(acquisitionCrumbs.length() - 1))
        }

        // Each entry becomes one Product in array order. A missing or empty "items" leaves
        // products empty, and a non-object entry reaches Product as null.
        val itemsArray = jsonObject.optJSONArray(ORDER_ITEMS)
        // Items order
        if (itemsArray != null && itemsArray.length() > 0) {
            for (index in 0 until itemsArray.length()) {
                val itemsObj = itemsArray.optJSONObject(index)
                products.add(Product(itemsObj))
            }
        }
    }

    /**
     * Returns two strings: the platform label first, then the localized mobile or desktop text
     * from the view's resources. For example, "PWA_DESKTOP" gives ["PWA", desktop text] and
     * "IPHONE" gives ["IOS", mobile text]. Matching is exact and case-sensitive, so any other
     * origin, including an empty one, yields two empty strings.
     */
    fun getOrigin(view : View): ArrayList<String>{

        val res: ArrayList<String>  = arrayListOf()
        when(origin){
            IPHONE ->{
                res.add(IOS)
                res.add(view.resources.getString(R.string.COMPANION_DETAILS_MOBILE))
            }
            DESKTOP ->{
                res.add(PWA)
                res.add(view.resources.getString(R.string.COMPANION_DETAILS_DESKTOP))
            }
            // ANDROID_UPPER is the raw origin value compared here, while ANDROID_LOWER is the
            // label returned.
            ANDROID_UPPER -> {
                res.add(ANDROID_LOWER)
                res.add(view.resources.getString(R.string.COMPANION_DETAILS_MOBILE))
            }
            PWA_MOBILE -> {
                res.add(PWA)
                res.add(view.resources.getString(R.string.COMPANION_DETAILS_MOBILE))
            }
            PWA_DESKTOP -> {
                res.add(PWA)
                res.add(view.resources.getString(R.string.COMPANION_DETAILS_DESKTOP))
            }else-> {
            res.add("")
            res.add("")
            }
        }
        return res
    }

    companion object {

        /**
         * These are the JSON keys read by the init block, plus the raw origin values and display
         * labels used by getOrigin.
         */
        const val ORDER_INTERNAL_ID = "id"
        const val ORDER_NUM = "order_num"
        const val ORDER_ORIGIN = "origin"
        const val ORDER_CLIENT_FIRST_NAME = "first_name"
        const val ORDER_CLIENT_LAST_NAME = "last_name"
        const val ORDER_CLIENT_PHONE = "phone"
        const val ORDER_PAYMENT_MODE = "payment_mode"
        const val ORDER_CLIENT_NOTE = "customer_note"
        const val ORDER_CLIENT_COMPANY = "company"
        const val ORDER_CLIENT_VAT = "vat_number"
        const val PWA = "PWA"
        const val IOS = "IOS"
        const val IPHONE = "IPHONE"
        const val ANDROID_LOWER = "Android"
        const val ANDROID_UPPER = "ANDROID"
        const val PWA_MOBILE = "PWA_MOBILE"
        const val PWA_DESKTOP = "PWA_DESKTOP"
        const val DESKTOP = "DESKTOP"
        const val ORDER_CREATE = "created_at"
        const val TAX_MODE = "tax_mode"
        const val ORDER_STATUS = "status"
        const val ORDER_HISTORY_ARRAY = "history"
        const val ORDER_PREVIOUS_STATUS = "prev_status"

        const val ORDER_TRANSACTIONS = "transactions"
        const val ORDER_ITEMS = "items"
        const val ORDER_HAS_RECEIPT = "has_receipt"
        // Transactions
        const val ORDER_TRANSACTIONS_STATUS = "status"
        /**
         * The status key is the same "status" as ORDER_STATUS, but it is read inside each
         * transaction entry and compared against this value.
         */
        const val ORDER_TRANSACTIONS_SUCCESS = "success"
        //Channel Acquisition
        const val ORDER_ACQUISITION_CHANNEL = "acquisition_channels"
        const val ORDER_ACQUISITION_CRUMBS = "crumbs"
        // Order associate array information
        const val ORDER_SHIP_ADDR = "shipping_address"
        const val ORDER_PRICING_DETAILS = "pricing_details"
        const val ORDER_SHIPPING_METHOD = "shipping_method"

    }
}
