/*
 * Reads an order's shipping method name, type and optional delivery slot from JSON; a null object
 * leaves the name empty and both the type and the slot null.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import com.obvizo.shopcompanionapp.orders.models.enumerations.ShippingType
import org.json.JSONObject
import java.io.Serializable

class ShippingMethod(jsonObject: JSONObject?) : Serializable {

    companion object {
        const val SHIPPING_NAME = "name"
        const val DELIVERY_SLOT = "selected_delivery_subslot"
        const val SHIPPING_TYPE = "shipping_type"
    }

    var shippingName = ""
    var shippingType: ShippingType? = null
    var deliverySlot: DeliverySlot? = null

    init {
        shippingName = jsonObject?.optString(SHIPPING_NAME) ?: ""
        val shippingType = jsonObject?.optString(SHIPPING_TYPE)
        if (!shippingType.isNullOrEmpty()) {
            // Enum valueOf needs an exact constant name and throws IllegalArgumentException
            // otherwise. The local val shadows the property, hence the use of this.
            this.shippingType = ShippingType.valueOf(shippingType)
        }

        val deliverySlot = jsonObject?.optJSONObject(DELIVERY_SLOT)
        if (deliverySlot != null) {
            this.deliverySlot = DeliverySlot(deliverySlot)
        }

    }
}
