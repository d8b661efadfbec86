/*
 * Copies a delivery date and its slot start and end from a JSON object. optString leaves any
 * missing key as an empty string.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject
import java.io.Serializable

class DeliverySlot(jsonObject: JSONObject) : Serializable {

    var date = ""
    var slotStart = ""
    var slotEnd = ""

    init {

        date = jsonObject.optString(DATE)
        slotStart = jsonObject.optString(SLOT_START)
        slotEnd = jsonObject.optString(SLOT_END)
    }

    companion object {
        const val DATE = "date"
        const val SLOT_START = "info_start"
        const val SLOT_END = "info_end"
    }
}
