/*
 * Copies the city, country and localized address strings from a shipping JSON object; optString
 * turns any missing key into an empty string.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject
import java.io.Serializable

class ShippingInformation(jsonObject: JSONObject) : Serializable {

    companion object {
        const val CITY = "city"
        const val COUNTRY = "country"
        const val ADDRESS = "localized_address"
    }

    var city = ""
    var country = ""
    var address = ""

    init {
        city = jsonObject.optString(CITY)
        country = jsonObject.optString(COUNTRY)
        address = jsonObject.optString(ADDRESS)
    }
}
