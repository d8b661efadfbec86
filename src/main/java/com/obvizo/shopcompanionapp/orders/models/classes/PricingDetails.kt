/*
 * Reads an order's pricing from JSON: subtotal, tax and total come from top-level numbers, and
 * shipping comes from a nested object.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject
import java.io.Serializable

class PricingDetails(jsonObject: JSONObject?) : Serializable {

    companion object {
        const val ORDER_PRICING_SUBTOTAL = "subtotal"
        const val ORDER_PRICING_TAX_AMOUNT = "tax_amount"
        const val ORDER_PRICING_TAX_RATE = "tax_rate"
        const val ORDER_PRICING_SHIPPING = "shipping"
        const val ORDER_PRICING_TOTAL = "total"
        const val ORDER_SHIPPING_PRICE = "total"
    }

    /**
     * The 0.0 fallback applies only when the whole object is null; optDouble returns NaN for a
     * missing or non-numeric key.
     */
    var subTotalPrice = jsonObject?.optDouble(ORDER_PRICING_SUBTOTAL) ?: 0.0
    var taxAmount = jsonObject?.optDouble(ORDER_PRICING_TAX_AMOUNT) ?: 0.0
    var taxRate = jsonObject?.optDouble(ORDER_PRICING_TAX_RATE) ?: 0.0

    var shippingPrice: Double? = 0.0

    var totalPrice = jsonObject?.optDouble(ORDER_PRICING_TOTAL) ?: 0.0

    init {
        val shippingJsonObject = jsonObject?.optJSONObject(ORDER_PRICING_SHIPPING)
        // This always overwrites the 0.0 default. The result is null when the JSON or its shipping
        // object is absent; otherwise it is the shipping object's own "total" value, which may be
        // NaN.
        shippingPrice =  if (jsonObject != null &&  shippingJsonObject != null) {
            shippingJsonObject.optDouble(ORDER_SHIPPING_PRICE)
        } else {
            null
        }
    }
}
